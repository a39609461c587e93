/*
 * Exposes onSuccess to a WebView's JavaScript: it opens the order page and then finishes the host
 * activity, so the constructor's context must be an Activity or the cast fails.
 */
package com.telberex.ishare.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telberex.ishare.Activity.OrderInfoActivity;

public class WebAppJavaInterface {
	
	Context mContext = null;
	public WebAppJavaInterface(Context context) {
		this.mContext = context;
	}
	
	/**
	 * 提供给js的接口
	 */
	@android.webkit.JavascriptInterface
	public void onSuccess() {
		Log.i("zff", "WebAppJavaInterface--onSuccess");
		Intent intent = new Intent(mContext, OrderInfoActivity.class);
		mContext.startActivity(intent);
		// 打开订单页后关闭当前页面
		((Activity) mContext).finish();
	}
}
