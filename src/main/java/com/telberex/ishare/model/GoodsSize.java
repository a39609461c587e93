/*
 * Holds one size option: its id, display name and stock count. All three are kept as the strings
 * they were read as, with no parsing or checks.
 */
package com.telberex.ishare.model;

public class GoodsSize {
	private String mSizeId;
	private String mSizeName;
	private String mSizeCount;

	public String getSizeId() {
		return mSizeId;
	}

	public void setSizeId(String mSizeId) {
		this.mSizeId = mSizeId;
	}

	public String getSizeName() {
		return mSizeName;
	}

	public void setSizeName(String mSizeName) {
		this.mSizeName = mSizeName;
	}

	public String getSizeCount() {
		return mSizeCount;
	}

	public void setSizeCount(String mSizeCount) {
		this.mSizeCount = mSizeCount;
	}
}
