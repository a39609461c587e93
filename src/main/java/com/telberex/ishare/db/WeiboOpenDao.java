/*
 * Stores and reads token rows in the weibo_oauth table, keyed by username, through the database
 * handle taken at construction. query returns the token and its expiry as strings in a map.
 */
package com.telberex.ishare.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class WeiboOpenDao {
	private SQLiteDatabase mDatabase = null;
	
	public WeiboOpenDao(){
		mDatabase = DBManager.getInstance().getDB();
	}
	
	public boolean insert(ContentValues values){
		// SQLiteDatabase.insert returns -1 on failure, so true means a row was added. The username
		// column is passed as the column to fill with null if values is empty.
		return mDatabase.insert(DBUtil.WEIBO_OAUTH_TABLE, DBUtil.WEIBO_USERNAME, values) != -1;
	}
	
	public boolean update(ContentValues values, String username){
		int affectCount = mDatabase.update(DBUtil.WEIBO_OAUTH_TABLE, values, "username=?", 
				new String[]{username});
		// True only when exactly one row has this username.
		return affectCount == 1;
	}
	
	public HashMap<String, String> query(String username){
		HashMap<String, String> resultMap = new HashMap<String, String>();
		Cursor cursor = mDatabase.rawQuery("select * from weibo_oauth where username=?",
				new String[]{username});
		// Keys are "token" and "expires_in". With several rows the last one read wins, and with
		// none the map is empty.
		while (cursor.moveToNext()) {
			resultMap.put("token", 
					cursor.getString(cursor.getColumnIndex(DBUtil.WEIBO_TOKEN)));
			resultMap.put("expires_in", 
					cursor.getString(cursor.getColumnIndex(DBUtil.WEIBO_EXPIRES_IN)));
		}
		closeCursor(cursor);
		return resultMap;
	}
	
	/*
	 * 关闭cursor
	 */
	public void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
}
