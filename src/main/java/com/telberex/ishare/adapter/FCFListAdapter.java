/*
 * Holds person rows that start empty and only grow through addData. Each row is bound to a reused
 * view through a ViewHolder, so the views are looked up once per inflated row. Avatars load
 * through the shared ImageLoader with the head-image options, and callers read a clicked row's
 * fields from the map that getItem returns.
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
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 好友、关注、粉丝列表：每行显示头像 "avatar" 和昵称 "nickname"，getItem 返回该行的 HashMap
 */
public class FCFListAdapter extends BaseAdapter {

	private List<HashMap<String, String>> mListData = null;
	private LayoutInflater mInflater = null;

	public FCFListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mListData = new ArrayList<HashMap<String, String>>();
	}

	/**
	 * 追加一页数据
	 */
	public void addData(List<HashMap<String, String>> datas) {
		// Appends after the existing rows, e.g. two pages of 20 give 40 rows; notifyDataSetChanged
		// makes the list redraw.
		mListData.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.contacts_friend_item, null);
			holder.headIcon = (ImageView) convertView.findViewById(R.id.contacts_friend_head_icon);
			holder.nameTv = (TextView) convertView.findViewById(R.id.contacts_friend_name);
			// The shared contacts row has an invite button this list never uses, so it is hidden
			// once per inflated view.
			convertView.findViewById(R.id.invite_contacts_friend_btn).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both the avatar and the name are set on every bind, so a recycled row never keeps the
		// previous person's picture or name.
		ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mListData.get(position).get("avatar")),
				holder.headIcon, ImageOptionsHelper.mHeadImageOptions);
		holder.nameTv.setText(mListData.get(position).get("nickname"));
		return convertView;
	}

	/**
	 * Caches the two views of one row and is stored as that row's tag.
	 */
	class ViewHolder {
		public ImageView headIcon;
		public TextView nameTv;
	}
}
