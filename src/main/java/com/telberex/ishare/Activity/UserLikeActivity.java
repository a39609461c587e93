/*
 * Shows the items a given user liked: the title is the nickname from the intent, and the grid is a
 * WaterFallFragment for path json_friend/user_like/ plus the username, placed into R.id.content.
 */
package com.telberex.ishare.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telberex.ishare.common.R;
import com.telberex.ishare.fragment.WaterFallFragment;

public class UserLikeActivity extends FragmentActivity implements View.OnClickListener {

	private Button mBackBtn = null ;
	private String mUserName;
	private String mNickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_like);
		mUserName = getIntent().getStringExtra("username") ;
		mNickName = getIntent().getStringExtra("nickname") ;
		initViews() ;
	}
	
	public void initViews(){
		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);
		TextView topbarTitleTv = (TextView) findViewById(R.id.top_bar_title);
		// A missing nickname leaves the title empty.
		topbarTitleTv.setText(mNickName==null?"":mNickName);
		WaterFallFragment fragment = WaterFallFragment.newInstance(
				"json_friend/user_like/" + mUserName, true);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, fragment).commit();
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so any click here closes the screen.
		finish();
	}
}
