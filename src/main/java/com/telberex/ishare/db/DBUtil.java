/*
 * Names shared by the database code: the file name and schema version, the cart table and its
 * columns, and a table and columns for stored token data.
 */
package com.telberex.ishare.db;

public class DBUtil {
	/**
	 * Raising this makes DBHelper.onUpgrade drop and recreate temp_cart.
	 */
	public static final int VERSION = 1;
	public static final String DB_NAME = "ishare.db";
	
	public static final String TEMP_CART_TABLE = "temp_cart";
	
	/**
	 * Each value must equal a column in DBHelper's create statement, because the DAO reads cursor
	 * columns by these names.
	 */
	public static final String GOODS_ID = "goods_id";
	public static final String GOODS_DESCRIPTION = "goods_description";
	public static final String GOODS_COLOR = "goods_color";
	public static final String GOODS_COLOR_ID = "goods_color_id";
	public static final String GOODS_NUM = "goods_num";
	public static final String GOODS_PRICE = "goods_price";
	public static final String GOODS_SIZE = "goods_size";
	public static final String GOODS_SIZE_ID = "goods_size_id";
	public static final String GOODS_PUBLISHER = "goods_publisher";
	public static final String GOODS_BRAND = "goods_brand";
	public static final String GOODS_PIC = "goods_pic";
	
	/**
	 * Read by WeiboOpenDao for its table name and for the token, expiry and username columns.
	 */
	public static final String WEIBO_OAUTH_TABLE = "weibo_oauth";
	public static final String WEIBO_TOKEN = "access_token";
	public static final String WEIBO_EXPIRES_IN = "expires_in";
	public static final String WEIBO_USERNAME = "username";
}
