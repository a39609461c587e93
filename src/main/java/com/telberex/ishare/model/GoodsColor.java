/*
 * One color option of a product: its id, its name, and the sizes offered in that color. It has
 * helpers to list the size names and to find a size id from a size name.
 */
package com.telberex.ishare.model;

import java.util.ArrayList;
import java.util.List;

public class GoodsColor {
	private String mId;
	private String mColorName;
	private List<GoodsSize> mSizeList = new ArrayList<GoodsSize>();

	/**
	 * Names come out in the same order as the size list. The result is null only if the list was
	 * replaced with null.
	 */
	public String[] sizeName2Arrary() {
		String[] sizeName = null;

		if (mSizeList != null) {
			sizeName = new String[mSizeList.size()];

			for (int i = 0; i < sizeName.length; i++) {
				sizeName[i] = mSizeList.get(i).getSizeName();
			}
		}

		return sizeName;
	}

	/**
	 * Returns the id of the first size whose name equals the argument. Returns null when none
	 * matches or when the list is null.
	 */
	public String getIdBySizeName(String size) {
		if (mSizeList != null) {
			for (int i = 0; i < mSizeList.size(); i++) {
				if (mSizeList.get(i).getSizeName().equals(size)) {
					return mSizeList.get(i).getSizeId();
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public String getColor() {
		return mColorName;
	}

	public void setColor(String mColorName) {
		this.mColorName = mColorName;
	}

	public List<GoodsSize> getSizeList() {
		return mSizeList;
	}

	public void setSizeList(List<GoodsSize> mSizeList) {
		this.mSizeList = mSizeList;
	}

}
