/*
 * Shows phone-contact entries as rows with an avatar, a name and an action icon, where each entry
 * is a string map. setViews picks an action for each row: an add-friend icon when the entry has a
 * nickname and is_friend is "0", no icon for any other is_friend value, and an invitation icon
 * when the entry has no nickname. A tap goes through ContactsFriendClickListener to sendRequest,
 * which sends either a GET for the invitation text or a POST to add the friend.
 * ContactsFriendHandler keeps the response body and in onFinish passes it to
 * processGetTextContent, which opens the SMS composer, or to processAddContactFriend, which shows
 * the server's message in a toast.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.MyApplication;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 通讯录添加好友适配器
 */
public class ContactsFriendAdapter extends BaseAdapter {

	/**
	 * These request kinds are passed to ContactsFriendHandler so that onFinish knows which
	 * processing method gets the response body.
	 */
	private static final int GET_TEXT_CONTENT_REQUEST = 0;
	private static final int ADD_CONTACT_FRIEND_REQUEST = 1;

	private List<HashMap<String, String>> mListData = null;
	private LayoutInflater mInflater = null;
	/**
	 * Kept so processGetTextContent can start the SMS activity.
	 */
	private Context mContext = null;

	public ContactsFriendAdapter(Context context, List<HashMap<String, String>> listData) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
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
		ViewHolder vHolder = null;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.contacts_friend_item, null);
			vHolder.contactHeadIcon = (ImageView) convertView.findViewById(R.id.contacts_friend_head_icon);
			vHolder.contactFriendName = (TextView) convertView.findViewById(R.id.contacts_friend_name);
			vHolder.contactInviteIcon = (ImageView) convertView.findViewById(R.id.invite_contacts_friend_btn);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		setViews(vHolder, position);
		return convertView;
	}

	class ViewHolder {
		public ImageView contactHeadIcon;
		public TextView contactFriendName;
		public ImageView contactInviteIcon;
	}

	public void setViews(ViewHolder vHolder, int position) {
		// 有"avatar"时加载头像，否则显示默认头像
		if (mListData.get(position).containsKey("avatar")) {
			ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mListData.get(position).get("avatar")), vHolder.contactHeadIcon);
		} else {
			// Setting the default image also removes an avatar left over from a recycled row.
			vHolder.contactHeadIcon.setImageResource(R.drawable.user_photo_loading);
		}
		// 服务器端返回的数据中用户名的key为“nickname”，本地通讯录读出的是“name”
		if (mListData.get(position).containsKey("nickname")) {
			vHolder.contactFriendName.setText(mListData.get(position).get("nickname"));
			// 表示服务器端已经有该通信录好友的注册信息，但尚未添加为好友，根据情况显示加好友图标
			if (mListData.get(position).get("is_friend").equals("0")) {
				vHolder.contactInviteIcon.setImageResource(R.drawable.add_friend_btn_selector);
				vHolder.contactInviteIcon.setOnClickListener(new ContactsFriendClickListener(position, false));
			} else {
				// Both the image and the listener are cleared because a recycled row may still
				// hold another entry's add button and click action.
				vHolder.contactInviteIcon.setImageBitmap(null);
				vHolder.contactInviteIcon.setOnClickListener(null);
			}
		} else {
			vHolder.contactFriendName.setText(mListData.get(position).get("name"));
			vHolder.contactInviteIcon.setImageResource(R.drawable.invite_friend_btn_selector);
			// true marks the tap as an invitation, so sendRequest fetches the message text instead
			// of posting an add request.
			vHolder.contactInviteIcon.setOnClickListener(new ContactsFriendClickListener(position, true));
		}
	}

	class ContactsFriendClickListener implements View.OnClickListener {

		/**
		 * The position is captured at bind time, and each bind sets a new listener, so a tap acts
		 * on the entry the row shows now.
		 */
		private int mPosition;
		private boolean mIsInvite;

		public ContactsFriendClickListener(int position, boolean isInvite) {
			mPosition = position;
			mIsInvite = isInvite;
		}

		@Override
		public void onClick(View v) {
			sendRequest(mPosition, mIsInvite);
		}
	}

	/**
	 * One instance is made per request; type selects how the body is processed, and position picks
	 * the entry whose phone number receives the SMS.
	 */
	class ContactsFriendHandler extends AsyncHttpResponseHandler {

		private int position;
		private int type;
		private String content;

		public ContactsFriendHandler(int type, int position) {
			this.position = position;
			this.type = type;
			// Starts empty, so onFinish passes a non-null string even when the request fails and
			// onSuccess never runs.
			this.content = "";
		}

		/**
		 * In the async HTTP library, onFinish runs after onSuccess or onFailure, so content
		 * already holds the body here when the request succeeded.
		 */
		@Override
		public void onFinish() {

			if (type == GET_TEXT_CONTENT_REQUEST) {
				processGetTextContent(content, position);
			} else if (type == ADD_CONTACT_FRIEND_REQUEST) {
				processAddContactFriend(content);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// The application context is used, so showing the toast does not depend on an
			// activity.
			Toast.makeText(MyApplication.getContext(), "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The bytes are decoded with the platform default charset.
			content = new String(responseBody);
		}

	}

	public void sendRequest(int position, boolean isInvitation) {
		if (isInvitation) {
			String url = StringUtil.getUrlPath("json_navi/sms_invite_txt");
			ContactsFriendHandler handler = new ContactsFriendHandler(GET_TEXT_CONTENT_REQUEST, position);
			IShareClient.get(url, handler);
		} else {
			String url = StringUtil.getUrlPath("json_profile/update_address_list_submit");
			// Sends the tapped entry's username under the array-style key username[], as a
			// one-element list.
			RequestParams params = new RequestParams("username[]", mListData.get(position).get("username"));
			ContactsFriendHandler handler = new ContactsFriendHandler(ADD_CONTACT_FRIEND_REQUEST, position);
			IShareClient.post(url, params, handler);
		}

	}

	public void processGetTextContent(String result, int position) {
		// 根据手机号，调用系统的发短信界面
		HashMap<String, String> map = SaxJson.getMap4JsonObject(result);
		// Without a content key nothing happens and no SMS screen opens.
		if (map != null && map.containsKey("content")) {
			String smsContext = map.get("content");
			Uri uri = Uri.parse("smsto:" + mListData.get(position).get("phone"));
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			// The sms_body extra pre-fills the composer with the server's invitation text.
			it.putExtra("sms_body", smsContext);
			mContext.startActivity(it);
		}
	}

	public void processAddContactFriend(String result) {
		// 显示服务器返回的加好友结果信息
		HashMap<String, String> map = SaxJson.getMap4JsonObject(result);
		if (map != null) {
			Toast.makeText(MyApplication.getContext(), map.get("msg"), Toast.LENGTH_SHORT).show();
		}
	}
}
