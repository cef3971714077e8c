/*
 * Holds a second gift catalogue in its own SQLite table of the shared TelvivexDbManager database,
 * with its own static cache, and turns rows into Gift objects. The constructor creates the table
 * only when querying it fails. insert(List) empties the table and writes the new gifts with
 * version -1, then sets every row's version to the constructor's value. isNeedRefresh checks that
 * value, and getAllGiftList, getGiftListByType and setUtilityMap all read through the shared
 * cached list.
 */
package com.telvivex.xiaozhansdk.sqillite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvivex.xiaozhansdk.dal.Gift;
import com.telvivex.xiaozhansdk.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Gift22TableManager {
	private TelvivexDbManager manager;
	private SQLiteDatabase db;

	private int newVersion;
	public static final String DB_NAME = "telvivex_xiuchang";
	private static final String DB_ID = "telvivex_xiuchang_gift22_id";

	private static final String TABLE_NAME = "telvivex_xiuchang_gift22";

	private static final String stageid = "stageid";
	private static final String stagename = "stagename";
	private static final String stagetype = "stagetype";
	private static final String price = "price";
	private static final String imageurl = "imageurl";
	private static final String ordernum = "ordernum";
	private static final String unit = "unit";
	private static final String version = "version";

	public static Map<Integer, Gift> giftMap;
	
	/**
	 * One list shared by all instances of this class; a null or empty value forces getAllGiftList
	 * back to the table.
	 */
	private static List<Gift> giftList;
	
	public Gift22TableManager(Context context,int _version){
		manager = TelvivexDbManager.getInstance(context);
		db = manager.getReadableDatabase();
		newVersion = _version;
		// isExsist is false only when the query throws (no table yet). An empty table is kept: the
		// catalogue may be being written into it on another thread.
		if (!isExsist()) {
			createTable();
		}
		giftList = null;
	}
	
	public Boolean isExsist() {
		Cursor cursor = select();
		if (cursor == null) {
			return false;
		}
		cursor.close();
		return true;
	}

	public Boolean isNeedRefresh() {
		// Starts at -1 so an empty table always needs a refresh when newVersion is 0 or more.
		// Example: stored version 2 against newVersion 2 gives false, against 3 gives true. Only
		// the first row is checked, as insert(List) writes one version to all.
		int tableV = -1;
		List<Gift> gifts = getAllGiftList();
		if(gifts.size()>0){
			tableV = gifts.get(0).getVersion();
		}
		if(newVersion > tableV){
			return true;
		}
		return false;
	}

	public void createTable(){
		// Dropping before creating wipes any rows; the indexes read in getAllGiftList depend on
		// this column order.
		db = manager.getWritableDatabase();
		String sql_drop = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql_drop);
		String sql = "CREATE TABLE " + TABLE_NAME + " ("
				+ DB_ID + " INTEGER primary key autoincrement, "
				+ stageid + " integer,"
				+ stagename	+ " varchar(255),"
				+ stagetype + " integer,"
				+ price + " integer,"
				+ imageurl + " varchar(255),"
				+ ordernum + " integer,"
				+ unit + " varchar(255),"
				+ version + " integer )";
				db.execSQL(sql);
	}
	

	public Cursor select() {
		Cursor cursor = null;
		try {
			db = manager.getReadableDatabase();
			// A failed query yields null rather than an exception, and isExsist relies on that; no
			// ordering is requested.
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		} catch (Exception e) {
		}
		return cursor;
	}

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

	public Cursor selectByStageId(long stageid) {
		Cursor cursor = null;
		try {
			db = manager.getReadableDatabase();
			// The class name is needed because the long parameter shadows the stageid column-name
			// field.
			cursor = db.query(TABLE_NAME, null, Gift22TableManager.stageid + "=" + stageid, null,
					null, null, null);
		} catch (Exception e) {
		}
		return cursor;
	}

	/**
	 * 清空表内所有记录
	 */
	public void clear() {
		try {
			db = manager.getReadableDatabase();
			db.delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			;
		}
	}
	
	public void setUtilityMap(){
		List<Gift> gifts = getAllGiftList();
		for (Gift gift : gifts) {
			// Map keys are stageid values, so duplicates in the table leave only the last one
			// read.
			Utility.giftMap.put(gift.getStageid(), gift);
		}
	}
	
	public List<Gift> getAllGiftList(){
		List<Gift> gifts = giftList;
		// An empty list is not trusted as a cache, so with no rows each call queries the table
		// again.
		if (gifts == null || gifts.size() <= 0) {
			gifts = new ArrayList<Gift>();
			Cursor cursor = select();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Gift gift = new Gift();
				// Indexes 1 to 8 must follow the column order in createTable; 0 is the primary key.
				gift.setStageid(cursor.getInt(1));
				gift.setStagename(cursor.getString(2));
				gift.setStagetype(cursor.getInt(3));
				gift.setPrice(cursor.getInt(4));
				gift.setImageurl(cursor.getString(5));
				gift.setOrdernum(cursor.getInt(6));
				gift.setUnit(cursor.getString(7));
				gift.setVersion(cursor.getInt(8));
				gifts.add(gift);
				cursor.moveToNext();
			}
			cursor.close();
			// The cached list is returned directly, not copied, so caller changes persist between
			// calls.
			giftList = gifts;
			return gifts;
		}else {
			return gifts;
		}
	}
	
	public List<Gift> getGiftListByType(int stagetype){
		List<Gift> allList = getAllGiftList();
		List<Gift> result = new ArrayList<Gift>();
		for (Gift gift : allList) {
			if (gift.getStagetype() == stagetype) {
				result.add(gift);
			}
		}
		// Descending by ordernum: gifts with 2, 7 and 4 end up ordered 7, 4, 2.
		Collections.sort(result, new OrdernumComparator());
		return result;
	}
	
	public class OrdernumComparator implements Comparator{
		@Override
		public int compare(Object arg0, Object arg1) {
			Gift g1 = (Gift) arg0;
			Gift g2 = (Gift) arg1;
			return g2.getOrdernum() - g1.getOrdernum();
		}
		
	}
	
	public void insert(List<Gift> giftList){
		
		//先清空表
		
		try {
			// The table is cleared and rows are added at version -1; newVersion is written to all
			// rows only after every insert succeeds, so an exception part way leaves -1 and
			// isNeedRefresh keeps returning true for any newVersion above -1.
			this.clear();
			db = manager.getWritableDatabase();
			for (Gift gift : giftList) {
				ContentValues cv = dealWithInfo(gift);// 处理属性键值对
				db.insert(TABLE_NAME, null, cv);// 插入新纪录
			}
			ContentValues cvVersion = new ContentValues(); 
			cvVersion.put(version, newVersion);   // 设置新版本号
			db.update(TABLE_NAME, cvVersion, null, null);  //版本号全部更新
		} catch (Exception e) {
			Log.v("insert list 22", e.getMessage());
		}
		// The list parameter hides the static cache, so it is named through the class; the reset
		// happens whether or not the write failed.
		Gift22TableManager.giftList = null;

	}

	/**
	 * 添加记录
	 */
	public long insert(Gift gift) {

		// Deletes all rows sharing this stageid first, then inserts one row at version -1, which
		// stays until a later insert(List) stamps newVersion.
		Cursor cursor = selectByStageId(gift.getStageid());// 看DB是否已经有这条记录
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();// 若有则删除
			while (!cursor.isAfterLast()) {
				long dbId = cursor.getLong(0);// 找到其对应的记录id
				delete(dbId);// 根据记录id删除掉
				cursor.moveToNext();
			}
		}
		cursor.close();
		db = manager.getWritableDatabase();
		ContentValues cv = dealWithInfo(gift);// 处理属性键值对
		long row = db.insert(TABLE_NAME, null, cv);// 插入新纪录
		giftList = null;
		return row;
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
	}

	/**
	 * 处理属性键值对
	 */
	private ContentValues dealWithInfo(Gift gift) {
		ContentValues cv = new ContentValues();
		cv.put(stageid, gift.getStageid());
		cv.put(stagename, gift.getStagename());
		cv.put(stagetype, gift.getStagetype());
		cv.put(price, gift.getPrice());
		cv.put(imageurl, gift.getImageurl());
		cv.put(ordernum, gift.getOrdernum());
		cv.put(unit, gift.getUnit());
		cv.put(version, -1);   //先放-1
		return cv;
	}

}
