package com.telberex.ishare.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存应用设置(账号、地区、推送开关等)，所有键都在同一个文件里。
 */
public class PreferencesUtil {

	/** 是否第一次安装 */
	public static final String FIRST_INSTALL = "first_install";
	private static final String PREFS_NAME = "ishare_prefs";

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static boolean saveString(Context context, String key, String value) {
		return prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	/** @return 是否写入成功 */
	public static boolean saveBoolean(Context context, String key, boolean value) {
		return prefs(context).edit().putBoolean(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
