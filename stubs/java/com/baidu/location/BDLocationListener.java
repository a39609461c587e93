package com.baidu.location;

/**
 * Stand-in for Baidu location's BDLocationListener: gets each fix.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
