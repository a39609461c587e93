/*
 * Lists plain strings in a row layout borrowed from the history screen. Each bind sets only the
 * text, and a null list shows as empty.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telberex.ishare.common.R;

import java.util.List;

/**
 * 预计获得的 i 点：每行一条文字，用 i 点历史的行布局，只显示增加图例和文字
 */
public class ExpectIPointAdapter extends BaseAdapter {

	private List<String> mListData = null;
	private LayoutInflater mInflater = null;

	public ExpectIPointAdapter(Context context, List<String> listData) {
		mInflater = LayoutInflater.from(context);
		mListData = listData;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list shows nothing instead of failing.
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
		// The unused parts are hidden once, when a row is first inflated. A recycled row keeps
		// them hidden because nothing here shows them again, so only the text is set on each
		// reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.i_point_history_item, null);
			convertView.findViewById(R.id.i_point_history_reduce_view).setVisibility(View.GONE);
			convertView.findViewById(R.id.i_point_goods_icon).setVisibility(View.GONE);
			convertView.findViewById(R.id.i_point_num).setVisibility(View.GONE);
			convertView.findViewById(R.id.i_point_time).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.i_point_info)).setText(mListData.get(position));
		return convertView;
	}
}
