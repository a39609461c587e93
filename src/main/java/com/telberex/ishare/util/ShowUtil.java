package com.telberex.ishare.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telberex.ishare.model.MyApplication;

/**
 * 提示工具：Toast 用应用的 Context 显示；进度框只有一个，可随时关闭。
 */
public class ShowUtil {

	private static ProgressDialog mProgressDialog;	// 当前显示的进度框

	/** 短提示，text 为 null 时不显示 */
	public static void shortShow(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	/** 长提示 */
	public static void longShow(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	/** 显示 text，duration 毫秒后取消 */
	public static void showsSpecialToast(String text, int duration) {
		final Toast toast = show(text, Toast.LENGTH_SHORT);
		if (toast != null) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					toast.cancel();
				}
			}, duration);
		}
	}

	/** 显示进度框(先关掉上一个)；context 为 null 时不显示 */
	public static void progressShow(Context context, String title, String msg) {
		progressDismiss();
		if (context == null) {
			return;
		}
		mProgressDialog = ProgressDialog.show(context, title, msg, true, true);
	}

	/** 关闭进度框，没有显示时什么都不做 */
	public static void progressDismiss() {
		if (mProgressDialog != null) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				// 所属的 Activity 已经销毁
			}
			mProgressDialog = null;
		}
	}

	private static Toast show(String text, int length) {
		Context context = MyApplication.getContext();
		if (text == null || context == null) {
			return null;
		}
		Toast toast = Toast.makeText(context, text, length);
		toast.show();
		return toast;
	}
}
