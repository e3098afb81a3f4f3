/*
 * Creates and holds the library's SQLite database, "normalLib.db", at version 1, with two tables
 * whose columns match the public fields of DeviceBean and DeviceInfo. getInstance gives one shared
 * helper per process.
 */
package com.ralrirex.normalLib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's database: the deviceBean table (scanned and chosen devices) and the
 * deviceInfo table (names and ids kept per address).
 */
public class MyDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "normalLib.db";
	private static final int DB_VERSION = 1;

	private static MyDbHelper instance;

	/**
	 * Synchronized, so two threads calling first at once still share one helper. The application
	 * context is used so that an activity passed in is not held for the process's lifetime.
	 */
	public static synchronized MyDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MyDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	private MyDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables key rows by an autoincrement id. Nothing makes btAddr unique, so one address
		// can appear in several rows.
		db.execSQL("create table deviceBean(id integer primary key autoincrement, btAddr text, name text,"
				+ " isChoose integer, isConnected integer, cnt integer, rssi integer, isOPen integer,"
				+ " pwm integer, flag integer, ver integer)");
		db.execSQL("create table deviceInfo(id integer primary key autoincrement, btAddr text, name text,"
				+ " companyId integer, productId integer, commission integer, singleCtl integer)");
	}

	/**
	 * Empty, so raising DB_VERSION leaves the existing tables with their old columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
