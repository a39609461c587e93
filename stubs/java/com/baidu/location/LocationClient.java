package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu location's LocationClient (a device). start() delivers one fix, on the main
 * looper, to the listeners registered then: the position in the system properties
 * "ishare.location.lat" / "ishare.location.lng", by default People's Square, Shanghai.
 */
public class LocationClient {
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		final BDLocation location = new BDLocation(Double.parseDouble(System.getProperty("ishare.location.lat", "31.2304")),
				Double.parseDouble(System.getProperty("ishare.location.lng", "121.4737")));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					if (mStarted) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}
}
