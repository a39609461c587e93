package com.telberex.ishare.util;

import android.util.Log;

/**
 * 调试日志：统一用 "debug" 标签输出。
 */
public class Logger {

	public static void i(String msg) {
		Log.i("debug", String.valueOf(msg));
	}
}
