/*
 * Keeps a history of entered rooms in one SQLite table of the shared TelvivexDbManager database,
 * reached through a lazily created single instance. insert(Room) deletes the earlier rows for the
 * same roomid, carries the entry count forward by one and writes a fresh row, so each room ends up
 * with one row holding how many times it was entered. select orders rows by that count and then by
 * newest row, and getHistoryRoom turns the first 20 of them into Room objects. closeDB sets the db
 * field to null after writes, and each method fetches it again from the manager.
 */
package com.telvivex.xiaozhansdk.sqillite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvivex.xiaozhansdk.dal.Room;

import java.util.ArrayList;
import java.util.List;

public class RoomTableManager {

	/**
	 * Single instance created on the first getInstance call; later calls ignore their Context.
	 */
	private static RoomTableManager tabManager = null ;
	
	private TelvivexDbManager manager;
	private SQLiteDatabase db;

	public static final String DB_NAME = "telvivex_xiuchang";
	private static final String DB_ID = "telvivex_xiuchang_room_his_id";

	/**
	 * Upper bound on how many rooms getHistoryRoom returns.
	 */
	private static final int DB_RETURN_CNT = 20;
	
	private static final String TABLE_NAME = "telvivex_xiuchang_room_his";
	
	private static final String roomid				= "roomid";
	private static final String roomname 			= "roomname";
	private static final String usercount 			= "usercount";
	private static final String image 				= "image";
	private static final String srvip 				= "srvip";
	private static final String port 				= "port";
	private static final String onlineuser 			= "onlineuser";
	private static final String mngerid 			= "mngerid";
	private static final String level 				= "level";
	private static final String mngeridname 		= "mngeridname";
	private static final String sex 				= "sex";
	private static final String roomipaddr_ctc 		= "roomipaddr_ctc";
	private static final String port_ctc 			= "port_ctc";
	private static final String roomipaddr_cnc 		= "roomipaddr_cnc";
	private static final String port_cnc 			= "port_cnc";
	private static final String parterid 			= "parterid";
	private static final String roomflag 			= "roomflag";
	private static final String agentsrvlist 		= "agentsrvlist";
	private static final String room_in_cnt 		= "room_in_cnt";
	
	public static RoomTableManager getInstance(Context context){
		if(tabManager == null){
			tabManager = new RoomTableManager(context);
		}
		return tabManager;
	}
	
	private RoomTableManager(Context context) {
		manager = TelvivexDbManager.getInstance(context);
		db = manager.getReadableDatabase();
		// Unlike isExsist in the gift tables, an empty table also counts as missing here, so an
		// empty history table is dropped and created again; no rows are lost since it has none.
		if (!isExsist()) {
			createTable();
		}
	}
	
	public Boolean isExsist() {
		Cursor cursor = select();
		if (cursor == null) {
			return false;
		} else if (cursor.getCount() == 0) {
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}

	public void createTable(){
		// Drops the table first; the column order sets the cursor indexes read in getRoomByCursor.
		db = manager.getWritableDatabase();
		String sql_drop = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql_drop);
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + 
				DB_ID + " INTEGER primary key autoincrement, " + 
				roomid + " integer," +
				roomname + " varchar(255)," + 
				usercount + " integer," +
				image + " varchar(255)," +
				srvip  + " varchar(255)," +
				port  + " integer," +
				onlineuser + " integer," +
				mngerid + " integer," +
				level + " integer," +
				mngeridname + " varchar(255)," +
				sex + " integer," +
				roomipaddr_ctc + " varchar(255)," +
				port_ctc + " integer," +
				roomipaddr_cnc + " varchar(255)," +
				port_cnc + " integer," +
				parterid + " integer," +
				roomflag + " integer," +
				agentsrvlist + " varchar(255)," +
				room_in_cnt + " integer )";
		db.execSQL(sql);
	}
	
	/**
	 * 查询所有纪录
	 * 
	 * @return cursor 游标
	 */
	public Cursor select() {
		Cursor cursor = null;
		try {
			db = manager.getReadableDatabase();
			// Most entered rooms first; among equal counts the larger row id, that is the later
			// insert, comes first.
			String orderBy = "room_in_cnt desc , " + DB_ID + " desc";
			cursor = db.query(TABLE_NAME, null, null, null, null, null, orderBy);
		} catch (Exception e) {
		}
		// Returns null if the query throws, which isExsist treats as a missing table.
		return cursor;
	}

	/**
	 * 根据数据库id查询记录
	 * 
	 * @param dbId 在数据库中的id，查询条件
	 * @return cursor 游标
	 */
	public Cursor selectByDBId(long dbId) {
		Cursor cursor = null;
		try {
			db = manager.getReadableDatabase();
			cursor = db.query(TABLE_NAME, null, DB_ID + " = " + dbId, null,
					null, null, null);
		} catch (Exception e) {
		}
		return cursor;
	}

	/**
	 * 根据房间id查询纪录
	 * 
	 * @param _roomid 房间id
	 * @return cursor 游标
	 */
	public Cursor selectByRoomId(int _roomid) {
		Cursor cursor = null;
		try {
			db = manager.getReadableDatabase();
			cursor = db.query(TABLE_NAME, null, "roomid=" + _roomid, null, null, null, null);
		} catch (Exception e) {
		}
		return cursor;
	}

