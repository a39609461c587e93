/*
 * Lets the user write text to go with a goods thumbnail and share both to Sina Weibo through
 * ShareSDK. Pressing send hides the keyboard, locks the send button and broadcasts an action. This
 * activity's own receiver, registered in onCreate and unregistered in onDestroy, turns that
 * broadcast into a shareWeiBo call. ShareSDK reports the outcome to actionWeibo, which posts a
 * message to MyHandler so that the toast, progress bar and send button are updated on the main
 * thread. A second path, prepare2Share and then share2Weibo, asks the server about the Sina token,
 * opens AuthViewActivity under request code 101 when needed, and posts the text and picture to the
 * server; onActivityResult repeats it after authorization returns RESULT_OK.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.Logger;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class Share2WeiboActivity extends Activity implements View.OnClickListener{

	/**分享状态*/
	private final int ON_COMPLET =1;
	/**
	 * Message codes posted by actionWeibo and matched in MyHandler.handleMessage.
	 */
	private final int ON_ERROR = 2;
	private final int ON_CANCEL = 3;
	
	private Button mBackBtn = null;
	private Button mSendBtn = null;
	private EditText mShareContent = null;
	
	private ImageView mShareIv = null;
	
	private ProgressBar progressBar;
	private String mGoodsThumbUrl = null;
	
	private String mPId=null;
	private int mJumpType=0;
	private ShareWeiboReceiver receiver;
	/**
	 * Kept as a field, so every share2Weibo call puts its entries into the same RequestParams
	 * instance.
	 */
	private RequestParams params = new RequestParams();
	/**
	 * Created while the activity is being constructed on the main thread, so the no-argument
	 * Handler is bound to the main looper and its messages run there.
	 */
	private MyHandler handler = new MyHandler();
	
	private String shareUrl ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_weibo);
		receiver = new ShareWeiboReceiver();
		mGoodsThumbUrl = getIntent().getStringExtra("thumb");
		mPId = getIntent().getStringExtra("id");
		shareUrl = getIntent().getStringExtra("shareUrl");
		
		mJumpType= getIntent().getIntExtra("jump_from",0);
		
		// The action string must match both the one sent in onClick and the one checked in
		// ShareWeiboReceiver, or the share never starts.
		IntentFilter filter = new IntentFilter("com.telberex.ishare.share.weibo");
		registerReceiver(receiver, filter);
		initViews();
		
		
	}
	public void initViews(){
		((TextView)findViewById(R.id.top_bar_title)).setText("微博分享");
		
		progressBar =(ProgressBar)findViewById(R.id.center_progress);
		
		mBackBtn = (Button)findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);
		
		mSendBtn = (Button)findViewById(R.id.top_bar_right_btn);
		mSendBtn.setBackgroundResource(R.color.transparent);
		mSendBtn.setText(R.string.send_text);
		mSendBtn.setTextColor(Color.parseColor("#ffffff"));
		mSendBtn.setVisibility(View.VISIBLE);
		mSendBtn.setOnClickListener(this);
		
		
		mShareIv = (ImageView)findViewById(R.id.share_pic);
		
		
		mShareContent = (EditText)findViewById(R.id.share_weibo_content);
		
		
		// The thumbnail URL from the "thumb" extra is also the picture that shareWeiBo and
		// share2Weibo attach.
		ImageLoader.getInstance().displayImage(mGoodsThumbUrl, mShareIv);
	}
	
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_bar_left_btn) {
			finish();
		} else if (id == R.id.top_bar_right_btn) {
			SystemUtil.hideInputMethod(mShareContent);
			// Only exactly empty text is refused; the check does not trim.
			if (!"".equals(mShareContent.getText().toString())) {
				// The button stays disabled and the progress bar visible until MyHandler receives
				// one of the three outcome messages.
				mSendBtn.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);
				sendBroadcast(new Intent("com.telberex.ishare.share.weibo"));
			}else{
				ShowUtil.shortShow("请填写分享内容");
			}
		}
		
	}
	
	
	public void prepare2Share(){
		String url = StringUtil.getUrlPath("json_api/check_sina_access_token");
		IShareClient.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				HashMap<String, String> map = SaxJson.getMap4JsonObject(new String(response));
				// A state of 1 goes straight to the upload; any other value opens AuthViewActivity
				// and waits for its result under code 101.
				int state = Integer.valueOf(map.get("state"));
				if(state ==1){
					share2Weibo();
				}else{
					Intent intent = new Intent(Share2WeiboActivity.this, AuthViewActivity.class);
					startActivityForResult(intent, 101);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable arg3) {
				
			}
		});
		
	}
	
	
	public void share2Weibo(){
		ArrayList<String> pics = new ArrayList<String>();
		ArrayList<String> statuses = new ArrayList<String>();
		pics.add(mGoodsThumbUrl);
		statuses.add(mShareContent.getText().toString());
		// Each key gets a one-element list and is sent under a bracketed name as an array
		// parameter.
		params.put("item[status][]", statuses);
		params.put("item[pic][]", pics);
		
		String url = StringUtil.getUrlPath("json_api/sina_statuses_upload");
		IShareClient.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				Logger.i(new String(response));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] response, Throwable arg3) {
				
			}
			
		});
	}
	
	/**
	 * 分享到新浪微博
	 */
	public void shareWeiBo() {
		Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		weibo.setPlatformActionListener(new actionWeibo());
		Platform.ShareParams sp = new Platform.ShareParams();
		// The shared text is the user's content, then the fixed suffix, then a link built from the
		// shareUrl extra and the goods id.
		sp.setText(mShareContent.getText().toString() + ",<点击进行购买>"+StringUtil.getUrlPath(shareUrl, mPId) );
		
		// The image URL is set only when the package com.sina.weibo is installed; otherwise only
		// text is shared.
		if(isInstallWeibo("com.sina.weibo")){
			sp.setImageUrl(mGoodsThumbUrl);
		}
		weibo.share(sp);
	}

	public boolean isInstallWeibo(String packageName) {
		PackageInfo localPackageInfo;
		try {
			// Any exception, including a missing package, is logged and returns false.
			localPackageInfo = getPackageManager().getPackageInfo(packageName, 1);
			if (null != localPackageInfo) {
				return true;
				}
		} catch (Exception e) {
			e.printStackTrace();
			}
		return false;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the authorization started under request code 101 repeats
		// the token check.
		if(requestCode==101 && resultCode == RESULT_OK){
			prepare2Share();
		}
	}
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(receiver);
	}
	
	class ShareWeiboReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, as receivers registered through registerReceiver without a
			// handler do, so shareWeiBo can read the text field directly.
			if(intent.getAction().equals("com.telberex.ishare.share.weibo")){
					shareWeiBo();
			}
		}
	}
	
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				// Each outcome shows a toast, hides the progress bar and re-enables sending.
				case ON_COMPLET:
					Logger.i("分享成功");
					Toast.makeText(Share2WeiboActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.INVISIBLE);
					mSendBtn.setEnabled(true);
					break;
				case ON_ERROR:
					Logger.i("分享失败");
					Toast.makeText(Share2WeiboActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.INVISIBLE);
					mSendBtn.setEnabled(true);
					break;
				case ON_CANCEL:
					Logger.i("取消分享");
					Toast.makeText(Share2WeiboActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.INVISIBLE);
					mSendBtn.setEnabled(true);
					break;
			}
		}
	}
	
	class actionWeibo implements PlatformActionListener{
		@Override
		public void onCancel(Platform platform, int arg1) {
			handler.sendEmptyMessage(ON_CANCEL);
		}

		@Override
		public void onComplete(Platform platform, int arg1,HashMap<String, Object> hashMap) {
			// The message is posted before finish(), so the main looper still delivers it while
			// the screen is closing.
			handler.sendEmptyMessage(ON_COMPLET);
			finish();
		}

		@Override
		public void onError(Platform platform, int arg1, Throwable throwable) {
			// String.valueOf turns a null message into the text "null" before it is logged.
			Log.i("zff",String.valueOf(throwable.getMessage()));
			handler.sendEmptyMessage(ON_ERROR);
		}
	}
	
	
	

}
