/*
 * Collects a feedback message and posts it to the server. The top-bar right button is restyled as
 * a send button, and tapping it runs sendFeedBackInfo. That method rejects empty text, shows a
 * progress dialog while posting the "content" parameter, and closes the screen after a successful
 * response. Both the back button and a successful send leave through finishActivity, which hides
 * the keyboard first.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * 意见反馈
 */
public class FeedbackActivity extends Activity implements View.OnClickListener{
	private Button mBackBtn = null;
	private Button mSendBtn = null;
	private EditText mFeedBackContentEt = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_feedback);
		initViews();
	}
	
	public void initViews() {
		TextView topBarTv = (TextView) findViewById(R.id.top_bar_title);
		topBarTv.setText(getString(R.string.suggestion_feedback));
		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);
		mSendBtn = (Button) findViewById(R.id.top_bar_right_btn);
		// The shared top-bar right button gets a transparent background, white text and the send
		// label, and is then made visible.
		mSendBtn.setBackgroundResource(R.color.transparent);
		mSendBtn.setTextColor(Color.parseColor("#ffffff"));
		mSendBtn.setText(R.string.send_text);
		mSendBtn.setVisibility(View.VISIBLE);
		mSendBtn.setOnClickListener(this);
		mFeedBackContentEt = (EditText) findViewById(R.id.feedback_content);
	}
	
	/**
	 * 发送反馈内容到服务器
	 */
	public void sendFeedBackInfo() {
		String strContent = mFeedBackContentEt.getText().toString();
		// Only non-empty text is sent; text made only of spaces still passes this check.
		if (strContent != null && !strContent.equals("")) {
			String url = StringUtil.getUrlPath("json_profile/feedback");
			RequestParams params = new RequestParams("content", strContent);
			ShowUtil.progressShow(this, "", getString(R.string.send_loading));
			IShareClient.post(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					HashMap<String, String> result = SaxJson.getMap4JsonObject(new String(responseBody));
					// The server's message is shown only when the reply includes "msg_type", but
					// the screen closes after any successful response, even when no message is
					// shown.
					if (result != null && result.containsKey("msg_type")) {
						ShowUtil.shortShow(result.get("msg"));
					}
					finishActivity();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					ShowUtil.shortShow(getString(R.string.send_fail));
				}
				
				@Override
				public void onFinish() {
					// The screen closes only after a successful send, so the typed text is kept
					// after a failure; the dialog is dismissed either way.
					ShowUtil.progressDismiss();
				}
			});
		} else {
			// Empty input never reaches the network; a toast asks for content instead.
			ShowUtil.shortShow(getString(R.string.empty_content));
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The activity is the click listener for both top-bar buttons, so they are told apart by
		// view id.
		if (viewId == R.id.top_bar_left_btn) {
			finishActivity();
		} else if (viewId == R.id.top_bar_right_btn) {
			sendFeedBackInfo();
		}
	}
	
	/**
	 * 结束活动
	 */
	public void finishActivity() {
		// The keyboard is hidden through the still-attached EditText before the activity finishes.
		SystemUtil.hideInputMethod(mFeedBackContentEt);
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
