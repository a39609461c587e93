/*
 * Creates the cart table when the database is first opened and rebuilds it on upgrade. The file
 * name and version come from DBUtil.
 */
package com.telberex.ishare.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * 根据数据表的设计，创建数据库
 */
public class DBHelper extends SQLiteOpenHelper{

	public DBHelper(Context context) {
		super(context, DBUtil.DB_NAME, null, DBUtil.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These column names must match the DBUtil constants and the literal names in the DAO's
		// SQL. _id autoincrements, which is why inserts pass null for it.
		String cartGoodsSql = "create table if not exists temp_cart("
				+ "_id integer primary key autoincrement,"
				+ "goods_id integer,"
				+ "goods_description text,"
				+ "goods_color varchar,"
				+ "goods_color_id varchar,"
				+ "goods_num integer,"
				+ "goods_price float,"
				+ "goods_size varchar,"
				+ "goods_size_id varchar,"
				+ "goods_publisher varchar,"
				+ "goods_brand varchar,"
				+ "goods_pic text"
				+ ")";
		db.execSQL(cartGoodsSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so all cart rows are lost on upgrade.
		db.execSQL("drop table if exists temp_cart");
		onCreate(db);
	}
	
}
