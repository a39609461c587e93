/*
 * Receives callbacks from the push SDK: bind and unbind results, pass-through messages, tag
 * operations and notification clicks. On bind, the user id is kept in a static field and reported
 * to the app server, and a bind flag is stored through PushUtil; a successful unbind clears that
 * flag. When a notification is clicked, its custom JSON is read for id, title and type, and
 * updateContent either starts the matching activity or posts a new system notification. The
 * message and tag callbacks only log what they receive.
 */
package com.telberex.ishare.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.Activity.LoginActivity;
import com.telberex.ishare.Activity.MainActivity;
import com.telberex.ishare.Activity.NotifyCenterActivity;
import com.telberex.ishare.Activity.SingleGoodsActivity;
import com.telberex.ishare.Activity.SingleGoodsVideoActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.PushUtil;
import com.telberex.ishare.util.StringUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。 onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = PushMessageReceiver.class
			.getSimpleName();

	/**
	 * Static, so the last bound user id stays readable by other classes after this receiver
	 * instance is gone; it is null until onBind runs.
	 */
	public static String UserId;
	/**
	 * Assigned only in onBind; the other callbacks use the context passed to them.
	 */
	Context mContext;
	
	/**
	 * Id for notifications posted by the fallback branch of updateContent; it is incremented after
	 * each post so new notifications do not replace earlier ones, and being static it carries over
	 * between receiver instances in the same process.
	 */
	private static int messagenotificationid = 1;
	/**
	 * 绑定请求的结果通过onBind返回，获取到的user id会上报到应用server。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		// Saved whatever errorCode is, before the success check below.
		UserId = userId;
		this.mContext = context;
		Log.i("zff", "userId:" + userId);
		Log.i("zff", "channelId:" + channelId);
		Log.i("zff", "onBind:" + responseString);
		// The URL is built unconditionally but is sent only when userId is non-empty.
		String pushUrl = StringUtil.getUrlPath("baidu_push/bind_uid", userId);
		//绑定
		if (userId != null && !userId.equals("")) {
			// Both handlers are empty, so the outcome of this report is neither retried nor shown,
			// and it has no effect on the bind flag set below.
			IShareClient.get(pushUrl, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
		}

		// 绑定成功，设置已绑定flag
		if (errorCode == 0) {
			// The flag depends on errorCode alone; the asynchronous server report above may still
			// be in flight.
			PushUtil.setBind(context, true);
		}
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		Log.d(TAG, messageString);
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		Log.i("zff", "onNotificationClicked:" + notifyString);
		if (customContentString != null & customContentString != "") {
			// All three values stay null if the JSON fails to parse or lacks the key; a parse
			// error is only logged, and the checks below then skip updateContent.
			JSONObject customJson = null;
			String goods_id = null;
			String my_title = null;
			String type = null;
			try {
				// Example: {"id":"42","type":"1"} gives goods_id "42", type "1" and my_title null,
				// and updateContent opens SingleGoodsActivity with bp_id "42".
				customJson = new JSONObject(customContentString);
				if (customJson.has("id")) {
					goods_id = customJson.getString("id");
				}
				if (customJson.has("title")) {
					my_title = customJson.getString("title");
				}
				if (customJson.has("type")) {
					type = customJson.getString("type");
				}
			} catch (JSONException e) {
				Log.d(TAG, "parse message as json exception " + e);
			}
			// Both id and type must be non-empty, so even type "0" (home page) needs an id before
			// any page opens.
			if (goods_id != null && !"".equals(goods_id)) {
				if (type != null && !"".equals(type)) {
					updateContent(context, description, goods_id, my_title, type);
				}
			}
		}
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		Log.d(TAG, responseString);
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示解绑定成功
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		Log.d(TAG, responseString);

		if (errorCode == 0) {
			// A successful stopWork clears the bind flag stored in onBind; a nonzero errorCode
			// leaves the flag as it was.
			PushUtil.setBind(context, false);
		}
	}
	
	/**
	 * 根据推送类型打开对应页面或显示通知
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 */
	private void updateContent(Context context, String message, String id, String title, String typeId) {
		// One Intent serves every branch; only the extras and the target class change.
		Intent notifyIntent = new Intent();
		// typeId picks the action: "2" video item, "1" single item, "0" home, "3" notification
		// center, and any other value posts a notification.
		if ("2".equals(typeId)) {// 视频
			notifyIntent.putExtra("id", id);
			// The video screen gets the id under the "id" key, while the single-item branch below
			// passes it as "bp_id".
			notifyIntent.putExtra("tag", "2");
			notifyIntent.putExtra("fragmentType", "activity");
			notifyIntent.setClass(context.getApplicationContext(), SingleGoodsVideoActivity.class);
			// NEW_TASK is needed because a receiver's context is not an activity and cannot start
			// one into an existing task.
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notifyIntent);
		} else if ("1".equals(typeId)) {// 点聚单品
			notifyIntent.putExtra("bp_id", id);
			notifyIntent.putExtra("tag", "1");
			notifyIntent.setClass(context.getApplicationContext(), SingleGoodsActivity.class);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notifyIntent);
		} else if ("0".equals(typeId)) {//首页
			notifyIntent.setClass(context.getApplicationContext(), MainActivity.class);
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(notifyIntent);
		} else if ("3".equals(typeId)) {//消息中心
			// Login is judged from saved credentials: if the stored account or password is empty,
			// LoginActivity opens instead of the notification center.
			String account = PreferencesUtil.getString(context, "default_account", "");
			String pw = PreferencesUtil.getString(context, "default_pw", "");
			if ("".equals(account) || account == null || "".equals(pw) || pw == null) {//未登录
				notifyIntent.setClass(context.getApplicationContext(), LoginActivity.class);
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notifyIntent.putExtra("name", "1");
				context.startActivity(notifyIntent);
			} else {//已登录
				notifyIntent.setClass(context.getApplicationContext(), NotifyCenterActivity.class);
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(notifyIntent);
			}
		} else {
			// Fallback: the notification shows the app name as its title and the pushed
			// description as its text, and tapping it opens MainActivity.
			NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
	        CharSequence contentTitle = context.getString(R.string.app_name);
	        CharSequence contentText = message;
			notifyIntent.setClass(context.getApplicationContext(), MainActivity.class);
	        // FLAG_IMMUTABLE stops whoever fires the PendingIntent from changing the wrapped
	        // Intent.
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE);
	        Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.logo).setTicker("您有新的信息")
	        		.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
			// Assigning defaults replaces whatever the builder set, so only the default sound
			// plays; AUTO_CANCEL removes the notification once it is tapped.
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        // The id is used and then incremented, giving 1, 2, 3 and so on, so earlier
	        // notifications stay listed.
	        mNotificationManager.notify(messagenotificationid, notification);
	        messagenotificationid++;
		}
	}
}
