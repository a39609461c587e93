/*
 * Lets the user write invitation text and send it through WXEntryActivity together with a fixed
 * share link, a picture URL and a true "flag" extra. Empty text shows a prompt instead. The left
 * top-bar button closes the screen and the right one sends. Analytics sessions are reported in
 * onResume and onPause.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telberex.ishare.common.R;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 微信邀请界面
 */
public class WeixinInviteActivity extends Activity implements View.OnClickListener {

	private Button mBackBtn = null;
	private Button mSendBtn = null;
	private TextView mContentTv = null;
	private String contentText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wei_xin_invite);
		initViews();
	}
	
	public void initViews() {
		TextView topBarTv = (TextView) findViewById(R.id.top_bar_title);
		topBarTv.setText(R.string.weixin_invite);
		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);
		mSendBtn = (Button) findViewById(R.id.top_bar_right_btn);
		// The right top-bar button becomes a white text-only send button with a transparent
		// background.
		mSendBtn.setBackgroundResource(R.color.transparent);
		mSendBtn.setTextColor(Color.parseColor("#ffffff"));
		mSendBtn.setText(R.string.send_text);
		mSendBtn.setVisibility(View.VISIBLE);
		mSendBtn.setOnClickListener(this);
		mContentTv = (TextView) findViewById(R.id.weixin_send_content);
		
	}

	public void inviteFriend() {
		contentText = mContentTv.getText().toString();
		// Only an exactly empty text is refused; text made only of spaces is sent.
		if (contentText.equals("")) {
			ShowUtil.shortShow(getString(R.string.empty_content));
		} else {
			Intent it = new Intent(WeixinInviteActivity.this, WXEntryActivity.class);
			it.putExtra("content", contentText);
			it.putExtra("shareUrl", "http://dwz.cn/K3ZN0");
			it.putExtra("picUrl", "http://www.photo-app.example/upload/app/logo.jpg");
			it.putExtra("flag", true);
			startActivity(it);
			// The screen closes after starting the share, so leaving WXEntryActivity does not
			// return here.
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_bar_left_btn) {
			finish();
		} else if (id == R.id.top_bar_right_btn) {
			inviteFriend();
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
