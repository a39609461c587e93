package uploader;

import android.content.Context;

/**
 * Stand-in for the Youku uploader SDK's Util: keeps the upload tokens (access_token,
 * refresh_token) in the app's preferences.
 */
public class Util {
	private static final String PREFS = "youku_uploader";

	public static boolean saveValue(Context context, String key, String value) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getValue(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}
}
