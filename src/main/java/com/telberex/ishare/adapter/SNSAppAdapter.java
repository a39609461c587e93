/*
 * Lists share targets built once at construction by loadData, which adds a single entry. Each row
 * shows an icon whose drawable id is stored as a decimal string under "icon", and a label stored
 * under "app_name".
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SNSAppAdapter extends BaseAdapter {
	
	private List<HashMap<String, String>> mListData = null;
	private LayoutInflater mInflater = null;
	
	public SNSAppAdapter(Context context){
		// loadData runs before the inflater is set; it needs the context only to read the label
		// string.
		loadData(context);
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return ((mListData == null) || mListData.isEmpty()) ? 0 : mListData.size();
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sns_friend_item, null);
			holder = new ViewHolder();
			holder.SNSIcon = (ImageView) convertView.findViewById(R.id.sns_app_icon);
			holder.SNSName = (TextView) convertView.findViewById(R.id.sns_app_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The icon id was stored as text, so parseInt turns it back into the resource id that
		// setImageResource expects.
		holder.SNSIcon.setImageResource(Integer.parseInt(mListData.get(position).get("icon")));
		holder.SNSName.setText(mListData.get(position).get("app_name"));
		return convertView;
	}
	class ViewHolder {
		public ImageView SNSIcon;
		public TextView SNSName;
	}
	
	/**
	 * Builds a new list on every call, so calling it again resets the adapter to the single entry.
	 */
	public void loadData(Context context) {
		mListData = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("icon", String.valueOf(R.drawable.sns_weixin));
		map.put("app_name", context.getString(R.string.weixin));
		mListData.add(map);
	}

}
