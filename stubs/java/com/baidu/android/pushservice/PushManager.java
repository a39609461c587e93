package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

/**
 * Stand-in for Baidu push's PushManager. There is no push server: startWork binds at once, giving
 * this app on this device fixed ids made from the package and API key (error 30602, bad
 * parameters, when the key is empty), and stopWork unbinds; each answer goes to the app's
 * FrontiaPushMessageReceiver as the RECEIVE broadcast.
 */
public class PushManager {
	private static boolean sEnabled;

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = answer(context, FrontiaPushMessageReceiver.METHOD_BIND);
		if (TextUtils.isEmpty(apiKey)) {
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR, 30602);
		} else {
			sEnabled = true;
			String seed = context.getPackageName() + apiKey;
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, String.valueOf(apiKey.hashCode() & 0x7fffffff))
					.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, String.valueOf(seed.hashCode() & 0x7fffffff))
					.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, String.valueOf((seed + "channel").hashCode() & 0x7fffffff));
		}
		context.sendBroadcast(intent);
	}

	public static void stopWork(Context context) {
		sEnabled = false;
		context.sendBroadcast(answer(context, FrontiaPushMessageReceiver.METHOD_UNBIND));
	}

	public static boolean isPushEnabled(Context context) {
		return sEnabled;
	}

	public static void activityStarted(Activity activity) {
		Log.i("debug", "push activityStarted " + activity.getLocalClassName());
	}

	public static void activityStoped(Activity activity) {
		Log.i("debug", "push activityStoped " + activity.getLocalClassName());
	}

	private static Intent answer(Context context, String method) {
		return new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
				.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, method)
				.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
	}
}
