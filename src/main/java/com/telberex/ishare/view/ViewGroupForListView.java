/*
 * Lays out every row of a ListAdapter as a child of a vertical LinearLayout, with no scrolling or
 * view recycling. setAdapter moves the data-set observer onto the new adapter and rebuilds, the
 * observer rebuilds on each data change, and bindRows gives each row a click handler that reports
 * its position and the adapter. getViewHeight measures the children so a host can size this view
 * inside a scroll container.
 */
package com.telberex.ishare.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 不滚动的"列表"：setAdapter 时立即把每一行加成子视图(竖直排列)，数据变化时重建；
 * 可放在 ScrollView 里，getViewHeight() 返回所有行的总高度。
 */
public class ViewGroupForListView extends LinearLayout {

	/** 行点击回调，adapter 用来区分是哪个列表 */
	public interface OnItemClickListener {
		void onItemClick(int position, ListAdapter adapter);
	}

	private ListAdapter mAdapter;
	private OnItemClickListener mOnItemClickListener;
	/**
	 * Kept as one instance so that the same object can later be unregistered from the previous
	 * adapter.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindRows();
		}
	};

	public ViewGroupForListView(Context context) {
		this(context, null);
	}

	public ViewGroupForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering first stops the old adapter's changes from rebuilding the new adapter's
		// rows.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		bindRows();
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	private void bindRows() {
		removeAllViews();
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			final int position = i;
			// No convertView is passed, so every rebuild creates fresh row views from the adapter.
			View row = mAdapter.getView(i, null, this);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						// mAdapter is read at click time; every setAdapter rebuilds the rows, so
						// it is the adapter those rows came from.
						mOnItemClickListener.onItemClick(position, mAdapter);
					}
				}
			});
			addView(row);
		}
	}

	/** 所有行按当前宽度(未布局时按屏幕宽度)测得的总高度 */
	public int getViewHeight() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			// Each row is measured at exact width and unbounded height, giving its natural height;
			// rows of 80 and 120 px sum to 200.
			row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height += row.getMeasuredHeight();
		}
		return height;
	}
}