	/**
	 * 添加记录
	 */
	public void insertbyroom(Room room) {
		// Appends a row without removing earlier rows for the room or changing its count, unlike
		// insert.
		db = manager.getWritableDatabase();
		
		ContentValues cv = dealWithInfo(room);// 处理属性键值对
		db.insert(TABLE_NAME, null, cv);// 插入新纪录
		closeDB();
		
	}
	
	public long insert(Room room) {
		try {
			Cursor cursor = selectByRoomId(room.getRoomid());// 看DB是否已经有这条记录
			// Starts as a fresh Room, so a room with no earlier row gets one more than the count a
			// new Room holds.
			Room roomHis = new Room();
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();// 若有则删除
				while (!cursor.isAfterLast()) {
					// Keeps the last matching row read; its count is the one carried forward
					// below.
					roomHis = getRoomByCursor(cursor);
					
					long dbId = cursor.getLong(0);// 找到其对应的记录id
					// delete drops db after every row. The later write gets it again through
					// manager.
					delete(dbId);// 根据记录id删除掉
					cursor.moveToNext();
				}
			}
			cursor.close();
			
			// Example: an earlier row with room_in_cnt 4 is deleted and the new row is written
			// with 5.
			room.setRoomInCnt(roomHis.getRoomInCnt()+1);
			
			db = manager.getWritableDatabase();
			ContentValues cv = dealWithInfo(room);// 处理属性键值对
			long row = db.insert(TABLE_NAME, null, cv);// 插入新纪录
			closeDB();
			// Returns the new row id, or -1 when any step throws; SQLiteDatabase.insert also gives
			// -1 on its own failure.
			return row;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 删除记录
	 * 
	 * @param id 记录id
	 */
	public void delete(long id) {
		db = manager.getWritableDatabase();
		String where = DB_ID + " = ?";
		String[] whereValue = { Long.toString(id) };
		db.delete(TABLE_NAME, where, whereValue);
		closeDB();
	}

	/**
	 * 处理属性键值对
	 */
	private ContentValues dealWithInfo(Room room) {
		ContentValues cv = new ContentValues();
		cv.put(roomid,				room.getRoomid());
		cv.put(roomname,			room.getRoomname());
		cv.put(usercount,			room.getUsercount());
		cv.put(image,				room.getImage());
		cv.put(srvip,				room.getSrvip());
		cv.put(port,				room.getPort());
		cv.put(onlineuser,			room.getOnlineuser());
		cv.put(mngerid,				room.getMngerid());
		cv.put(level,				room.getLevel());
		cv.put(mngeridname,			room.getMngeridname());
		cv.put(sex,					room.getSex());
		cv.put(roomipaddr_ctc,		room.getRoomipaddr_ctc());
		cv.put(port_ctc,			room.getPort_ctc());
		cv.put(roomipaddr_cnc,		room.getRoomipaddr_cnc());
		cv.put(port_cnc,			room.getPort_cnc());
		cv.put(parterid,			room.getParterid());
		cv.put(roomflag,			room.getRoomflag());
		cv.put(agentsrvlist,		room.getAgentsrvlist());
		cv.put(room_in_cnt,			room.getRoomInCnt());
		return cv;
	}

	/**
	 * Reads indexes 1 to 19 in createTable column order; index 0 is the primary key and is not
	 * kept.
	 */
	private Room getRoomByCursor(Cursor cursor) {
		Room room = new Room();
		room.setRoomid(cursor.getInt(1));
		room.setRoomname(cursor.getString(2));
		room.setUsercount(cursor.getInt(3));
		room.setImage(cursor.getString(4));
		room.setSrvip(cursor.getString(5));
		room.setPort(cursor.getInt(6));
		room.setOnlineuser(cursor.getInt(7));
		room.setMngerid(cursor.getInt(8));
		room.setLevel(cursor.getInt(9));
		room.setMngeridname(cursor.getString(10));
		room.setSex(cursor.getInt(11));
		room.setRoomipaddr_ctc(cursor.getString(12));
		room.setPort_ctc(cursor.getInt(13));
		room.setRoomipaddr_cnc(cursor.getString(14));
		room.setPort_cnc(cursor.getInt(15));
		room.setParterid(cursor.getInt(16));
		room.setRoomflag(cursor.getInt(17));
		room.setAgentsrvlist(cursor.getString(18));
		room.setRoomInCnt(cursor.getInt(19));
		
		return room;
	}
	
	public List<Room> getHistoryRoom(){
		List<Room> roomList = new ArrayList<Room>();
		Cursor cursor = null;
		try {
			cursor = select();
			cursor.moveToFirst();
			
			int i = 0;
			while (!cursor.isAfterLast()) {
				Room room = getRoomByCursor(cursor);
				
				roomList.add(room);
				
				cursor.moveToNext();
				i++;
				// The count rises after each add, so at most DB_RETURN_CNT rooms are read: with 25
				// rows the loop stops after the 20th, in select order.
				if(i >= DB_RETURN_CNT){//控制输出条目
					break;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
		}
		// Any failure, including a null cursor from select, ends the loop and returns the rooms
		// read so far, possibly none.
		return roomList;
	}
	
	/**
	 * Sets db to null; the database stays open, as every table manager shares it (TelvivexDbManager).
	 * Every method gets db from manager again before using it.
	 */
	public void closeDB()
	{
		if(db != null)
		{
			db = null;
		}
	}
	
}
