/*
 * Unlike the library's list, which builds only the rows on screen and recycles the rest, this stub
 * creates, measures and keeps attached every item view, so each adapter item holds one live view.
 */
package com.huewu.pla.lib;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.huewu.pla.lib.internal.PLA_AdapterView;

/**
 * Small working replacement for PinterestLikeAdapterView's MultiColumnListView (no registry
 * serves the library): a vertical scroll view holding header views, two columns of adapter
 * views (each new item goes to the shorter column) and footer views. Item views are rebuilt,
 * reusing the previous view of the same position, whenever the adapter's data changes.
 * getAdapter() returns a wrapper whose positions count the header views first.
 */
public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {

	/**
	 * The column count is fixed at two here, while the library reads it from a layout attribute.
	 */
	private static final int COLUMNS = 2;
	private final LinearLayout mHeaders, mFooters;
	private final LinearLayout[] mColumns = new LinearLayout[COLUMNS];
	private final List<View> mItemViews = new ArrayList<View>();
	private ListAdapter mAdapter;
	private final HeaderAdapter mWrapper = new HeaderAdapter();
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutItems();
		}

		@Override
		public void onInvalidated() {
			layoutItems();
		}
	};

	public MultiColumnListView(Context context) {
		this(context, null);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		mHeaders = vertical(content);
		LinearLayout row = new LinearLayout(context);
		content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		for (int i = 0; i < COLUMNS; i++) {
			mColumns[i] = new LinearLayout(context);
			mColumns[i].setOrientation(LinearLayout.VERTICAL);
			row.addView(mColumns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		mFooters = vertical(content);
		addView(content);
	}

	private static LinearLayout vertical(LinearLayout parent) {
		LinearLayout layout = new LinearLayout(parent.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		parent.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	public void addHeaderView(View view) {
		mHeaders.addView(view);
	}

	public void addFooterView(View view) {
		mFooters.addView(view);
	}

	public boolean removeHeaderView(View view) {
		int count = mHeaders.getChildCount();
		mHeaders.removeView(view);
		return count != mHeaders.getChildCount();
	}

	public boolean removeFooterView(View view) {
		int count = mFooters.getChildCount();
		mFooters.removeView(view);
		return count != mFooters.getChildCount();
	}

	public int getHeaderViewsCount() {
		return mHeaders.getChildCount();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter == null ? null : mWrapper;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mItemViews.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		layoutItems();
	}

	/** Puts every item view into the shorter column, measured at the column width. */
	private void layoutItems() {
		int[] heights = new int[COLUMNS];
		for (LinearLayout column : mColumns) {
			column.removeAllViews();
		}
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int width = (getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels) / COLUMNS;
		for (int i = 0; i < count; i++) {
			int c = heights[0] <= heights[1] ? 0 : 1;
			View view = mAdapter.getView(i, i < mItemViews.size() ? mItemViews.get(i) : null, mColumns[c]);
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			if (i < mItemViews.size()) {
				mItemViews.set(i, view);
			} else {
				mItemViews.add(view);
			}
			final int position = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position + getHeaderViewsCount(), mAdapter.getItemId(position));
				}
			});
			mColumns[c].addView(view);
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heights[c] += view.getMeasuredHeight();
		}
		while (mItemViews.size() > count) {
			mItemViews.remove(mItemViews.size() - 1);
		}
	}

	/** The adapter seen by click listeners: header views come first (their items are null). */
	private class HeaderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return getHeaderViewsCount() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int p = position - getHeaderViewsCount();
			return p < 0 ? null : mAdapter.getItem(p);
		}

		@Override
		public long getItemId(int position) {
			int p = position - getHeaderViewsCount();
			return p < 0 ? -1 : mAdapter.getItemId(p);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int p = position - getHeaderViewsCount();
			return p < 0 ? mHeaders.getChildAt(position) : mAdapter.getView(p, convertView, parent);
		}
	}
}
