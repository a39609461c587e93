package com.baidu.location;

/**
 * Stand-in for Baidu location's LocationClientOption: how to locate.
 */
public class LocationClientOption {
	LocationMode mLocationMode;
	int mScanSpan;

	/** Locating mode. */
	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
