/*
 * Shows a supplied list of friends, each row with an avatar from "headurl", a name from "name" and
 * an invite button. Tapping the button posts that friend's name to the invite endpoint and shows a
 * short message for success or failure. sendRequest can also send every name at once when isAll is
 * true.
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
import com.loopj.android.http.RequestParams;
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

public class SNSFriendAdapter extends BaseAdapter {
	private List<HashMap<String, String>> mListData = null;
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	
	/**
	 * Keeps the caller's list object; getCount treats a null list as zero rows.
	 */
	public SNSFriendAdapter(Context context,List<HashMap<String, String>> list){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListData = list;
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
		ViewHolder holder = null;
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
		// The loading placeholder is set first, so a recycled row does not show the previous
		// friend's avatar while the new one loads.
		holder.contactHeadIcon.setImageResource(R.drawable.user_photo_loading);
		ImageLoader.getInstance().displayImage(mListData.get(position).get("headurl"), holder.contactHeadIcon);
		holder.contactFriendName.setText(mListData.get(position).get("name"));
		holder.contactInviteIcon.setImageResource(R.drawable.invite_friend_btn_selector);
		// A fresh listener per bind carries this row's position and replaces whatever listener the
		// recycled view had.
		holder.contactInviteIcon.setOnClickListener(new OnFriendClickListener(position));
	}
	
	 /**
	  * With isAll false, position selects one name; with isAll true, position is ignored and every
	  * name is sent in list order. Example: three friends and isAll true give name[] = [n0, n1,
	  * n2].
	  */
	 public void sendRequest(int position, boolean isAll) {
		List<String> params = new ArrayList<String>();
		String url = StringUtil.getUrlPath("json_api/sina_invite_friens_android");
		if (!isAll) {
			params.add(mListData.get(position).get("name"));
		} else {
			for (int i = 0; i < mListData.size(); i++) {
				params.add(mListData.get(i).get("name"));
			}
		}
		RequestParams params2 = new RequestParams();
		// The cast holds because params was created as an ArrayList above.
		params2.put("name[]",(ArrayList<String>)params);
		IShareClient.post(url, params2,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				HashMap<String, String> map = SaxJson.getMap4JsonObject(new String(responseBody));
				// Only an "error" key in the parsed reply shows the failure message; any other
				// reply, including one that parses to null, shows the success message.
				if(map!=null&&map.containsKey("error")){
					ShowUtil.shortShow(mContext.getString(R.string.invite_fail));
				}else{
					ShowUtil.shortShow(mContext.getString(R.string.invite_success));
				}
			}
			
			// A failed request shows nothing to the user.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}	

	 /**
	  * Fixes the row position at bind time so the click invites that row's friend.
	  */
	 class OnFriendClickListener implements View.OnClickListener {
		private int mPosition;

		public OnFriendClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			sendRequest(mPosition, false);
		}
	}

	 class ViewHolder {
		public ImageView contactHeadIcon;
		public TextView contactFriendName;
		public ImageView contactInviteIcon;
	}
}
