/*
 * Base response handler that can show a loading dialog while a request runs and reports failures
 * with a toast. A subclass calls showHttpLoadDialog with a context before the request starts;
 * onStart then creates and shows the dialog, and onFinish, onFailure or hideHttpLoadDialog
 * dismisses it.
 */
package com.telberex.ishare.network;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.SystemUtil;

import org.apache.http.Header;

public abstract class BaseHttpResponseHandler extends AsyncHttpResponseHandler {
	private Dialog dialog;
	private Context mContext;
	
	/** 
	 * @Title: showHttpLoadDialog 
	 * @Description: 显示网络请求加载框
	 * @returnType: void
	 * @param context
	 */
	protected void showHttpLoadDialog(Context context) {
		// Only stores the context, because the dialog is built in onStart, so this has to be
		// called before the request begins.
		mContext = context;
	}
	
	protected void hideHttpLoadDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		mContext = null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (mContext != null) {
			dialog = SystemUtil.createLoadingDialog(mContext, "正在努力加载");
			dialog.show();
		}
	}

	@Override
	public void onFinish() {
		if (mContext != null) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		ShowUtil.shortShow("服务器连接失败（"+statusCode+"），请稍后再试");
		Log.i("zff", "onFailure:"+error);
		if (mContext != null) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

}
