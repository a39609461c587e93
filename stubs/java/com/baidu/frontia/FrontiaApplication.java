package com.baidu.frontia;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Baidu Frontia's FrontiaApplication: sets up the Frontia runtime, which here is
 * only the push stand-in (PushManager) and needs nothing.
 */
public class FrontiaApplication {

	public static void initFrontiaApplication(Context context) {
		Log.i("debug", "Frontia init " + context.getPackageName());
	}
}
