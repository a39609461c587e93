/*
 * Adds pull-to-refresh and load-more to the multi-column list by delegating to a
 * PullRefreshHelper, whose header and footer views are added to the list in the constructor. Touch
 * events go to the helper first; when it takes a move, the list is handed the event from
 * PullRefreshHelper.cancel instead. Downward scrolls that reach the end tell the helper to load
 * more, and the listener, enable switches and stop calls are forwarded to it.
 */
package com.telberex.ishare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huewu.pla.lib.MultiColumnListView;

/**
 * 两列瀑布流，可下拉刷新、滑到底部加载更多。下拉头部占第 0 个位置，图片从 1 开始。
 */
public class WaterFallView extends MultiColumnListView {

	/** 刷新、加载更多回调 */
	public interface RefreshListViewListener extends RefreshListView.RefreshListViewListener {
	}

	private final PullRefreshHelper mHelper;

	public WaterFallView(Context context) {
		this(context, null);
	}

	public WaterFallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHelper = new PullRefreshHelper(context);
		addHeaderView(mHelper.mHeader);
		addFooterView(mHelper.mFooter);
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

	/** 显示正在刷新(不回调，由调用者自己加载) */
	public void refresh() {
		mHelper.refresh();
		scrollTo(0, 0);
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
		// The helper may start a pull only while the list is at the top; when it takes the event,
		// the list gets the cancelled form and the event counts as handled.
		if (mHelper.onTouchEvent(ev, getScrollY() == 0)) {
			super.onTouchEvent(PullRefreshHelper.cancel(ev));
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only a downward scroll (t grows) whose bottom edge reaches the first child's bottom
		// triggers load-more.
		if (t > oldt && t + getHeight() >= getChildAt(0).getHeight()) {
			mHelper.onScrolledToEnd();
		}
	}
}
