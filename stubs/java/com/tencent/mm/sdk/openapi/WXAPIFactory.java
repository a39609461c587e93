package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app behind it (sign-in, share, pay).
 * WeChat is "installed" at a level that supports pay. sendReq answers the way WeChat does, by
 * starting the app's own callback activity (the declared activity named *.wxapi.WXPayEntryActivity
 * for a PayReq, *.wxapi.WXEntryActivity otherwise) with the answer as extras, which handleIntent
 * reads back: a payment always answers unpaid (errCode -2, user cancelled); a share answers 0.
 */
public class WXAPIFactory {
	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	/** App ids registered with WeChat so far, oldest first (tests read and clear it). */
	public static final List<String> REGISTERED = Collections.synchronizedList(new ArrayList<String>());

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context);
	}

	private static class StandInApi implements IWXAPI {
		private final Context mContext;

		StandInApi(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			REGISTERED.add(appId);
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return 0x22000001;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			boolean pay = req instanceof PayReq;
			if (pay) {
				PayReq p = (PayReq) req;
				for (String v : new String[] { p.appId, p.partnerId, p.prepayId, p.packageValue, p.nonceStr, p.timeStamp, p.sign }) {
					if (TextUtils.isEmpty(v)) {
						return false;
					}
				}
			}
			String entry = findActivity(pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity");
			Log.i("debug", "WeChat sendReq type " + req.getType() + " -> " + entry);
			if (entry == null) {
				return false;
			}
			Intent intent = new Intent().setClassName(mContext.getPackageName(), entry)
					.putExtra(EXTRA_TYPE, req.getType()).putExtra(EXTRA_CODE, pay ? -2 : 0)
					.putExtra(EXTRA_TRANSACTION, req.transaction).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp = intent.getIntExtra(EXTRA_TYPE, 0) == ConstantsAPI.COMMAND_PAY_BY_WX
					? new PayResp() : new SendMessageToWX.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_CODE, 0);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}

		/** The app's declared activity whose class name ends with suffix, or null. */
		private String findActivity(String suffix) {
			try {
				ActivityInfo[] activities = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
				for (int i = 0; activities != null && i < activities.length; i++) {
					if (activities[i].name.endsWith(suffix)) {
						return activities[i].name;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.i("debug", "WeChat: " + e);
			}
			return null;
		}
	}
}
