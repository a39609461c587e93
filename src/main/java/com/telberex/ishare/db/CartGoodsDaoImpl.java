/*
 * Reads and writes the temp_cart table that holds the shopping cart. A cart line is identified by
 * goods id together with color id and size id, so one goods can have several rows. Methods taking
 * all three ids touch one variant, while deleteById, checkId and queryById work on every row with
 * that goods id. Each query closes its cursor before returning, and all methods share the one
 * database handle taken at construction.
 */
package com.telberex.ishare.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CartGoodsDaoImpl implements IgoodsDao<CartGoods> {
	/**
	 * Taken from DBManager when the DAO is built; each DaoFactory call builds a new DAO that asks
	 * for it again.
	 */
	private SQLiteDatabase mDatabase = null;
	
	public CartGoodsDaoImpl(){
		mDatabase = DBManager.getInstance().getDB();
	}

	@Override
	public void insert(CartGoods data) {
		// The leading null lets the autoincrement _id fill itself. The eleven values must stay in
		// the column order DBHelper creates, goods_id through goods_pic.
		mDatabase.execSQL("INSERT INTO temp_cart VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", 
				new Object[]{data.getGoodsId(), data.getGoodsDescription(), data.getGoodsColor()
			,data.getGoodsColorId(), data.getGoodsNum(), data.getGoodsPrice(), data.getGoodsSize()
			,data.getGoodsSizeId(), data.getPublisher(), data.getGoodsBrand(), data.getGoodsPic()});
	}

	@Override
	public void insert(List<CartGoods> listData) {
		// One transaction covers the whole list. If any insert throws, endTransaction runs without
		// setTransactionSuccessful and rolls back every row, so the list goes in whole or not at
		// all.
		mDatabase.beginTransaction();
		try{
			for (CartGoods data: listData) {
				mDatabase.execSQL("INSERT INTO temp_cart VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", 
						new Object[]{data.getGoodsId(), data.getGoodsDescription(), data.getGoodsColor()
							,data.getGoodsColorId(), data.getGoodsNum(), data.getGoodsPrice(), data.getGoodsSize()
							,data.getGoodsSizeId(), data.getPublisher(), data.getGoodsBrand(), data.getGoodsPic()});
			}
			mDatabase.setTransactionSuccessful();
		} finally{
			mDatabase.endTransaction();
		}
	}

	@Override
	public boolean update(CartGoods data) {
		return false;
	}
	/**
	 * The id arguments pick the existing row, while the new color and size ids come from data, so
	 * a line can move to another color or size. This method never changes goods_id. It returns
	 * true only when exactly one row changed; if two rows match, both change and it returns false.
	 */
	public boolean update(CartGoods data, String goods_color_id, String goods_size_id){
		ContentValues values = new ContentValues();
		values.put(DBUtil.GOODS_DESCRIPTION, data.getGoodsDescription());
		values.put(DBUtil.GOODS_COLOR, data.getGoodsColor());
		values.put(DBUtil.GOODS_COLOR_ID, data.getGoodsColorId());
		values.put(DBUtil.GOODS_NUM, data.getGoodsNum());
		values.put(DBUtil.GOODS_PRICE, data.getGoodsPrice());
		values.put(DBUtil.GOODS_SIZE, data.getGoodsSize());
		values.put(DBUtil.GOODS_SIZE_ID, data.getGoodsSizeId());
		values.put(DBUtil.GOODS_PUBLISHER, data.getPublisher());
		values.put(DBUtil.GOODS_BRAND, data.getGoodsBrand());
		values.put(DBUtil.GOODS_PIC, data.getGoodsPic());
		
		int affectCount = mDatabase.update(DBUtil.TEMP_CART_TABLE, values, "goods_id=? and goods_color_id=? and goods_size_id=?",
				new String[]{String.valueOf(data.getGoodsId()), goods_color_id, goods_size_id});
		return affectCount == 1;
	}

	/**
	 * Changes only goods_num on one variant; the result follows the same exactly-one-row rule as
	 * update.
	 */
	public boolean updateGoodsNum(int goodsCount, int goodsId,String goods_color_id, String goods_size_id){
		ContentValues values = new ContentValues();
		values.put(DBUtil.GOODS_NUM, goodsCount);
		int affectCount = mDatabase.update(DBUtil.TEMP_CART_TABLE, values, "goods_id=? and goods_color_id=? and goods_size_id=?",
				new String[]{String.valueOf(goodsId), goods_color_id, goods_size_id});
		return affectCount == 1;
	}
	
	/**
	 * Changes only goods_price on one variant, with the same exactly-one-row result.
	 */
	public boolean updateGoodsPrice(float goodsPrice, int goodsId,String goods_color_id, String goods_size_id){
		ContentValues values = new ContentValues();
		values.put(DBUtil.GOODS_PRICE, goodsPrice);
		int affectCount = mDatabase.update(DBUtil.TEMP_CART_TABLE, values, "goods_id=? and goods_color_id=? and goods_size_id=?",
				new String[]{String.valueOf(goodsId), goods_color_id, goods_size_id});
		return affectCount == 1;
	}
	
	@Override
	public boolean checkId(int goodsId) {
		boolean isExist = false;
		// count(*) yields one row, so the loop reads once. The result is true when any row of this
		// goods id exists, whatever its color or size.
		Cursor cursor = mDatabase.rawQuery("select count(*) from temp_cart where goods_id=?", 
				new String[]{String.valueOf(goodsId)});
		while (cursor.moveToNext()) {
			int columnIndex = cursor.getColumnIndex("count(*)");
			int result = cursor.getInt(columnIndex);
			if (result != 0) {
				isExist = true;
				break;
			}
		}
		closeCursor(cursor);
		return isExist;
	}

	public int getGoodsCount(){
		int goodsCount = 0;
		// Counts rows, not pieces: a row with goods_num 3 counts as 1, and each color or size
		// variant counts separately.
		Cursor cursor = mDatabase.rawQuery("select count(*) from temp_cart", 
				null);
		while (cursor.moveToNext()) {
			int columnIndex = cursor.getColumnIndex("count(*)");
			goodsCount = cursor.getInt(columnIndex);
		}
		closeCursor(cursor);
		
		return goodsCount;
	}
	
	/**
	 * Returns the first non-zero goods_num among matching rows, or 0 when no row matches, so 0
	 * also means the variant is not in the cart.
	 */
	public int getSameGoodsNum(int goodsId, String goodsColorId, String goodsSizeId){
		int goodsNum = 0;
		Cursor cursor = mDatabase.rawQuery("select goods_num from temp_cart where goods_id=? and goods_color_id=? and goods_size_id=?", 
				new String[]{String.valueOf(goodsId), goodsColorId, goodsSizeId});
		while (cursor.moveToNext()) {
			int columnIndex = cursor.getColumnIndex("goods_num");
			goodsNum = cursor.getInt(columnIndex);
			if (goodsNum != 0) {
				break;
			}
		}
		closeCursor(cursor);
		
		return goodsNum;
	}
	@Override
	public void deleteById(int goodsId) {
		// Removes every color and size variant of the goods.
		mDatabase.delete(DBUtil.TEMP_CART_TABLE, "goods_id=?", new String[]{String.valueOf(goodsId)});
	}

	public void deleteGoods(int goodsId, String goodsColorId, String goodsSizeId) {
		mDatabase.delete(DBUtil.TEMP_CART_TABLE, "goods_id=? and goods_color_id=? and goods_size_id=?", new String[]{String.valueOf(goodsId), goodsColorId, goodsSizeId});
	}

	@Override
	public void deleteAll() {
		// A null where clause deletes every row.
		mDatabase.delete(DBUtil.TEMP_CART_TABLE, null, null);
	}

	@Override
	public CartGoods queryById(int goodsId) {
		// Each matching row overwrites the previous object, so with several variants the last row
		// read is returned; the result is null when none match.
		CartGoods cartGoods = null;
		Cursor cursor = mDatabase.rawQuery("select * from temp_cart where goods_id=?", 
				new String[]{String.valueOf(goodsId)});
		while (cursor.moveToNext()) {
			cartGoods = new CartGoods();
			cartGoods.setGoodsId(cursor.getInt(cursor.getColumnIndex(DBUtil.GOODS_ID)));
			cartGoods.setGoodsColor(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_COLOR)));
			cartGoods.setGoodsColorId(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_COLOR_ID)));
			cartGoods.setGoodsDescription(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_DESCRIPTION)));
			cartGoods.setGoodsNum(cursor.getInt(cursor.getColumnIndex(DBUtil.GOODS_NUM)));
			cartGoods.setGoodsPic(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_PIC)));
			cartGoods.setGoodsPrice(cursor.getFloat(cursor.getColumnIndex(DBUtil.GOODS_PRICE)));
			cartGoods.setGoodsSize(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_SIZE)));
			cartGoods.setGoodsSizeId(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_SIZE_ID)));
			cartGoods.setPublisher(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_PUBLISHER)));
			cartGoods.setGoodsBrand(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_BRAND)));
		}
		closeCursor(cursor);
		return cartGoods;
	}

	@Override
	public List<CartGoods> queryAll() {
		// Each row becomes a new CartGoods. An empty table gives an empty list, not null.
		List<CartGoods> mGoodsList = new ArrayList<CartGoods>();
		CartGoods cartGoods = null;
		Cursor cursor = mDatabase.rawQuery("select * from temp_cart", 
				null);
		while (cursor.moveToNext()) {
			cartGoods = new CartGoods();
			cartGoods.setGoodsId(cursor.getInt(cursor.getColumnIndex(DBUtil.GOODS_ID)));
			cartGoods.setGoodsColor(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_COLOR)));
			cartGoods.setGoodsColorId(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_COLOR_ID)));
			cartGoods.setGoodsDescription(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_DESCRIPTION)));
			cartGoods.setGoodsNum(cursor.getInt(cursor.getColumnIndex(DBUtil.GOODS_NUM)));
			cartGoods.setGoodsPic(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_PIC)));
			cartGoods.setGoodsPrice(cursor.getFloat(cursor.getColumnIndex(DBUtil.GOODS_PRICE)));
			cartGoods.setGoodsSize(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_SIZE)));
			cartGoods.setGoodsSizeId(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_SIZE_ID)));
			cartGoods.setPublisher(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_PUBLISHER)));
			cartGoods.setGoodsBrand(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_BRAND)));
			mGoodsList.add(cartGoods);
		}
		closeCursor(cursor);
		return mGoodsList;
	}

	/*
	 * 查询购物车中的所有品牌（去重）
	 */
	public List<String> queryBrands(){
		List<String> mBrandList = new ArrayList<String>();
		String brand = null;
		// DISTINCT folds equal brands, so five cart rows spread over two brands yield a two-entry
		// list.
		Cursor cursor = mDatabase.rawQuery("select distinct goods_brand from temp_cart",
				null);
		while(cursor.moveToNext()){
			int columnIndex = cursor.getColumnIndex("goods_brand");
            brand = cursor.getString(columnIndex);
            mBrandList.add(brand);
		}
		closeCursor(cursor);
		return mBrandList;
	}
	
	/**
	 * Uses the same row mapping as queryAll, limited to rows whose brand equals the argument
	 * exactly.
	 */
	public List<CartGoods> queryGoodsByBrand(String brand){
		List<CartGoods> mGoodsData = new ArrayList<CartGoods>();
		CartGoods cartGoods = null;
		Cursor cursor = mDatabase.rawQuery("select * from temp_cart where goods_brand=?", 
				new String[]{String.valueOf(brand)});
		while (cursor.moveToNext()) {
			cartGoods = new CartGoods();
			cartGoods.setGoodsId(cursor.getInt(cursor.getColumnIndex(DBUtil.GOODS_ID)));
			cartGoods.setGoodsColor(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_COLOR)));
			cartGoods.setGoodsColorId(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_COLOR_ID)));
			cartGoods.setGoodsDescription(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_DESCRIPTION)));
			cartGoods.setGoodsNum(cursor.getInt(cursor.getColumnIndex(DBUtil.GOODS_NUM)));
			cartGoods.setGoodsPic(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_PIC)));
			cartGoods.setGoodsPrice(cursor.getFloat(cursor.getColumnIndex(DBUtil.GOODS_PRICE)));
			cartGoods.setGoodsSize(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_SIZE)));
			cartGoods.setGoodsSizeId(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_SIZE_ID)));
			cartGoods.setPublisher(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_PUBLISHER)));
			cartGoods.setGoodsBrand(cursor.getString(cursor.getColumnIndex(DBUtil.GOODS_BRAND)));
			mGoodsData.add(cartGoods);
		}
		closeCursor(cursor);
		return mGoodsData;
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
