/*
 * Models a product with its picture fields, a spare info map and a list of color options, each
 * holding its sizes. setColorSize turns parsed rows into GoodsColor objects. Each row's size_info
 * string is passed through SaxJson into size rows that become GoodsSize entries. The lookup
 * methods then map a color name to its position or id in that list, which keeps input order.
 */
package com.telberex.ishare.model;

import com.telberex.ishare.util.SaxJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Goods {
	private String mId;
	private String mGoodsType;
	private String mPicUrl;
	private String mGoodsPicUrl;
	private HashMap<String, String> mOtherInfo;
	private int mPicWidth;
	private int mPicHeight;
	/**
	 * Starts empty rather than null, so the lookups work before any colors are added.
	 * setGoodsColorList can still replace it with null, which is why the null checks below exist.
	 */
	private List<GoodsColor> mGoodsColorList = new ArrayList<GoodsColor>();

	/**
	 * Appends to the current list without clearing it, so calling this twice adds every color a
	 * second time. Each size row supplies size_id, size_name and count.
	 */
	public void setColorSize(List<HashMap<String, String>> colorSize) {
		for (HashMap<String, String> map1 : colorSize) {
			GoodsColor goodsColor = new GoodsColor();
			goodsColor.setId(map1.get("color_id"));
			goodsColor.setColor(map1.get("color_name"));
			List<HashMap<String, String>> sizeInfo = SaxJson
					.getListMap4JsonArray(
							map1.get("size_info"), null);
			for (HashMap<String, String> map2 : sizeInfo) {
				GoodsSize goodsSize = new GoodsSize();
				goodsSize.setSizeId(map2.get("size_id"));
				goodsSize.setSizeName(map2.get("size_name"));
				goodsSize.setSizeCount(map2.get("count"));
				goodsColor.getSizeList().add(goodsSize);
			}
			mGoodsColorList.add(goodsColor);
		}
	}

	/**
	 * Returns names in list order. An empty list gives an empty array, and the result is null only
	 * when the list was replaced with null.
	 */
	public String[] colorName2Arrary() {
		String[] colorName = null;

		if (mGoodsColorList != null) {
			colorName = new String[mGoodsColorList.size()];

			for (int i = 0; i < colorName.length; i++) {
				colorName[i] = mGoodsColorList.get(i).getColor();
			}
		}

		return colorName;
	}

	/**
	 * Resolves the name through getIndexByColorName and returns null when no color matches.
	 */
	public String getIdByColorName(String color) {
		String id = null;

		if (mGoodsColorList != null) {
			int i = getIndexByColorName(color);
			if (i != -1) {
				id = mGoodsColorList.get(i).getId();
			}
		}

		return id;
	}

	/**
	 * Linear search that returns the first match, so with duplicate names the earlier color wins.
	 * Returns -1 when nothing matches. Each stored color name must be non-null, since equals is
	 * called on it.
	 */
	public int getIndexByColorName(String color) {
		if (mGoodsColorList != null) {
			for (int i = 0; i < mGoodsColorList.size(); i++) {
				if (mGoodsColorList.get(i).getColor().equals(color)) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	public List<GoodsColor> getGoodsColorList() {
		return mGoodsColorList;
	}

	public void setGoodsColorList(List<GoodsColor> mGoodsColorList) {
		this.mGoodsColorList = mGoodsColorList;
	}

	public HashMap<String, String> getOtherInfo() {
		return mOtherInfo;
	}

	public void setOtherInfo(HashMap<String, String> mOtherInfo) {
		this.mOtherInfo = mOtherInfo;
	}

	public int getPicWidth() {
		return mPicWidth;
	}

	public void setPicWidth(int mPicWidth) {
		this.mPicWidth = mPicWidth;
	}

	public int getPicHeight() {
		return mPicHeight;
	}

	public void setPicHeight(int mPicHeight) {
		this.mPicHeight = mPicHeight;
	}

	/**
	 * getPic and setPic use mGoodsPicUrl, a field separate from the mPicUrl behind getPicUrl.
	 */
	public String getPic() {
		return mGoodsPicUrl;
	}

	public void setPic(String mPic) {
		this.mGoodsPicUrl = mPic;
	}

	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public String getGoodsType() {
		return mGoodsType;
	}

	public void setGoodsType(String mGoodsType) {
		this.mGoodsType = mGoodsType;
	}

	public String getPicUrl() {
		return mPicUrl;
	}

	public void setPicUrl(String mPicUrl) {
		this.mPicUrl = mPicUrl;
	}

}
