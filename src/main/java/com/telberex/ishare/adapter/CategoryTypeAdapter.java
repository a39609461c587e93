/*
 * Lists category names, shows a marker image on the selected row, and sizes each row so that all
 * rows together fill a given height. setScreenListHeight must be called with the screen and
 * divider heights before rows are drawn. The public selectPosition picks which row shows the
 * marker, and a change shows on the next getView.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telberex.ishare.common.R;

import java.util.HashMap;
import java.util.List;

public class CategoryTypeAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<HashMap<String, String>> mDataList = null;
	/**
	 * Height left for rows after dividers, set by setScreenListHeight; it stays 0 until then,
	 * which makes each row 0 high.
	 */
	private int listViewHeight = 0;
	/**
	 * Index of the row that shows the marker; starts at the first row.
	 */
	public int selectPosition = 0;

	public CategoryTypeAdapter(Context context,
			List<HashMap<String, String>> hashMaps) {
		this.mContext = context;
		mDataList = hashMaps;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : (mDataList.isEmpty() ? 0 : mDataList
				.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed value 0 instead of a map when no list is set.
		return mDataList == null ? 0 : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.category_type_item, null);
		}
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.category_selected_item);
		if (selectPosition == position) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}

		TextView textView = (TextView) convertView
				.findViewById(R.id.category_type_name);
		ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
		// Integer division shares the height evenly, so 992 over 4 rows gives 248 each. The list
		// asks for rows only when getCount is above 0, so the size here is not zero.
		layoutParams.height = listViewHeight / mDataList.size();
		textView.setLayoutParams(layoutParams);
		textView.setText(mDataList.get(position).get("name"));
		return convertView;
	}

	public void setScreenListHeight(int screenHeight, int deviderHeight) {
		// Subtracts one divider per item: a 1000-pixel screen, 4 items and 2-pixel dividers give
		// 992. This needs the data list to be set.
		listViewHeight = screenHeight - mDataList.size() * deviderHeight;
	}
}
