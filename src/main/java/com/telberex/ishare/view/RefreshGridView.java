package com.telberex.ishare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 可下拉刷新、滑到底部加载更多的 GridView。GridView 不能加头部和底部，所以没有提示视图，
 * 行号从 0 开始。
 */
public class RefreshGridView extends GridView {

	/** 刷新、加载更多回调 */
	public interface RefreshListViewListener extends RefreshListView.RefreshListViewListener {
	}

	private final PullRefreshHelper mHelper;

	public RefreshGridView(Context context) {
		this(context, null);
	}

	public RefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHelper = new PullRefreshHelper(context);
		setOnScrollListener(mHelper);
	}

	public void setRefreshListViewListener(RefreshListViewListener listener) {
		mHelper.mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mHelper.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mHelper.setPullLoadEnable(enable);
	}

	public void startLoadMore() {
		mHelper.startLoadMore();
	}

	public void stopRefresh() {
		mHelper.stopRefresh();
	}

	public void stopLoadMore() {
		mHelper.stopLoadMore();
	}

	/** 不再下拉刷新 */
	public void removeHeaderView() {
		mHelper.setPullRefreshEnable(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 按下可能落在子视图上，也要记下位置
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mHelper.onTouchEvent(ev, false);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHelper.onTouchEvent(ev, PullRefreshHelper.atTop(this))) {
			// 下拉时不让列表滚动或点击
			super.onTouchEvent(PullRefreshHelper.cancel(ev));
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
