package com.telberex.ishare.util;

import java.io.File;
import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telberex.ishare.model.MyApplication;
import com.telberex.ishare.service.UploadService;

/**
 * 系统相关工具：输入法、屏幕、网络、加载框、文件删除、上传状态。
 */
public class SystemUtil {

	/** 收起 view 所在窗口的软键盘 */
	public static void hideInputMethod(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 收起当前 Activity 的软键盘 */
	public static void hideInputMethod(Activity activity) {
		View focus = activity.getCurrentFocus();
		hideInputMethod(focus != null ? focus : activity.getWindow().getDecorView());
	}

	/** 禁止弹出软键盘，但仍可点击、获得焦点 */
	public static void banInputMethod(EditText editText) {
		editText.setShowSoftInputOnFocus(false);
		hideInputMethod(editText);
	}

	/** 屏幕宽度(像素) */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 是否有可用网络 */
	public static boolean isNetworkAvalible() {
		Context context = MyApplication.getContext();
		if (context == null) {
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 带转圈和文字的加载框，由调用者 show/dismiss */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = BitmapUtil.dip2px(context, 16);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(msg);
		layout.addView(text);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(layout);
		return dialog;
	}

	/** 让嵌在列表/ScrollView 里的 GridView 按全部内容的高度显示 */
	public static void setGridViewHeight(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		if (gridView.getNumColumns() <= 0) {
			// 未测量过的GridView列数未定：先按屏幕宽度测量一次
			gridView.measure(View.MeasureSpec.makeMeasureSpec(getScreenWidth(gridView.getContext()), View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		}
		int columns = Math.max(1, gridView.getNumColumns());
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i += columns) {
			View item = adapter.getView(i, null, gridView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight() + (i > 0 ? gridView.getVerticalSpacing() : 0);
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		params.height = height + gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}

	/** 删除文件或整个目录 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * 上传标志还在时判断能否开始新的分享：上传已到 100% 或 UploadService 已不在运行(上传不再进行)
	 * 时返回 true，调用者随后停止旧上传并清除标志；仍在上传时返回 false。
	 */
	public static boolean canUploadVideoReference(Context context) {
		if (ReceiverConstants.percent >= 100) {
			return true;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (UploadService.class.getName().equals(info.service.getClassName()) && info.started) {
					return false;
				}
			}
		}
		return true;
	}
}
