/*
 * onStartCommand reads the extras and picks one of two paths. Pictures go in a single multipart
 * post. Videos go first to the video uploader and then through insertVideo. Every path ends in
 * done or fail, and both stop the service. onDestroy then sets mStopped, so any callback that
 * arrives late is dropped. Progress is scaled to at most 90 while bytes move, which leaves the
 * last step for the server's confirmation. The static existUpload flag and
 * ReceiverConstants.percent are shared with whoever reads them.
 */
package com.telberex.ishare.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.ReceiverConstants;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

import uploader.IUploadResponseHandler;
import uploader.Util;
import uploader.YoukuUploader;

/**
 * 后台发布分享：图片直接提交到服务器；视频先传到优酷，再把视频id提交到服务器。
 * 进度(0..100，服务器确认后才到100)写在 ReceiverConstants.percent，并广播 "com.telberex.share.video.picture"
 * (tag、percent，失败时 fail="fail")；收到 "com.telberex.share.stop.service" 广播即停止。
 */
public class UploadService extends Service {

	/**
	 * True from the first start command until the service is destroyed.
	 */
	public static boolean existUpload = false;	// 是否有分享正在上传
	private String mTag;						// "pic" 或 "video"
	private String mContent;					// 描述
	private ArrayList<String> mProIds;			// 关联的商品id
	private YoukuUploader mUploader;			// 优酷上传
	/**
	 * Checked by progress, done and fail so that callbacks arriving after a stop neither broadcast
	 * nor show a toast.
	 */
	private boolean mStopped;					// 已停止，不再回报

	/**
	 * Any broadcast with the stop action ends the service, and onDestroy then cancels a running
	 * video upload.
	 */
	private BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the service.
		registerReceiver(mStopReceiver, new IntentFilter("com.telberex.share.stop.service"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no intent there is nothing to upload, so the service stops at once.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		existUpload = true;
		mTag = intent.getStringExtra("tag");
		mContent = intent.getStringExtra("content");
		mProIds = intent.getStringArrayListExtra("pro_ids");
		// Missing ids become an empty list, so a picture post sends no id fields and a video
		// insert sends "".
		if (mProIds == null) {
			mProIds = new ArrayList<String>();
		}
		String path = intent.getStringExtra("mPath");
		// Resets progress to 0 before any work, so listeners do not see a previous upload's
		// percent.
		progress(0);
		// Any tag other than "video", including null, takes the picture path.
		if (path == null) {
			fail("没有文件");
		} else if ("video".equals(mTag)) {
			uploadVideo(path);
		} else {
			uploadPic(path);
		}
		// START_NOT_STICKY means a killed service is not restarted to repeat the upload.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mStopped is set before the uploader is cancelled, so a callback fired by the cancel
		// reports nothing.
		mStopped = true;
		existUpload = false;
		unregisterReceiver(mStopReceiver);
		if (mUploader != null) {
			mUploader.cancel();
		}
	}

	/**
	 * 图片：与旧版发布相同的接口，multipart 提交描述、商品id和图片
	 */
	private void uploadPic(String path) {
		RequestParams params = new RequestParams();
		params.put("item[content]", mContent);
		// The keys are indexed, e.g. ids ["7","9"] give item[recommend_bpids][0]=7 and
		// item[recommend_bpids][1]=9.
		for (int i = 0; i < mProIds.size(); i++) {
			params.put("item[recommend_bpids][" + i + "]", mProIds.get(i));
		}
		try {
			// A missing file throws here; it is reported as a failure and no request is sent.
			params.put("pic", new File(path));
		} catch (FileNotFoundException e) {
			fail(e.toString());
			return;
		}
		IShareClient.post(StringUtil.getUrlPath("json_message/add_msg_android", "2"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// Scaled to at most 90, e.g. 512000 of 1024000 bytes gives 45. The long product
				// avoids int overflow for files above about 23 MB, and an unknown size of 0 gives
				// 0.
				int percent = totalSize > 0 ? (int) (bytesWritten * 90L / totalSize) : 0;
				// Progress only moves forward; a smaller value is not broadcast.
				if (percent > ReceiverConstants.percent) {
					progress(percent);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				HashMap<String, String> map = SaxJson.getMap4JsonObject(new String(responseBody));
				// Only type "1" counts as accepted; any other answer, or one that does not parse,
				// fails with the server's message or null.
				if (map != null && "1".equals(map.get("type"))) {
					done(map.get("msg"));
				} else {
					fail(map == null ? null : map.get("msg"));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				fail("code " + statusCode);
			}
		});
	}

	/**
	 * 视频：用 ShareAddDescribe 保存的优酷授权上传，再把视频id、描述、商品id提交到 video/insert
	 */
	private void uploadVideo(String path) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", Util.getValue(this, "access_token"));
		params.put("refresh_token", Util.getValue(this, "refresh_token"));
		HashMap<String, String> uploadInfo = new HashMap<String, String>();
		uploadInfo.put("title", mContent);
		uploadInfo.put("file_name", path);
		mUploader = YoukuUploader.getInstance(this);
		mUploader.upload(params, uploadInfo, new IUploadResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgressUpdate(int counter) {
				// The counter is scaled into 0..90 with integer division, e.g. 100 gives 90 and 55
				// gives 49, which leaves the rest for the server insert.
				progress(counter * 9 / 10);
			}

			@Override
			public void onSuccess(JSONObject response) {
				// optString yields "" when the response has no video_id, and that is still sent
				// on.
				insertVideo(response.optString("video_id"));
			}

			@Override
			public void onFailure(JSONObject errorResponse) {
				fail(errorResponse.toString());
			}

			@Override
			public void onFinished() {
			}
		});
	}

	private void insertVideo(String videoId) {
		RequestParams params = new RequestParams();
		params.put("youku_video_id", videoId);
		params.put("content", mContent);
		// Ids are joined with commas, e.g. ["7","9"] gives "7,9", and an empty list gives "".
		params.put("product_ids", TextUtils.join(",", mProIds));
		IShareClient.post(StringUtil.getAPIUrlPath("video/insert"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Any response that parses counts as success; otherwise the raw body becomes the
				// failure reason.
				if (SaxJson.parseSaxConnectFirst(responseBody) != null) {
					done("分享成功");
				} else {
					fail(new String(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				fail("code " + statusCode);
			}
		});
	}

	/** 写进度并广播 */
	private void progress(int percent) {
		if (mStopped) {
			return;
		}
		// The shared value is written before the broadcast, so a receiver that reads it sees the
		// same percent.
		ReceiverConstants.percent = percent;
		sendBroadcast(new Intent("com.telberex.share.video.picture").putExtra("tag", mTag).putExtra("percent", percent));
	}

	private void done(String msg) {
		if (mStopped) {
			return;
		}
		ShowUtil.shortShow(msg);
		// 100 is reached only here, after the server has confirmed the post.
		progress(100);
		stopSelf();
	}

	private void fail(String reason) {
		if (mStopped) {
			return;
		}
		Log.i("debug", "upload " + mTag + " failed: " + reason);
		ShowUtil.shortShow("分享失败");
		// Reset to 0 so the next reader sees no leftover progress; the failure broadcast carries
		// no percent.
		ReceiverConstants.percent = 0;
		sendBroadcast(new Intent("com.telberex.share.video.picture").putExtra("tag", mTag).putExtra("fail", "fail"));
		stopSelf();
	}
}
