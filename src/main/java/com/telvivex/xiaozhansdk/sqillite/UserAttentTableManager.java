/*
 * Mirrors the followed rooms in a local SQLite table. The constructor opens the shared database
 * and creates the table if it is absent. insert replaces the whole table with a list, and
 * containRoom checks whether a room id is among the rows.
 */
package com.telvivex.xiaozhansdk.sqillite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvivex.xiaozhansdk.dal.Room;

import java.util.List;

/**
 * The local copy of the rooms the user follows.
 */
public class UserAttentTableManager {
	private static final String TABLE_NAME = "telvivex_xiuchang_attent";

	private TelvivexDbManager manager;
	private SQLiteDatabase db;

	public UserAttentTableManager(Context context) {
		manager = TelvivexDbManager.getInstance(context);
		db = manager.getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ " (roomid integer, roomname varchar(255), mngerid integer)");
	}

	/**
	 * Replaces the kept rooms with these.
	 */
	public void insert(List<Room> roomList) {
		db = manager.getWritableDatabase();
		// Deleting every row first makes insert a full replacement, so an empty list leaves the
		// table empty.
		db.delete(TABLE_NAME, null, null);
		for (Room room : roomList) {
			ContentValues cv = new ContentValues();
			cv.put("roomid", room.getRoomid());
			cv.put("roomname", room.getRoomname());
			cv.put("mngerid", room.getMngerid());
			db.insert(TABLE_NAME, null, cv);
		}
	}

	public boolean containRoom(int roomId) {
		db = manager.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, "roomid = ?", new String[] { String.valueOf(roomId) }, null,
				null, null);
		try {
			// Any matching row counts, so duplicate room ids still give true. The finally block
			// closes the cursor even if counting throws.
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}
}
