/*
 * Draws a single-choice list of strings and keeps the selection itself in mCurrentPosition. A row
 * click moves the check, redraws, and tells the handler which list changed by sending mType as the
 * message's what. The owner sets the handler and reads the choice back through getCurrentPosition.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * 筛选界面的价格/品牌列表：选中的一行打勾；点一行就记下位置，并把 type 作为消息发给 Handler
 */
public class FilterProductAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<String> mListData = null;		// 各行文字
	private int mType = 0;						// 列表类型，点选后作为消息发出
	private int mCurrentPosition = 0;			// 当前选中的行
	private Handler mHandler = null;

	public FilterProductAdapter(Context context, List<String> data, int type, int selectedPos) {
		mContext = context;
		mListData = data;
		mType = type;
		mCurrentPosition = selectedPos;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The black text colour is set once, when the row is inflated; recycled rows keep it.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
			((CheckedTextView) convertView).setTextColor(Color.BLACK);
		}
		CheckedTextView item = (CheckedTextView) convertView;
		item.setText(mListData.get(position));
		// The check state is recomputed on every bind, so a recycled row never shows a stale
		// check.
		item.setChecked(position == mCurrentPosition);
		// A new listener on each bind captures this row's position, so a recycled view reports the
		// row it now shows.
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentPosition = position;
				notifyDataSetChanged();
				// Without a handler, a click still moves the check, but no one is told.
				if (mHandler != null) {
					mHandler.sendEmptyMessage(mType);
				}
			}
		});
		return convertView;
	}
}
