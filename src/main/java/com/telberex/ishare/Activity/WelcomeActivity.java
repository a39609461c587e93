/*
 * Runs at launch. It starts location, records a device id, sets up sharing and (unless the user
 * turned it off) push, and fires a request that caches return reference data in preferences. After
 * a fixed delay it opens either the first-install guide, or it asks the server about the app
 * version and then opens the main screen with that answer. Nothing waits for the reference
 * request. The version request's onFinish is what finally leaves this screen, whether or not the
 * check worked.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.MyApplication;
import com.telberex.ishare.model.User;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.PushUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * 启动页：初始化定位、推送、分享和设备号，取退换货参考数据；首次安装进入引导页，否则检查版本后进入首页。
 */
public class WelcomeActivity extends Activity {

	/** 启动页停留时间(ms) */
	private static final int SPLASH_TIME = 1500;

	/**
	 * Stays null until a version response parses, so MainActivity gets a null "check_update" extra
	 * when the check failed.
	 */
	private HashMap<String, String> mUpdateMap = null;	// 版本检查结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		((MyApplication) getApplication()).mLocationClient.start();
		// Kept on the shared User so later requests, such as the phone-code sync after login, can
		// send it.
		User.getInstance().setPhoneImse(readDeviceId());
		ShareSDK.initSDK(this);
		// Push defaults to on, because a missing "allow_push" preference counts as true.
		if (PreferencesUtil.getBoolean(this, "allow_push", true)) {
			PushManager.startWork(getApplicationContext(), 0, PushUtil.getMetaValue(this, "api_key"));
		}
		loadReferenceData();

		// The delay is measured from onCreate, so the splash lasts 1500 ms even if the requests
		// above answer sooner.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A missing preference counts as first install, so a fresh install goes to the
				// guide and skips the version check.
				if (PreferencesUtil.getBoolean(WelcomeActivity.this, PreferencesUtil.FIRST_INSTALL, true)) {
					startActivity(new Intent(WelcomeActivity.this, GuideSexActivity.class));
					finish();
				} else {
					checkVersion();
				}
			}
		}, SPLASH_TIME);
	}

	/** 设备号，取不到时用ANDROID_ID */
	private String readDeviceId() {
		String id = null;
		try {
			id = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			Log.i("debug", "getDeviceId:" + e);
		}
		// Falls back to ANDROID_ID both when the permission is missing and when getDeviceId
		// returns null, e.g. on a device with no phone.
		return id != null ? id : Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 退换货原因和流程，存为JSON数组文本 */
	private void loadReferenceData() {
		IShareClient.get(StringUtil.getAPIUrlPath("reference_data"), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				HashMap<String, String> map = SaxJson.getMap4JsonObject(SaxJson.parseSaxConnectFirst(responseBody));
				// Each key is saved only when present, so a response lacking one keeps the value
				// cached from an earlier launch; a failed request leaves the cache as it was.
				if (map != null) {
					if (map.get("return_reasons") != null) {
						PreferencesUtil.saveString(WelcomeActivity.this, "return_reasons", map.get("return_reasons"));
					}
					if (map.get("return_process") != null) {
						PreferencesUtil.saveString(WelcomeActivity.this, "return_process", map.get("return_process"));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/** 检查版本，结果(成功或失败)都进入首页 */
	private void checkVersion() {
		String url = StringUtil.getUrlPath("json_sys/check_product_version_android", "4", "2");
		String version = MyApplication.getVersion();
		// With a known version such as "2.1", the path gains a "/2.1" segment; otherwise it is
		// sent without one.
		if (version != null) {
			url = url + "/" + version;
		}
		IShareClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mUpdateMap = SaxJson.getMap4JsonObject(new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}

			@Override
			public void onFinish() {
				Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
				intent.putExtra("check_update", mUpdateMap);
				startActivity(intent);
				finish();
			}
		});
	}
}
