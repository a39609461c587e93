/*
 * Shows user search results, each row with an avatar built from "avatar" into a picture URL, a
 * nickname and an add button. addSearchResult replaces the rows and addLoadMore appends them, and
 * both redraw. Tapping a row's button sends a GET to the friend-add endpoint for that row's
 * "username" and shows the server's "msg".
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class SearchFriendAdapter extends BaseAdapter {
	private List<HashMap<String, String>> mListData = null;
	private LayoutInflater mInflater = null;
	
	public SearchFriendAdapter(Context context){
		mInflater = LayoutInflater.from(context);
		mListData = new ArrayList<HashMap<String, String>>();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.contacts_friend_item, null);
			holder.contactHeadIcon = (ImageView) convertView.findViewById(R.id.contacts_friend_head_icon);
			holder.contactFriendName = (TextView) convertView.findViewById(R.id.contacts_friend_name);
			holder.contactInviteIcon = (ImageView) convertView.findViewById(R.id.invite_contacts_friend_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setViews(holder,position);
		return convertView;
	}
	
	public void setViews(ViewHolder holder, int position){
		// The placeholder goes in first, so a recycled row does not keep the previous user's
		// avatar while the new one loads.
		holder.contactHeadIcon.setImageResource(R.drawable.user_photo_loading);
		ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mListData.get(position).get("avatar")), holder.contactHeadIcon);
		holder.contactFriendName.setText(mListData.get(position).get("nickname"));
		holder.contactInviteIcon.setImageResource(R.drawable.add_friend_btn_selector);
		// A fresh listener per bind replaces the one a recycled view carried, so the click always
		// matches the row now shown.
		holder.contactInviteIcon.setOnClickListener(new OnFriendClickListener(position));
	}
	
	public void sendRequest(int position) {
		// The row's "username" is passed to StringUtil.getUrlPath together with the endpoint to
		// build the request URL.
		String url = StringUtil.getUrlPath("json_friend/add", mListData.get(position).get("username"));
		IShareClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				HashMap<String, String> map = SaxJson.getMap4JsonObject(new String(responseBody));
				// The message is shown only when the reply carries "msg"; any other reply, and a
				// failed request, show nothing.
				if(map!=null&&map.containsKey("msg")){
					ShowUtil.shortShow(map.get("msg"));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				
			}
		});
	}	

	/**
	 * Fixes the row position at bind time so the click adds that row's user.
	 */
	class OnFriendClickListener implements View.OnClickListener {
		private int mPosition;

		public OnFriendClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			sendRequest(mPosition);
		}
	}
	/**
	 * Clears first, so a new search replaces the old results, whereas addLoadMore keeps the
	 * existing rows and appends.
	 */
	public void addSearchResult(List<HashMap<String, String>> result){
		mListData.clear();
		mListData.addAll(result);
		notifyDataSetChanged();
	}
	public void addLoadMore(List<HashMap<String, String>> result){
		mListData.addAll(result);
		notifyDataSetChanged();
	}

	class ViewHolder {
		public ImageView contactHeadIcon;
		public TextView contactFriendName;
		public ImageView contactInviteIcon;
	}
}
