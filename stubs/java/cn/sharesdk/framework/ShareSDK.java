package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK 2.x's ShareSDK: gives the Platform of a name (Wechat.NAME, ...).
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
