/*
 * Keeps one SQLiteOpenHelper for the whole process. The schema is left to the table managers,
 * which create their own tables when they are built, so onCreate and onUpgrade have nothing to do.
 */
package com.telvivex.xiaozhansdk.sqillite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database; each table manager creates its own table.
 */
public class TelvivexDbManager extends SQLiteOpenHelper {
	public static final String DB_NAME = "telvivex_xiuchang";
	/**
	 * Raising this value makes the helper call onUpgrade, which does nothing here.
	 */
	private static final int DB_VERSION = 1;
	private static TelvivexDbManager manager;

	private TelvivexDbManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so two threads cannot each build a helper. The application context is kept
	 * rather than the caller's, so the static field does not hold on to a short-lived activity.
	 */
	public static synchronized TelvivexDbManager getInstance(Context context) {
		if (manager == null) {
			manager = new TelvivexDbManager(context.getApplicationContext());
		}
		return manager;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
