/*
 * A lazy singleton that hands out one writable database opened from the application context.
 */
package com.telberex.ishare.db;

import android.database.sqlite.SQLiteDatabase;

import com.telberex.ishare.model.MyApplication;

/**
 * 全应用共用一个可写数据库：第一次用到时用 DBHelper 打开，被关闭后再用时重新打开
 */
public class DBManager {
	private static DBManager mInstance = null;
	private SQLiteDatabase mDatabase = null;

	public static synchronized DBManager getInstance() {
		if (mInstance == null) {
			mInstance = new DBManager();
		}
		return mInstance;
	}

	public synchronized SQLiteDatabase getDB() {
		// A closed handle is replaced, so one caller closing the database does not break later
		// users; synchronized keeps two threads from opening two at once.
		if (mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = new DBHelper(MyApplication.getContext()).getWritableDatabase();
		}
		return mDatabase;
	}
}
