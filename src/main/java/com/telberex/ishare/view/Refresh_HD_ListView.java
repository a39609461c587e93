package com.telberex.ishare.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 活动列表用的下拉刷新 ListView，与 RefreshListView 相同，回调接口名为 RefreshListViewListener1。
 * 头部保留，点击的行号从 1 开始。
 */
public class Refresh_HD_ListView extends RefreshListView {

	/** 刷新、加载更多回调 */
	public interface RefreshListViewListener1 extends RefreshListViewListener {
	}

	public Refresh_HD_ListView(Context context) {
		super(context);
	}

	public Refresh_HD_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
