/*
 * Guide step that asks the user to choose between two pictures, each tagged with a sex code of 1
 * or 2, and submits the choice. A fixed table of 18 entries is read as 9 consecutive pairs;
 * changePic shows one pair at a time and wraps around, and a shake advances to the next pair with
 * an animation. Tapping a picture highlights its frame lines, stores its code in sex_code and
 * sends it to the server. When the response parses to a non-null string, GuideTagActivity starts
 * with that code and this screen finishes.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telberex.ishare.common.R;
import com.telberex.ishare.model.User;
import com.telberex.ishare.network.BaseHttpResponseHandler;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.ShakeListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class GuideSexActivity extends Activity implements View.OnClickListener,ShakeListener.OnShakeListener{

   /**
    * Passed to the response handler so onSuccess can tell which request finished.
    */
   protected final int SELECT_SEX_CODE = 1;
   
   private ImageView bottom_line;
   private ImageView center_line;
   private ImageView left1,right1,left2,right2,mImgType1,mImgType2;
   private ImageView top_line;
   
   /**
    * Beyond layout, these hold as tags the sex codes of the pair currently shown.
    */
   private LinearLayout mImgSelectTag1,mImgSelectTag2;
   private RelativeLayout animationLayout;
   private ShakeListener mShakeListener;
   
   private String sex_code = null;
   
   /**
    * Each entry maps resId to a drawable and sex to 1 or 2; a pair sits at indexes 2k and 2k+1.
    */
   private List<HashMap<String,Integer>> datas = null;
   
   /**
    * this_length is the index of the next pair to show and max_length the number of pairs, 9 here.
    */
   int this_length = 0 , max_length;
   /**
    * True from an accepted shake until the timer restarts the listener, so shakes in between are
    * ignored.
    */
   private boolean isShake = false;
   Timer timer;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidesex_activity);
		initView();
	}

	private void initView() {
		mImgType1 = (ImageView) findViewById(R.id.guide_item_btn1);
		mImgType2 = (ImageView) findViewById(R.id.guide_item_btn2);
		
		mImgSelectTag1 = (LinearLayout) findViewById(R.id.guide_item_select1);
		mImgSelectTag2 = (LinearLayout) findViewById(R.id.guide_item_select2);
		animationLayout = (RelativeLayout) findViewById(R.id.guide_location) ;
		top_line = (ImageView) findViewById(R.id.top_line);
		center_line = (ImageView) findViewById(R.id.center_line);
		bottom_line = (ImageView) findViewById(R.id.bottom_line);
		left1 = (ImageView) findViewById(R.id.guide_item_left1);
		right1 = (ImageView) findViewById(R.id.guide_item_right1);
		left2 = (ImageView) findViewById(R.id.guide_item_left2);
		right2 = (ImageView) findViewById(R.id.guide_item_right2);
		initListener();
	}
	
	private void initListener() {
		mShakeListener = new ShakeListener(this);
		mImgType1.setOnClickListener(this);
		mImgType2.setOnClickListener(this);
		mImgType1.setTag(false);
		mImgType2.setTag(false);
		mShakeListener.setOnShakeListener(this);
		initData();
	}

	private void initData() {
		processGetSex();
	}
	
	private void setSexDataForServer(String type){
		// The chosen code and the result of User.getInstance().getPhoneImse() are passed to
		// getAPIUrlPath under the key select_sex_submit.
		String url = StringUtil.getAPIUrlPath("select_sex_submit",type, User.getInstance().getPhoneImse());
		IShareClient.get(url, new GuideSexResponseHander(SELECT_SEX_CODE));
	}
	
	private void processGetSex() {
		datas = new ArrayList<HashMap<String,Integer>>();
		initListData();
		// With 18 entries this gives 9 pairs; an odd count would leave the last entry never shown.
		max_length = datas.size()/2;
		// The first call shows pair 0 and leaves this_length at 1.
		changePic();		
	}

	/**
	 * Order matters: changePic pairs entry 2k with 2k+1, so each step's two drawables must stay
	 * adjacent.
	 */
	private void initListData() {
		
		HashMap<String,Integer> dataPosition = new HashMap<String,Integer>();
		dataPosition.put("resId", R.drawable.step1_1);
		dataPosition.put("sex", 1);
		datas.add(dataPosition);
		
		HashMap<String,Integer> dataPosition1 = new HashMap<String,Integer>();
		dataPosition1.put("resId", R.drawable.step1_2);
		dataPosition1.put("sex", 2);
		datas.add(dataPosition1);
		
		HashMap<String,Integer> dataPosition2 = new HashMap<String,Integer>();
		dataPosition2.put("resId", R.drawable.step2_1);
		dataPosition2.put("sex", 1);
		datas.add(dataPosition2);
		
		HashMap<String,Integer> dataPosition3 = new HashMap<String,Integer>();
		dataPosition3.put("resId", R.drawable.step2_2);
		dataPosition3.put("sex", 2);
		datas.add(dataPosition3);
		
		HashMap<String,Integer> dataPosition4 = new HashMap<String,Integer>();
		dataPosition4.put("resId", R.drawable.step3_1);
		dataPosition4.put("sex", 1);
		datas.add(dataPosition4);
		
		HashMap<String,Integer> dataPosition5 = new HashMap<String,Integer>();
		dataPosition5.put("resId", R.drawable.step3_2);
		dataPosition5.put("sex", 2);
		datas.add(dataPosition5);
		
		HashMap<String,Integer> dataPosition6 = new HashMap<String,Integer>();
		dataPosition6.put("resId", R.drawable.step4_1);
		dataPosition6.put("sex", 1);
		datas.add(dataPosition6);
		
		HashMap<String,Integer> dataPosition7 = new HashMap<String,Integer>();
		dataPosition7.put("resId", R.drawable.step4_2);
		dataPosition7.put("sex", 2);
		datas.add(dataPosition7);
		
		HashMap<String,Integer> dataPosition8 = new HashMap<String,Integer>();
		dataPosition8.put("resId", R.drawable.step5_1);
		dataPosition8.put("sex", 1);
		datas.add(dataPosition8);
		
		HashMap<String,Integer> dataPosition9 = new HashMap<String,Integer>();
		dataPosition9.put("resId", R.drawable.step5_2);
		dataPosition9.put("sex", 2);
		datas.add(dataPosition9);
		
		HashMap<String,Integer> dataPosition10 = new HashMap<String,Integer>();
		dataPosition10.put("resId", R.drawable.step6_1);
		dataPosition10.put("sex", 1);
		datas.add(dataPosition10);
		
		HashMap<String,Integer> dataPosition11 = new HashMap<String,Integer>();
		dataPosition11.put("resId", R.drawable.step6_2);
		dataPosition11.put("sex", 2);
		datas.add(dataPosition11);
		
		HashMap<String,Integer> dataPosition12 = new HashMap<String,Integer>();
		dataPosition12.put("resId", R.drawable.step7_1);
		dataPosition12.put("sex", 1);
		datas.add(dataPosition12);
		
		HashMap<String,Integer> dataPosition13 = new HashMap<String,Integer>();
		dataPosition13.put("resId", R.drawable.step7_2);
		dataPosition13.put("sex", 2);
		datas.add(dataPosition13);
		
		HashMap<String,Integer> dataPosition14 = new HashMap<String,Integer>();
		dataPosition14.put("resId", R.drawable.step8_1);
		dataPosition14.put("sex", 1);
		datas.add(dataPosition14);
		
		HashMap<String,Integer> dataPosition15 = new HashMap<String,Integer>();
		dataPosition15.put("resId", R.drawable.step8_2);
		dataPosition15.put("sex", 2);
		datas.add(dataPosition15);
		
		HashMap<String,Integer> dataPosition16 = new HashMap<String,Integer>();
		dataPosition16.put("resId", R.drawable.step9_1);
		dataPosition16.put("sex", 1);
		datas.add(dataPosition16);
		
		HashMap<String,Integer> dataPosition17 = new HashMap<String,Integer>();
		dataPosition17.put("resId", R.drawable.step9_2);
		dataPosition17.put("sex", 2);
		datas.add(dataPosition17);
	}
	
	private void changePic(){
		// Wrap-around: after pair 8 is shown this_length is 9, so the next call resets to 0 and
		// shows entries 0 and 1. Likewise this_length 4 gives size 8, loading entries 8 and 9.
		if (this_length == max_length)
			this_length=0;
		int size = this_length*2;
		HashMap<String,Integer> mapsWm = datas.get(size);
		HashMap<String,Integer> mapsMn = datas.get(size+1);
		mImgType1.setImageResource(mapsWm.get("resId"));
		mImgType2.setImageResource(mapsMn.get("resId"));
		mImgSelectTag1.setTag(mapsWm.get("sex"));
		mImgSelectTag2.setTag(mapsMn.get("sex"));
		this_length++;
	}
	
	private void changeSelectType1(){
		// Highlights the frame around the first picture; changeSelectType2 colours the bottom line
		// in place of the top one.
		top_line.setBackgroundColor(this.getResources().getColor(R.color.guide_btn_orange));
		center_line.setBackgroundColor(this.getResources().getColor(R.color.guide_btn_orange));
		left1.setBackgroundColor(this.getResources().getColor(R.color.guide_btn_orange));
		right1.setBackgroundColor(this.getResources().getColor(R.color.guide_btn_orange));
		
		// The tag holds an Integer, so the code sent is the string "1" or "2"; sex_code is set
		// after the request call and read again in the response handler.
		setSexDataForServer(String.valueOf(mImgSelectTag1.getTag()));
		sex_code = String.valueOf(mImgSelectTag1.getTag());
	}
	
	private void changeSelectType2(){
		bottom_line.setBackgroundColor(this.getResources().getColor(R.color.guide_btn_orange));
		center_line.setBackgroundColor(this.getResources().getColor(R.color.guide_btn_orange));
		left2.setBackgroundColor(this.getResources().getColor(R.color.guide_btn_orange));
		right2.setBackgroundColor(this.getResources().getColor(R.color.guide_btn_orange));
		
		setSexDataForServer(String.valueOf(mImgSelectTag2.getTag()));
		sex_code = String.valueOf(mImgSelectTag2.getTag());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.guide_item_btn1){
			changeSelectType1();
		} else if (id == R.id.guide_item_btn2){
			changeSelectType2();
		}
	}

	/**
	 * Handles the sex submission; onFinish only defers to the base class.
	 */
	private class GuideSexResponseHander extends BaseHttpResponseHandler{

		private int mType;
		public GuideSexResponseHander(int type){
			mType = type;
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			if (mType == SELECT_SEX_CODE){
				String backString = SaxJson.parseSaxConnectFirst(responseBody);
				// A null parse result leaves the user on this screen with the chosen lines still
				// highlighted.
				if (backString != null){	
					Intent intent = new Intent(GuideSexActivity.this, GuideTagActivity.class);
					intent.putExtra("sex_code", sex_code);
					startActivity(intent);
					finish();
				}
			}
		}
		@Override
		public void onFinish() {
			super.onFinish();
		}
    }

	@Override
	public void onShake() {
		// The listener is stopped and isShake set, so further shakes are ignored until the timer
		// restarts the listener.
		if (!isShake){
			timer = new Timer();
			 // Runs once on the Timer's own thread after 2000 ms, restarts the listener, clears
			 // the flag and cancels the Timer so it makes no further runs.
			 timer.schedule(new TimerTask() {
		            public void run() {
		                if (isShake) {
		                	mShakeListener.start();
		                	isShake=false;
		                	timer.cancel();
		                }
		            }
		        }, 2000);
		    Animation anim1 = AnimationUtils.loadAnimation(this,R.anim.alpha_scale);
		    animationLayout.startAnimation(anim1);
		    mShakeListener.stop();
		    isShake = true;
		    // Each accepted shake moves on to the next pair.
		    changePic();
		}
	}

    @Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MobclickAgent calls are paired between onResume and onPause so the analytics session
		// spans the visible time.
		MobclickAgent.onResume(this);	
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onDestroy() {
		// The shake listener is released with the screen, and so is the timer that would restart it.
		if (timer != null) {
			timer.cancel();
		}
		mShakeListener.stop();
		super.onDestroy();
	}


}
