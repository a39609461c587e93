/*
 * Adapts a list of ConsultInfo records to ListView rows, each showing the asker's name, date and
 * question, plus an optional reply block. getView inflates consult_list_item only when no row is
 * offered for recycling, caches the row's child views in a ViewHolder stored as the view's tag,
 * and reuses that holder for recycled rows. setViews then writes the item at the given position
 * into the holder. The list is kept by reference, so a caller that changes it must call
 * notifyDataSetChanged itself.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telberex.ishare.common.R;
import com.telberex.ishare.model.ConsultInfo;

import java.util.List;

/**
 * 所有咨询列表，用于显示已经提交的咨询，包括己方和厂家回复
 */
public class ConsultListAdapter extends BaseAdapter {
	
	private List<ConsultInfo> mListData = null;
	private LayoutInflater mInflater = null;

	public ConsultListAdapter(Context context, List<ConsultInfo> listData) {
		mListData = listData;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView draws no rows instead of failing.
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (convertView == null) {
			vHolder = new ViewHolder();
			// Inflating with a null root ignores the layout params of the item's root element.
			convertView = mInflater.inflate(R.layout.consult_list_item, null);
			vHolder.mUserNameTv = (TextView) convertView.findViewById(R.id.consumer_name);
			vHolder.mAddDateTv = (TextView) convertView.findViewById(R.id.consumer_time);
			vHolder.mContentTv = (TextView) convertView.findViewById(R.id.consumer_content);
			vHolder.mReplyNameTv = (TextView) convertView.findViewById(R.id.service_name);
			vHolder.mReplyDate = (TextView) convertView.findViewById(R.id.service_time);
			vHolder.mReplyContent = (TextView) convertView.findViewById(R.id.service_content);
			vHolder.mServiceLayout = (ViewGroup) convertView.findViewById(R.id.service_layout);
			// Storing the holder as the tag lets later recycles of this row skip every
			// findViewById lookup.
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		setViews(vHolder, position);
		return convertView;
	}
	
	/**
	 * One holder exists per inflated row and stays attached to it through the view tag for as long
	 * as the row is recycled.
	 */
	class ViewHolder {
		public TextView mUserNameTv; 
		public TextView mAddDateTv;
		public TextView mContentTv;
		public TextView mReplyNameTv;
		public TextView mReplyDate;
		public TextView mReplyContent;
		public ViewGroup mServiceLayout;
	}
	
	/**
	 * Called by getView for every row it shows, including recycled ones, so every field that
	 * varies must be written here or the row keeps the previous item's values.
	 */
	public void setViews(ViewHolder vHolder, int position) {
		
		vHolder.mUserNameTv.setText(mListData.get(position).getUserName());
		vHolder.mAddDateTv.setText(mListData.get(position).getAddDate());
		vHolder.mContentTv.setText(mListData.get(position).getContent());
		
		// The reply block is hidden when there is no reply (SaxJson reads JSON null as "").
		// Otherwise it is set visible again, because a recycled row may have been hidden earlier.
		if(mListData.get(position).getReplyContent().equals("")) {
			vHolder.mServiceLayout.setVisibility(View.GONE);
		} else {
			vHolder.mServiceLayout.setVisibility(View.VISIBLE);
			vHolder.mReplyNameTv.setText(mListData.get(position).getReplyName());
			vHolder.mReplyDate.setText(mListData.get(position).getReplyDate());
			vHolder.mReplyContent.setText(mListData.get(position).getReplyContent());
		}
	}
}
