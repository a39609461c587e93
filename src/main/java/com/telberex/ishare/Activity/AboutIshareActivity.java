/*
 * Shows the about screen. onCreate inflates the layout, and iniViews makes this activity the one
 * click listener for the back button and four tappable items. onClick routes each tap by view id:
 * the user agreement opens through NounInterpretActivity, the like item opens a web page, the
 * feedback item opens FeedbackActivity, and the phone number opens the dialer.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telberex.ishare.common.R;

/**
 * @ClassName: AboutIshareActivity
 * @Description:关于ishare页面
 */
public class AboutIshareActivity extends Activity implements View.OnClickListener {

	private Button mBackBtn = null;
	private TextView topTitle = null;
	private RelativeLayout watchUserProtocol = null;
	private ImageView goToLike = null;
	private ImageView goSay = null;
	private TextView callPhone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_ishare);
		iniViews();
	}

	public void iniViews() {
		// The top bar is looked up inside this container, so its title and back button are
		// searched for within that include rather than in the whole window.
		LinearLayout about_ishare_linearlayout = (LinearLayout) findViewById(R.id.about_ishare_linearlayout);

		// 导航栏信息显示
		View view = (View) about_ishare_linearlayout.findViewById(R.id.top_bar);
		topTitle = (TextView) view.findViewById(R.id.top_bar_title);
		topTitle.setText(R.string.aboutishare_title);
		topTitle.setTextSize(18);
		mBackBtn = (Button) view.findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);

		// 查看用户使用协议
		watchUserProtocol = (RelativeLayout) findViewById(R.id.watch_userprotocol);
		watchUserProtocol.setOnClickListener(this);

		// Colours the same top bar view whose title and back button were set up above.
		view.setBackgroundResource(R.color.orange);

		// 去赞
		goToLike = (ImageView) findViewById(R.id.zan);
		goToLike.setOnClickListener(this);

		// 去吐槽
		goSay = (ImageView) findViewById(R.id.gosay);
		goSay.setOnClickListener(this);

		// 客服电话电话
		callPhone = (TextView) findViewById(R.id.custom_phone);
		callPhone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.watch_userprotocol) { // 查看用户使用协议
			Intent intent = new Intent(AboutIshareActivity.this,
					NounInterpretActivity.class);
			// The receiving screen reads the integer extra "type"; 5 is the value this entry sends
			// for the user agreement.
			intent.putExtra("type", 5);
			startActivity(intent);
		} else if (id == R.id.top_bar_left_btn) { // 返回按钮
			finish();
		} else if (id == R.id.zan) { // 去赞
			Intent intent = new Intent();
			// A VIEW intent with an http URI lets the system choose a browser or another app to
			// open the page.
			intent.setAction("android.intent.action.VIEW");
			Uri uri = Uri
					.parse("http://shouji.baidu.com/soft/item?docid=7529111&from=&f=search_app_%E4%BA%AB%E4%B9%B0%40listsp_1_image%401%40header_all_input");
			intent.setData(uri);
			startActivity(intent);
		} else if (id == R.id.gosay) { // 去吐槽
			Intent intent = new Intent(AboutIshareActivity.this,
					FeedbackActivity.class);
			startActivity(intent);
		} else if (id == R.id.custom_phone) { // 联系客服电话
			String phoneNumber ="4000000000";
			// ACTION_DIAL only opens the dialer with the number filled in, and the user still
			// presses call. No call permission is needed for this.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
