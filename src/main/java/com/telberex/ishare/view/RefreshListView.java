package com.telberex.ishare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的 ListView。内置头部占第 0 行(removeHeaderView() 去掉后行号从 0 开始)，
 * 底部在允许加载更多时显示，滑到底部或点击底部时加载。
 */
public class RefreshListView extends ListView {

	/** 刷新、加载更多回调 */
	public interface RefreshListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final PullRefreshHelper mHelper;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHelper = new PullRefreshHelper(context);
		addHeaderView(mHelper.mHeader, null, false);
		addFooterView(mHelper.mFooter, null, false);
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

	/** 去掉内置的下拉头部，之后行号从 0 开始 */
	public void removeHeaderView() {
		mHelper.setPullRefreshEnable(false);
		removeHeaderView(mHelper.mHeader);
	}

	/** 去掉内置的加载更多底部 */
	public void removeFooterView() {
		mHelper.setPullLoadEnable(false);
		removeFooterView(mHelper.mFooter);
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
