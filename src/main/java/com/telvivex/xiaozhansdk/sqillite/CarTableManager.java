/*
 * Caches the car catalogue in a table of the shared database and copies it into
 * Utility.allCarList. The constructor creates the table if it is missing. isNeedRefresh tells the
 * caller to fetch again. insert replaces all rows and stamps them with one time. setUtilityMap
 * loads the rows, ordered by ascending price, into the shared list.
 */
package com.telvivex.xiaozhansdk.sqillite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvivex.xiaozhansdk.dal.Car;
import com.telvivex.xiaozhansdk.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the car catalogue; it is fetched again when the table is empty or a day old.
 */
public class CarTableManager {
	private static final String TABLE_NAME = "telvivex_xiuchang_car";
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long REFRESH_TIME = 24 * 60 * 60 * 1000L;

	private TelvivexDbManager manager;
	private SQLiteDatabase db;

	public CarTableManager(Context context) {
		manager = TelvivexDbManager.getInstance(context);
		db = manager.getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (carID integer, carName varchar(255),"
				+ " carPrice integer, carimageid integer, carPngImage1 varchar(255), time integer)");
	}

	public boolean isNeedRefresh() {
		Cursor cursor = db.rawQuery("SELECT MIN(time) FROM " + TABLE_NAME, null);
		try {
			// MIN(time) returns one row holding NULL for an empty table, so isNull(0) catches that
			// case. Otherwise the oldest stamp decides; for example, a row written 25 hours ago
			// gives true.
			return !cursor.moveToFirst() || cursor.isNull(0)
					|| System.currentTimeMillis() - cursor.getLong(0) > REFRESH_TIME;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Replaces the kept catalogue with this one.
	 */
	public void insert(List<Car> carList) {
		long time = System.currentTimeMillis();
		db.delete(TABLE_NAME, null, null);
		for (Car car : carList) {
			ContentValues cv = new ContentValues();
			cv.put("carID", car.getCarID());
			cv.put("carName", car.getCarName());
			cv.put("carPrice", car.getCarPrice());
			cv.put("carimageid", car.getCarimageid());
			cv.put("carPngImage1", car.getCarPngImage1());
			cv.put("time", time);
			db.insert(TABLE_NAME, null, cv);
		}
	}

	public List<Car> getAllCarList() {
		List<Car> carList = new ArrayList<Car>();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, "carPrice");
		while (cursor.moveToNext()) {
			Car car = new Car();
			// Indexes follow the CREATE TABLE column order, since a query with null columns
			// selects all of them in that order.
			car.setCarID(cursor.getInt(0));
			car.setCarName(cursor.getString(1));
			car.setCarPrice(cursor.getInt(2));
			car.setCarimageid(cursor.getInt(3));
			car.setCarPngImage1(cursor.getString(4));
			carList.add(car);
		}
		cursor.close();
		return carList;
	}

	/**
	 * Puts the kept catalogue into Utility.allCarList, the list the car page shows.
	 */
	public void setUtilityMap() {
		List<Car> carList = getAllCarList();
		Utility.allCarList.clear();
		Utility.allCarList.addAll(carList);
	}
}
