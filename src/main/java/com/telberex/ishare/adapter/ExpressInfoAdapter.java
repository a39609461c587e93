/*
 * Lists shipment tracking steps as rows that show a content text and a time, with separator images
 * above and below each row. getView reuses rows through a ViewHolder tag. Before filling in the
 * text, it sets both separators visible, then hides the upper one on the first row and the lower
 * one on the last row, so the connecting line stops at both ends of the list.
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

/**
 * 订单查询快递物流信息适配器
 */
public class ExpressInfoAdapter extends BaseAdapter {

	private List<HashMap<String, String>> mList = null;
	private LayoutInflater mInflater = null;

	public ExpressInfoAdapter(Context context, List<HashMap<String, String>> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (mList == null || mList.isEmpty()) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.express_info_item, null);
			vHolder.singleExpressInfo = (TextView) convertView.findViewById(R.id.single_express_info);
			vHolder.singleExpressTime = (TextView) convertView.findViewById(R.id.single_express_time);
			vHolder.expressUpSeparateIcon = (ImageView) convertView.findViewById(R.id.express_up_separate_line);
			vHolder.expressDownSeparateIcon = (ImageView) convertView.findViewById(R.id.express_down_separate_line);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// 列表item上下间隔线的可见性
		vHolder.expressUpSeparateIcon.setVisibility(View.VISIBLE);
		vHolder.expressDownSeparateIcon.setVisibility(View.VISIBLE);
		if (position == 0) {
			vHolder.expressUpSeparateIcon.setVisibility(View.INVISIBLE);
		} else if (position == getCount() - 1) {
			vHolder.expressDownSeparateIcon.setVisibility(View.INVISIBLE);
		}

		vHolder.singleExpressInfo.setText(mList.get(position).get("content"));
		vHolder.singleExpressTime.setText(mList.get(position).get("time"));

		return convertView;
	}

	class ViewHolder {
		public TextView singleExpressInfo;
		public TextView singleExpressTime;
		public ImageView expressUpSeparateIcon;
		public ImageView expressDownSeparateIcon;
	}

}
