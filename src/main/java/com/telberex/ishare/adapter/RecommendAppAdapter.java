/*
 * Fills the platform's two-line list row with each map's "name" and "intro"; a null list yields no
 * rows.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * “更多”里的推荐应用：每行显示 "name" 和下面一行 "intro"
 */
public class RecommendAppAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<HashMap<String, String>> mListData = null;

	public RecommendAppAdapter(Context context, List<HashMap<String, String>> listData) {
		mContext = context;
		mListData = listData;
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the row's XML sizing and lets
			// the list add the row itself.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mListData.get(position).get("name"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(mListData.get(position).get("intro"));
		return convertView;
	}
}
