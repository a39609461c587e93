package com.telberex.ishare.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 百度推送辅助：记录绑定状态，读取清单里的 meta-data(如 api_key)。
 */
public class PushUtil {

	/** 记录是否已绑定推送 */
	public static void setBind(Context context, boolean bind) {
		PreferencesUtil.saveBoolean(context, "bind_flag", bind);
	}

	/** 读取 application 的 meta-data，没有时返回 null */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			return meta == null || meta.get(key) == null ? null : String.valueOf(meta.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
