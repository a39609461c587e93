/*
 * Feeds a list view with message-center rows, each built from one string map in the supplied list.
 * getView reuses inflated rows through a ViewHolder kept in the view tag. It then picks the row's
 * text, optional thumbnail and read-state icon from the map's "type", "thumb" and "is_read"
 * entries. The list is held by reference, so later changes to it show once the adapter is told its
 * data changed.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class MessageCenterAdapter extends BaseAdapter{
	private List<HashMap<String, String>> mListData = null;
	private LayoutInflater mInflater = null;
	private Context mContext = null;

	public MessageCenterAdapter(Context context,List<HashMap<String, String>> list){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListData = list;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		if(mListData == null || mListData.isEmpty()){
			return 0;
		}
		return mListData.size();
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
		ViewHolder holder;
		// A row is inflated once and its child views are cached in the tag; recycled rows skip the
		// lookups.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.notify_center_item, null);
			holder.notifyInfo = (TextView) convertView.findViewById(R.id.notify_info);
			holder.notifyGoodsIcon = (ImageView) convertView.findViewById(R.id.notify_goods_icon);
			holder.notifyLeftIcon = (ImageView) convertView.findViewById(R.id.notify_center_item_icon);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Friend and concern rows show the nickname followed by a fixed string resource, and any
		// other type shows the raw "message" value. Every map must hold "type", or equals throws
		// on null.
		if(mListData.get(position).get("type").equals("friend")){
			holder.notifyInfo.setText(mListData.get(position).get("nickname") + mContext.getString(R.string.add_friend_msg));
		}else if(mListData.get(position).get("type").equals("concern")){
			holder.notifyInfo.setText(mListData.get(position).get("nickname") + mContext.getString(R.string.add_concern_msg));
		}else{
			holder.notifyInfo.setText(mListData.get(position).get("message"));
		}
		
		// The thumbnail shows only when the key exists and its value is not the literal text
		// "null". The placeholder is set first, so a recycled row doesn't show the previous row's
		// picture while loading.
		if(mListData.get(position).containsKey("thumb") && !mListData.get(position).get("thumb").equals("null")){
			holder.notifyGoodsIcon.setVisibility(View.VISIBLE);
			holder.notifyGoodsIcon.setImageResource(R.drawable.goods_loading);
			ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mListData.get(position).get("thumb")), holder.notifyGoodsIcon);
		}else{
			holder.notifyGoodsIcon.setVisibility(View.GONE);
		}
		
		// Only the exact value "0" counts as unread; any other value gets the read icon.
		if(mListData.get(position).get("is_read").equals("0")){
			holder.notifyLeftIcon.setImageResource(R.drawable.notify_center_unread_icon);
		}else{
			holder.notifyLeftIcon.setImageResource(R.drawable.notify_center_read_icon);
		}	
		
		return convertView;
	}

	class ViewHolder{	
		public TextView notifyInfo;
		public ImageView notifyGoodsIcon;
		public ImageView notifyLeftIcon;
	}
}
