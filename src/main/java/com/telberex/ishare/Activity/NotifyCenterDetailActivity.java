/*
 * Shows one notification-centre message and lets the user act on it. onCreate reads the msg_id
 * extra and calls prepareLoadData, which requests the message; NotifyDetailResponseHandler
 * collects the reply body and, in onFinish, passes it to processLoadDetailData. That method picks
 * a builder by the reply's type field, and the builder adds views to mDetailContent. Buttons made
 * by the friend, follow and rating builders send a second request whose reply goes to
 * processSubmitAppraise, which shows the server text and posts a message to mHandler to update the
 * views those builders left in mContentTv, mAcceptBtn and mRefuseBtn.
 */
package com.telberex.ishare.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.http.Header;

public class NotifyCenterDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Request kinds, read by NotifyDetailResponseHandler.onFinish to choose the method that
	 * processes the reply.
	 */
	private static final int LOAD_DETAIL_REQUEST = 0;
	private static final int SUBMIT_APPRAISE_REQUEST = 1;
	/**
	 * Result codes carried as Message.what to mHandler; they are a separate set from the request
	 * kinds, so REFUSE_FRIEND and LOAD_DETAIL_REQUEST both being 0 does not clash.
	 */
	private static final int REFUSE_FRIEND = 0;
	private static final int ACCEPT_FRIEND = 1;
	private static final int REFUSE_CONCERN = 2;
	private static final int SUBMIT_APPRAISE = 3;
	private ProgressBar mCenterProgress = null;
	private ViewGroup mDetailContent = null;
	private TextView mDetailTitleTv = null;
	private Button mBackBtn = null;
	/**
	 * Id of the checked rating button from setFeedbackInfo; buttons get ids from 1 up, so 0 means
	 * nothing is chosen yet.
	 */
	private int selectId = 0;
	private Button mAcceptBtn = null;
	private Button mRefuseBtn = null;
	private TextView mContentTv = null;

	/**
	 * Runs on the main thread and changes the views left by setAddFriendData or setConcernData
	 * after the server answers. msg.obj is the nickname, and an empty one changes nothing.
	 * setFeedbackInfo's submit passes "", and its SUBMIT_APPRAISE code has no case here, so a
	 * rating reply never changes the layout.
	 */
	@SuppressLint("HandlerLeak") Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String nickName = (String) msg.obj;
			if(!nickName.equals("")){
				switch(msg.what){
				case REFUSE_FRIEND:
					mAcceptBtn.setVisibility(View.GONE);
					mRefuseBtn.setVisibility(View.GONE);
					// After a refusal or acceptance both buttons are hidden, so the same friend
					// request cannot be answered twice from this screen.
					mContentTv.setText("你拒绝了" + nickName + "好友请求"); 
					break;
				case ACCEPT_FRIEND:
					mAcceptBtn.setVisibility(View.GONE);
					mRefuseBtn.setVisibility(View.GONE);
					mContentTv.setText("你接收了" + nickName + "好友请求"); 
					break;
				case REFUSE_CONCERN:
					mRefuseBtn.setVisibility(View.GONE);
					mContentTv.setText("你拒绝了" + nickName + "关注请求"); 
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.notify_center_detail);
		String msgId = this.getIntent().getStringExtra("msg_id");
		this.initViews();
		// initViews must run first because prepareLoadData shows mCenterProgress.
		prepareLoadData(msgId);
	}

	protected void initViews() {
		TextView topBarTv = (TextView) this.findViewById(R.id.top_bar_title);
		topBarTv.setText(this.getString(R.string.notify_center_detail));
		mBackBtn = (Button) this.findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);
		mCenterProgress = (ProgressBar) this.findViewById(R.id.center_progress);
		mDetailContent = (ViewGroup) this.findViewById(R.id.detail_content);
		mDetailTitleTv = (TextView) this.findViewById(R.id.detail_titile);
	}

	protected void prepareLoadData(String msgId) {
		// Without an id no request is sent, so the screen keeps only its static layout and the
		// spinner stays as the layout sets it.
		if (msgId == null || msgId.equals("")) {
			return;
		}
		String url = StringUtil.getUrlPath("sys/msg_read_v3_0", msgId);
		mCenterProgress.setVisibility(View.VISIBLE);
		IShareClient.get(url, new NotifyDetailResponseHandler(LOAD_DETAIL_REQUEST));
	}

	public void setAddFriendData(HashMap<String, String> map) {
		mDetailTitleTv.setVisibility(View.GONE);
		// The text view and buttons are kept in fields because mHandler changes them once the
		// accept or refuse reply arrives.
		mContentTv = new TextView(this);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		textParams.setMargins(10, 10, 10, 10);
		mContentTv.setText(map.get("nickname")+"  "+map.get("msg"));
		mContentTv.setTextSize(18);
		mDetailContent.addView(mContentTv, textParams);

		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		mAcceptBtn = new Button(this);
		mAcceptBtn.setText("接受");
		mAcceptBtn.setTextSize(20);
		mAcceptBtn.setBackgroundResource(R.drawable.invite);
		layout.addView(mAcceptBtn);
		mRefuseBtn = new Button(this);
		mRefuseBtn.setText("拒绝");
		mRefuseBtn.setTextSize(20);
		mRefuseBtn.setBackgroundResource(R.drawable.invite);
		layout.addView(mRefuseBtn);
		mDetailContent.addView(layout, layoutParams);

		mAcceptBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request id from the reply goes into the URL; the nickname rides along in the
				// handler so the message can name the person.
				String url = StringUtil.getUrlPath("json_sys/accept_friend_request",map.get("id"));
				IShareClient.get(url, new NotifyDetailResponseHandler(SUBMIT_APPRAISE_REQUEST,ACCEPT_FRIEND,map.get("nickname")));
			}
		});
		mRefuseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = StringUtil.getUrlPath("json_sys/refuse_friend_request",map.get("id"));
				IShareClient.get(url, new NotifyDetailResponseHandler(SUBMIT_APPRAISE_REQUEST,REFUSE_FRIEND,map.get("nickname")));
			}
		});
	}

	public void setConcernData(HashMap<String, String> map) {
		mDetailTitleTv.setVisibility(View.GONE);
		mContentTv = new TextView(this);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		textParams.setMargins(10, 10, 10, 10);
		mContentTv.setText(map.get("nickname")+"  "+map.get("msg"));
		mContentTv.setTextSize(18);
		mDetailContent.addView(mContentTv, textParams);

		// Follow requests get only a refuse button, which is why mHandler's REFUSE_CONCERN case
		// hides only mRefuseBtn.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		mRefuseBtn = new Button(this);
		mRefuseBtn.setText("拒绝关注");
		mRefuseBtn.setTextSize(20);
		mRefuseBtn.setBackgroundResource(R.drawable.invite);
		mDetailContent.addView(mRefuseBtn, layoutParams);
		mRefuseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the friend buttons, this uses the concern_user field, not id, as the URL
				// argument.
				String url = StringUtil.getUrlPath("json_friend/refuse_concern",map.get("concern_user"));
				IShareClient.get(url, new NotifyDetailResponseHandler(SUBMIT_APPRAISE_REQUEST,REFUSE_CONCERN,map.get("nickname")));
			}
		});
	}

	public void setOrderData(HashMap<String, String> map) {
		mDetailTitleTv.setText("您的订单内容为：");
		// Two parallel resource arrays: detailNames[i] is a row label and detailKeys[i] is the
		// reply key for its value. The loop runs over detailNames, so the key array must be at
		// least as long; a key missing from the map leaves the value blank.
		String[] detailNames = this.getResources().getStringArray(R.array.notify_center_detail_name);
		String[] detailKeys = this.getResources().getStringArray(R.array.notify_center_detail_key);
		for (int i = 0; i < detailNames.length; i++) {
			LinearLayout layout = new LinearLayout(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			layout.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			TextView detailNameTv = new TextView(this);
			detailNameTv.setText(detailNames[i]);
			detailNameTv.setTextColor(this.getResources().getColor(R.color.light_gray));
			detailNameTv.setTextSize(16);
			// Label and value share each row by weights 0.7 and 0.3.
			params1.weight = 0.7f;
			params1.topMargin = 15;
			layout.addView(detailNameTv, params1);

			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			TextView detailValueTv = new TextView(this);
			detailValueTv.setText(map.get(detailKeys[i]));
			detailValueTv.setTextColor(this.getResources().getColor(R.color.deep_gray));
			detailValueTv.setTextSize(16);
			params2.weight = 0.3f;
			params2.topMargin = 15;
			layout.addView(detailValueTv, params2);

			mDetailContent.addView(layout, layoutParams);
		}
	}

	public void setDetailInfo(HashMap<String, String> map) {
		mDetailTitleTv.setVisibility(View.GONE);
		TextView textView = new TextView(this);
		textView.setTextSize(16);
		textView.setTextColor(this.getResources().getColor(R.color.deep_gray));
		textView.setText(map.get("content"));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(15, 0, 15, 15);
		mDetailContent.addView(textView, layoutParams);
	}

	public void setFeedbackInfo(final HashMap<String, String> map) {
		mDetailTitleTv.setVisibility(View.GONE);
		TextView textView = new TextView(this);
		textView.setTextSize(16);
		textView.setText(map.get("product_name"));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(15, 15, 15, 15);
		mDetailContent.addView(textView, layoutParams);

		LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		RadioGroup radioGroup = new RadioGroup(this);
		radioGroup.setOrientation(RadioGroup.VERTICAL);
		groupParams.gravity = Gravity.CENTER_HORIZONTAL;
		String[] levels = this.getResources().getStringArray(R.array.appraise_level);
		for (int i = 0; i < levels.length; i++) {
			RadioButton button = new RadioButton(this);
			// Ids start at 1 so the score sent equals the button's id, and 0 stays free to mean
			// nothing is checked. For i = 0 the button has id 1 and the text "1分    " followed by
			// levels[0].
			button.setId(i + 1);
			SpannableString spannableString = new SpannableString((i + 1)+ "分    " + levels[i]);
			// Colours characters 0–1, the digit and 分, red for scores 1–9; a score of 10 or more
			// would colour only its digits.
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, 2,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			button.setText(spannableString);
			button.setTextSize(16);
			radioGroup.addView(button);
		}
		mDetailContent.addView(radioGroup, groupParams);

		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		Button okBtn = new Button(this);
		okBtn.setText(this.getString(R.string.ok));
		okBtn.setTextSize(20);
		btnParams.gravity = Gravity.CENTER_HORIZONTAL;
		mDetailContent.addView(okBtn, btnParams);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against sending a rating before any button is checked; selectId is set by
				// the listener added below.
				if (selectId == 0) {
					ShowUtil.shortShow("请选择评分");
				} else {
					// Sends the order id and the chosen score.
					String url = StringUtil.getUrlPath("sys/appraise_v3_0", map.get("order_id"), String.valueOf(selectId));
					IShareClient.get(url,new NotifyDetailResponseHandler( SUBMIT_APPRAISE_REQUEST,SUBMIT_APPRAISE,""));
				}
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { 
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectId = checkedId;
			}
		});

	}

	/**
	 * Hides the spinner first so it goes away even when the reply cannot be used. A reply with no
	 * type field, or a type without a case below, adds nothing to the screen.
	 */
	protected void processLoadDetailData(String result) {
		mCenterProgress.setVisibility(View.INVISIBLE);
		HashMap<String, String> map = SaxJson.getMap4JsonObject(result);
		if (map == null || !map.containsKey("type")) {
			return;
		}
		// Type 7 builds order rows, 8 the rating form, 4 and 10 plain content text, 0 a friend
		// request and 1 a follow request. A type that is not a number makes parseInt throw.
		switch (Integer.parseInt(map.get("type"))) {
		case 7:
			setOrderData(map);
			break;
		case 8:
			setFeedbackInfo(map);
			break;
		case 4:
		case 10:
			setDetailInfo(map);
			break;
		case 0:
			setAddFriendData(map);
			break;
		case 1:
			setConcernData(map);
			break;
		}
	}

	public void processSubmitAppraise(String content,int msgType, String nickName) {
		ShowUtil.progressDismiss();
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		// With no msg field nothing is shown and the views stay unchanged.
		if (map == null || !map.containsKey("msg")) {
			return;
		}
		ShowUtil.shortShow(map.get("msg"));
		// The view update goes through mHandler with msgType as what and nickName as obj, so all
		// three reply kinds take the same path.
		Message msg = new Message();
		msg.obj = nickName;
		msg.what = msgType;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		// RESULT_OK is returned on leaving, whether or not the user acted on the message.
		setResult(RESULT_OK);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) sets the result; the event still goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_OK);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Carries one request's context to its reply: type picks the processing method, and msgType
	 * and nickName are passed through to processSubmitAppraise.
	 */
	class NotifyDetailResponseHandler extends AsyncHttpResponseHandler {
		private int type = 0;
		private String content = "";
		private int msgType = 0;
		private String nickName = "";

		public NotifyDetailResponseHandler(int type) {
			this.type = type;
			this.content = "";
		}

		public NotifyDetailResponseHandler(int type,int msgType,String nickName) {
			this.type = type;
			this.content = "";
			this.msgType = msgType;
			this.nickName = nickName;
		}

		/**
		 * The HTTP library calls onFinish after onSuccess or onFailure, so content holds the body
		 * on success and stays "" on failure, and the processing method runs in both cases.
		 */
		public void onFinish() {
			if (type == LOAD_DETAIL_REQUEST) {
				processLoadDetailData(content);
			} else if (type == SUBMIT_APPRAISE_REQUEST) {
				processSubmitAppraise(content,msgType,nickName);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			content = new String(responseBody);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Failure only shows a toast; the follow-up work is left to onFinish.
			ShowUtil.shortShow("网络连接失败，请稍后重试");
		}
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
