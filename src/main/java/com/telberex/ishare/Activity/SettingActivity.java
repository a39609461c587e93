/*
 * Settings screen: a list whose items open feedback or check for a new version, plus a logout
 * button. Logout is a chain of requests. The first logout call's response goes through
 * SaxJson.parseSaxConnectFirst; if that result is non-null, a second request follows, and
 * processLogout checks its response. On success, processLogout sends a third request and returns
 * to MainActivity. Version checks and the second and third logout requests share
 * SettingResponseHander, which routes each response by the request kind given to its constructor.
 * It also dismisses the shared ShowUtil progress dialog whenever any of those requests finishes.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.adapter.UserSettingAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.ViewGroupForListView;

import java.util.HashMap;

import org.apache.http.Header;

public class SettingActivity extends Activity implements View.OnClickListener, ViewGroupForListView.OnItemClickListener {
	
	/**
	 * Request kinds that SettingResponseHander.onSuccess uses to pick what handles the response
	 * body.
	 */
	private final static int LOGOUT_REQUEST = 1;
	
	private final static int CHECK_UPDATE_REQUEST = 2;
	private final static int DEL_REQUEST = 3;
	
	private TextView mTopBarTitle = null;
	private Button mBackBtn = null;
	private Button mLogoutBtn = null;

	private ImageView mLeftBorderView = null;
	private ImageView mRightBorderView = null;
	private ViewGroupForListView mSettingListView = null;
	private UserSettingAdapter mAdapter = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		initViews();
	}


	public void initViews() {
		mLeftBorderView = (ImageView)findViewById(R.id.more_list_left_border);
		mRightBorderView = (ImageView)findViewById(R.id.more_list_right_border);

		mTopBarTitle = (TextView)findViewById(R.id.top_bar_title);
		mTopBarTitle.setText(getString(R.string.setting));
		mBackBtn = (Button)findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);
		mLogoutBtn = (Button)findViewById(R.id.logout_btn);
		mLogoutBtn.setOnClickListener(this);
		
		mSettingListView = (ViewGroupForListView)findViewById(R.id.constant_list);
		mAdapter = new UserSettingAdapter(this);
		mSettingListView.setAdapter(mAdapter);
		mSettingListView.setOnItemClickListener(this);
		setLeftAndRightBorder();
	}

	
	/**
	 * Sizes both side border images to the list's own height so they line up with it; it runs from
	 * initViews right after the adapter is set.
	 */
	public void setLeftAndRightBorder(){
		ViewGroup.LayoutParams paramsLeft = mLeftBorderView.getLayoutParams();
		paramsLeft.height = mSettingListView.getViewHeight();
		mLeftBorderView.setLayoutParams(paramsLeft);
		mLeftBorderView.setBackgroundResource(R.drawable.more_list_left_border);

		ViewGroup.LayoutParams paramsRight = mRightBorderView.getLayoutParams();
		paramsRight.height = paramsLeft.height;
		mRightBorderView.setLayoutParams(paramsRight);
		mRightBorderView.setBackgroundResource(R.drawable.more_list_right_border);
	}
	
	
	/**注销登录*/
	public void logout(){
		// This progress dialog is dismissed by SettingResponseHander.onFinish on the second
		// request, or below when that request is not sent.
		ShowUtil.progressShow(this, "", getString(R.string.loading));
		String newUrl = StringUtil.getAPIUrlPath("user/logout");
		IShareClient.get(newUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[]headers, byte[] response) {
					// A null result ends the chain here without any message; a non-null one starts
					// the second logout request.
					String backString = SaxJson.parseSaxConnectFirst(new String(response));
					if(backString!=null){
						String url = StringUtil.getUrlPath("json_profile/logout");
						IShareClient.get(url, new SettingResponseHander(LOGOUT_REQUEST));
					}else{
						ShowUtil.progressDismiss();
					}
			}
			@Override
			public void onFailure(int statusCode, Header[]headers, byte[] errorResponse,Throwable e) {
				ShowUtil.progressDismiss();
				// If the first request fails, the dialog is dismissed and a toast is shown; no
				// later request is sent.
				ShowUtil.shortShow("注销失败");
			}
		});
	}


	
	public void processLogout(String content){
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
    	if(map!=null){
    		// Only msg_type "1" counts as a successful logout; any other value, or a body that
    		// does not parse, leaves the user state and stored login unchanged without any
    		// message.
    		if("1".equals(map.get("msg_type"))){
    			ShowUtil.longShow("注销成功");
    			User.getInstance().setState(UserState.USER_OFF_LINE);
    			// The stored account and password are overwritten with empty strings rather than
    			// removed.
    			PreferencesUtil.saveString(SettingActivity.this, "default_account", "");
    			PreferencesUtil.saveString(SettingActivity.this, "default_pw", "");
                
				//ipoint 添加注销接口
    			setResult(RESULT_OK, new Intent().putExtra("is_logout", true));
                String url = StringUtil.getUrlPath("ipoint2/logout");
				// onSuccess ignores this request's response; its onFinish only dismisses the
				// progress dialog again.
				IShareClient.get(url,new SettingResponseHander(DEL_REQUEST));
				
    			// MainActivity is started and this screen closed at once, without waiting for the
    			// third request.
    			Intent intent = new Intent(this,MainActivity.class);
    			startActivity(intent);
    			finish();
    		}
    	}
	}

	
	/** 数据请求中专用的handler接口 */
	class SettingResponseHander extends AsyncHttpResponseHandler {
		/**
		 * Set once in the constructor; it must be one of the three request constants, or onSuccess
		 * does nothing with the response.
		 */
		private int type ;

		/**构造器
		 * @param type 类型*/
		public SettingResponseHander(int type) {
			super();
			this.type = type;
		}


		@Override
		public void onFinish() {
			// Runs after success or failure, so the dialog opened by logout or checkVersion is
			// closed either way.
			ShowUtil.progressDismiss();
		}

		
		@Override
		public void onSuccess(int statusCode, Header[]headers, byte[] response) {
			String content = new String(response);
			if(type == CHECK_UPDATE_REQUEST){
				processCheckVersion(content);
			}else if(type == LOGOUT_REQUEST){
				processLogout(content);
			}else if(type == DEL_REQUEST){
				
			}
		}
		/**
		 * Failures bring no message; only the dismissal in onFinish shows that the request ended.
		 */
		@Override
		public void onFailure(int statusCode, Header[]headers, byte[] errorResponse,Throwable e) {

		}
		
	}

	

	/**
	 * 检查版本升级
	 */
	public void checkVersion() {
		String url = getVersionUrl();
		// The dialog appears before the request and is closed by SettingResponseHander.onFinish.
		ShowUtil.progressShow(this, "", getString(R.string.new_version_check));
		IShareClient.get(url, new SettingResponseHander(CHECK_UPDATE_REQUEST));
	}

	/** 处理返回的结果 */
	public void processCheckVersion(String json){
		HashMap<String, String> map = SaxJson.getMap4JsonObject(json);
		// A null or empty map gives the user no feedback once the dialog closes.
		if (map!=null&&!map.isEmpty()) {
			showCheckVersionResult(map);
		}
	}

	/**升级界面的跳转
	 * @param map 回写结果*/
	public void showCheckVersionResult(final HashMap<String, String> map) {
		// An is_newest of "0" offers an update dialog that shows content_newest, and "1" shows the
		// current version in a toast; any other value or a missing key does nothing.
		if ("0".equals(map.get("is_newest"))) {
			new AlertDialog.Builder(this)
					.setTitle("升级更新")
					.setMessage(map.get("content_newest"))
					.setPositiveButton("立即更新",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							String url = map.get("url_newest");
							// A null or empty url_newest makes the update button just close the
							// dialog; otherwise the URL is opened with ACTION_VIEW.
							if (!"".equals(url) && url != null) {
								Uri contentUrl = Uri.parse(url);
								intent.setData(contentUrl);
								startActivity(intent);
							}
						}
					}
					)
					.setNegativeButton("下次再说",null)
					.show();
			
		} else {
			if ("1".equals(map.get("is_newest"))) {//1代表着最新版本
				ShowUtil.shortShow(getString(R.string.newest_version) + getVersion());
			}
		}
	}
	
	/**
	 * 获取版本更新URL
	 * @return 指定的URL*/
	public String getVersionUrl() {
		String url = StringUtil.getUrlPath("json_sys/check_product_version_android",
										   String.valueOf(4), 
										   String.valueOf(2));		
		// The version segment is added only when getVersion found the package: with versionName v
		// the URL ends in "/v"; otherwise it keeps only the two fixed segments.
		String currentVersion = getVersion();
		if (currentVersion != null) {
			url = url + "/" + currentVersion;
		}
		Log.i("www","检查是否需要升级url:"+url);
		return url;
	}

	
	/**
	 * <p>
	 * 获取版本号
	 * @return 当前应用的版本号
	 * 
	 */
	public String getVersion() {
		String version = null;
		PackageManager packageManager = getPackageManager();
		PackageInfo info;
		try {
			// Looks up the package by the name kept in a string resource; if no such package is
			// installed, the exception is logged and null is returned.
			info = packageManager.getPackageInfo(getString(R.string.package_name), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_bar_left_btn) {
			finish();
		} else if (id == R.id.logout_btn) {
			logout();
		}
	}

	@Override
	public void onItemClick(int position, ListAdapter arg1) {
		// Only positions 1 and 2 respond; a click on any other item is ignored.
		switch (position) {
		//意见反馈
		case 1:
			Intent intent = new Intent(this,FeedbackActivity.class);
			startActivity(intent);
			break;
		case 2:
			//版本号更新
			checkVersion();
			break;
		}
		
	}

}
