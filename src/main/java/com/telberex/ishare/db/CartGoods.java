/*
 * Cart item model that CartGoodsDaoImpl maps to and from rows of temp_cart. Only these fields are
 * stored in that table: goodsId, description, color, color id, count, price, size, size id,
 * publisher, brand and picture. goodsPrices, goodsid, isSelect and view live only in memory and
 * are left unset on objects built by the DAO's queries.
 */
package com.telberex.ishare.db;

import android.view.View;

public class CartGoods {
	private int goodsId;
	private int goodsNum;
	private float goodsPrice;
	private String goodsDescription;
	private String goodsColor;
	private String goodsColorId;
	private String goodsPic;
	private String goodsSize;
	private String goodsSizeId;
	private String publisher;
	private String goodsBrand;
	/**
	 * String kept beside the float goodsPrice; the DAO neither writes nor reads it.
	 */
	private String goodsPrices;
	
	public String getGoodsPrices() {
		return goodsPrices;
	}

	public void setGoodsPrices(String goodsPrices) {
		this.goodsPrices = goodsPrices;
	}

	/**
	 * String kept separately from the int goodsId; only the int goodsId reaches the database.
	 */
	private String goodsid;
	private String isSelect;
	/**
	 * An Android View carried with the item in memory; it is never stored.
	 */
	private View view;
	
	/**
	 * Used by the DAO's queries, which then fill the stored fields through setters.
	 */
	public CartGoods(){
		
	}
	
	/**
	 * Leaves goodsColorId and goodsSizeId unset. Set them before inserting, since the DAO's
	 * per-variant update and delete methods match rows on those ids.
	 */
	public CartGoods(int goodsId, int goodsNum, float goodsPrice,
			String goodsDes, String goodsColor, String goodsPic,
			String goodsSize, String goodsBrand, String publisher, String goodsPrices, String goodsid, String isSelect, View view) {
		this.goodsId = goodsId;
		this.goodsNum = goodsNum;
		this.goodsPrice = goodsPrice;
		this.goodsDescription = goodsDes;
		this.goodsColor = goodsColor;
		this.goodsPic = goodsPic;
		this.goodsSize = goodsSize;
		this.goodsBrand = goodsBrand;
		this.publisher = publisher;
		this.goodsPrices = goodsPrices;
		this.goodsid = goodsid;
		this.isSelect = isSelect;
		this.view = view;
	}
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public String getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public int getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
	}

	public float getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(float goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsDescription() {
		return goodsDescription;
	}

	public void setGoodsDescription(String goodsDescription) {
		this.goodsDescription = goodsDescription;
	}

	public String getGoodsColor() {
		return goodsColor;
	}

	public void setGoodsColor(String goodsColor) {
		this.goodsColor = goodsColor;
	}

	public String getGoodsPic() {
		return goodsPic;
	}

	public void setGoodsPic(String goodsPic) {
		this.goodsPic = goodsPic;
	}

	public String getGoodsSize() {
		return goodsSize;
	}

	public void setGoodsSize(String goodsSize) {
		this.goodsSize = goodsSize;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getGoodsColorId() {
		return goodsColorId;
	}

	public void setGoodsColorId(String goodsColorId) {
		this.goodsColorId = goodsColorId;
	}

	public String getGoodsSizeId() {
		return goodsSizeId;
	}

	public void setGoodsSizeId(String goodsSizeId) {
		this.goodsSizeId = goodsSizeId;
	}

	public String getGoodsBrand() {
		return goodsBrand;
	}

	public void setGoodsBrand(String goodsBrand) {
		this.goodsBrand = goodsBrand;
	}
	
}
