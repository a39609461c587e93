/*
 * Hosts a five-tab bottom bar on a FragmentTabHost, plus the sliding side menu supplied by
 * BaseActivity. When a saved account exists, onCreate fires two independent login-state checks,
 * one on the new API and one on the old, and each re-logs in when the state is "0"; it then builds
 * the tab lists and tabs and may show an update prompt from the "check_update" extra. Tab 2 has no
 * fragment, and taps on tabs 2 and 4 go to onClick through view ids equal to the tab index,
 * leading to the add-share screen or a login gate. onResume refreshes the cart badge and switches
 * tab from a one-shot "type" extra. Static fields hold the last pager positions and the login and
 * exit flags.
 */
package com.telberex.ishare.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.DaoFactory;
import com.telberex.ishare.fragment.I_pointFragment;
import com.telberex.ishare.fragment.MainFragment;
import com.telberex.ishare.fragment.MoreFragment;
import com.telberex.ishare.fragment.OriginalFragment;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.service.UploadService;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.ReceiverConstants;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.telberex.ishare.view.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 主界面
 * 
 */
public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener, ImageView.OnClickListener {

	/**
	 * Request code used when starting AddShareTranslucentActivity from showAddShareDialog.
	 */
	private int REQUEST_ADD_SHARED								= 110;				// MainActivity界面启动AddShareTranslucentActivity的请求值
	private FragmentTabHost mBottomHost							= null;				// 主界面底部工具条
	private View mLikeView										= null;				// 互动部分的触发视图
	private View mMoreView										= null;				// 更多部分按钮
	private View mShareBtn										= null;				// 晒单按钮
	private TextView mTitleTv									= null;				// 标题视图
	private RadioGroup mRecRadioGroup							= null;				// 识货部分
	private RadioGroup mLikeRadioGroup							= null;				// 炫货，帮帮等部分
	private RadioGroup mChoicenessGroup							= null;				// 文章推荐部分
	private Button mMenuBtn										= null;				// SlidingMenu侧边栏按钮
	private Button mCartBtn										= null;				// 购物车按钮
	private BadgeView mBadgeView								= null;				// 购物车商品数目
	private List<Class<?>> mFragmentList						= null;				// Fragment类列表
	private List<String> mTagText								= null;				// 标识名称列表
	private List<Integer> mTabItemViewResId						= null;				// 布局Id列表
	/**
	 * Set to true in onActivityResult when the login started from the "more" tab returns result
	 * code 4.
	 */
	public static boolean mMoreLogin							= false;			// “更多”界面+“登录”界面
	/**
	 * Set to true together with mMoreLogin in the same login result branch.
	 */
	public static boolean mLikeLogin							= false;			// “互动”界面+“登录”界面
	/**
	 * Written through the static setter and replayed by onTabChanged when tab 0 becomes current.
	 */
	private static int mainFragmentLastPosition					= 0;				// MainFragment上次离开时的页切换位置
	/**
	 * Written through the static setter and replayed by onTabChanged when tab 1 becomes current.
	 */
	private static int originalFragmentLastPosition				= 0;				// OriginalFragment上次离开时的页切换位置
	/**
	 * Reset to false on every onResume and set to true by a second back press just before finish.
	 */
	public static boolean isBackAll								= false;			// 是否将应用完全退出运行
	LinearLayout linearLayout;
	/**
	 * Read from the intent in onResume and decides which tab to open.
	 */
	private String type;															// 系统推送消息类型

	/**
	 * 构造函数
	 */
	public MainActivity() {
		// Passes the app_name string resource id to BaseActivity.
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// 若存在已保存的账号，则检测登录状态
		String account = PreferencesUtil.getString(this, "default_account", "");
		String pw = PreferencesUtil.getString(this, "default_pw", "");
		// An empty default means no saved account; both checks run asynchronously and neither
		// waits for the other.
		if (!account.equals("")) {
			Log.i("debug", "重新检测登陆");
			newLoginByCheckState(account, pw);
			oldLoginByCheckState(account, pw);
		}
		
		initFragment();
		initTabs();
		showUpdateDialog((HashMap<String, String>) getIntent().getSerializableExtra("check_update"));

	}

	
	/**
	 * 检测新接口的登陆状态，若未登录则重新登录
	 * @param account
	 * @param pw
	 */
	public void newLoginByCheckState(final String account, final String pw){
		String url = StringUtil.getAPIUrlPath("login_state");
		IShareClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Log.i("debug", "new-login_state:"+ content);
				// The new API wraps its payload, and parseSaxConnectFirst pulls out the inner
				// object; a null result skips the re-login.
				String backString = SaxJson.parseSaxConnectFirst(content);
				if (backString != null) {
					HashMap<String, String> resultMap = SaxJson.getMap4JsonObject(backString);
					// 若登录状态为0，则重新登录
					if ("0".equals(resultMap.get("login_state"))) {
		                // A login state of "0" triggers a POST to user/login with the saved
		                // credentials; the reply is only logged.
		                String urlNew = StringUtil.getAPIUrlPath("user/login");
		                RequestParams requestParams = new RequestParams();
		                requestParams.put("username", account);
		                requestParams.put("password", pw);
		                IShareClient.post(urlNew, requestParams, new AsyncHttpResponseHandler() {
		                    @Override
		                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		                        String content = new String(responseBody);
		                        Log.i("debug", "new-login（again）:"+ content);
		                    }
		                    @Override
		                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		                    }
		                });
					} 
				} 

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}
	
	/**
	 * 检测旧接口的登陆状态，若未登录则重新登录
	 * @param account
	 * @param pw
	 */
	public void oldLoginByCheckState(final String account, final String pw){
		String url = StringUtil.getUrlPath("json_profile/login_state");
		IShareClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Log.i("debug", "(old)-login_state:"+ content);
				// 解析json字符串
				HashMap<String, String> resultMap = SaxJson.getMap4JsonObject(content);
				// 若登录状态为0，则重新登录
				if ("0".equals(resultMap.get("login_state"))) {
			        // The old API takes the account and password as arguments to
			        // StringUtil.getUrlPath instead of as request parameters.
			        String url = StringUtil.getUrlPath("json_profile/login_check_device_token", account, pw);
	                  IShareClient.get(url, new AsyncHttpResponseHandler() {
	                      @Override
	                      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	                          String reinfo = new String(responseBody);
	                          Log.i("debug", "(old)-login（again）:"+ reinfo);
	                      }
	                      @Override
	                      public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
	                      }
	                  });
				} 

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}


	// 对传递进来的intent进行更新
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets onResume, which Android calls after onNewIntent, read the new
		// "type" extra.
		setIntent(intent);
		// 设置默认显示的Tab
		setDefaultTab();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isBackAll = false;
		// While offline, the cart count comes from the local database instead of the server.
		if(User.getInstance().getState() == UserState.USER_OFF_LINE){
			//离线时从本地数据库加载购物车商品数目
			int count = DaoFactory.getCartGoodsDao().getGoodsCount();
			User.getInstance().setCartCount(count);
		}
		// The badge is created on the first resume; later resumes only update its text.
		if (mBadgeView == null) {
			mBadgeView = new BadgeView(this, mCartBtn);
			mBadgeView.setText(String.valueOf(User.getInstance().getCartCount()));
			mBadgeView.setTextSize(getResources().getDimension(R.dimen.badge_view_textsize));
			mBadgeView.setBadgeMargin(getResources().getInteger(R.integer.badgeViewMargin));
			mBadgeView.show();
		} else {
			mBadgeView.setText(String.valueOf(User.getInstance().getCartCount()));
			mBadgeView.show();
		}
		// A zero count hides the badge right after it is shown or created.
		if (User.getInstance().getCartCount() == 0) {
			mBadgeView.hide();
		}
		
		type = getIntent().getStringExtra("type");
		// Removing the extra makes the tab switch one-shot: "back" opens tab 0, "1" tab 1, "2" tab
		// 3 and "3" tab 4, and a later resume does not repeat it.
		getIntent().removeExtra("type");
		if("back".equals(type)){
			mBottomHost.setCurrentTab(0);
		}else if("2".equals(type)){
			//直接转到“福利”界面
			mBottomHost.setCurrentTab(3);
		}else if("3".equals(type)){
			//直接转到“更多”界面
			mBottomHost.setCurrentTab(4);
		}else if("1".equals(type)){
			//直接转到“活动”界面
			mBottomHost.setCurrentTab(1);
		}
	}

	/**
	 * 初始化所有的Fragment
	 */
	public void initFragment() {
		// Three parallel lists indexed by tab position; index 2 has a null fragment, an empty tag
		// and the add-share icon.
		mFragmentList = new ArrayList<Class<?>>();
		mFragmentList.add(MainFragment.class);
		mFragmentList.add(OriginalFragment.class);
		mFragmentList.add(null);
		mFragmentList.add(I_pointFragment.class);
		mFragmentList.add(MoreFragment.class);

		mTagText = new ArrayList<String>();
		mTagText.add(getString(R.string.choiceness_text));
		mTagText.add(getString(R.string.activities_text));
		mTagText.add("");
		mTagText.add(getString(R.string.fuli_text));
		mTagText.add(getString(R.string.more_text));

		mTabItemViewResId = new ArrayList<Integer>();
		mTabItemViewResId.add(R.drawable.choiceness_btn_selector);
		mTabItemViewResId.add(R.drawable.activity_btn_selector);
		mTabItemViewResId.add(R.drawable.main_share_add);
		mTabItemViewResId.add(R.drawable.like_btn_selector);
		mTabItemViewResId.add(R.drawable.more_btn_selector);
	}
	public void initTabs() {
		mBottomHost = (FragmentTabHost) findViewById(R.id.tabhost);
		// setup must run before addTab, since it attaches the fragment manager and the content
		// container.
		mBottomHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mBottomHost.getTabWidget().setBackgroundColor(Color.WHITE);
		
		// Each tag text is also the tab id that onTabChanged compares against.
		for (int index = 0; index < mTagText.size(); index++) {
			TabHost.TabSpec tabSpec = mBottomHost.newTabSpec(mTagText.get(index)).setIndicator(getTabItemView(mTabItemViewResId.get(index), index));
			mBottomHost.addTab(tabSpec, mFragmentList.get(index), null);
		}
		// 设置默认显示的Tab
		setDefaultTab();
		
		mBottomHost.setOnTabChangedListener(this);
		// Tab views 4 and 2 get this activity as their click listener, so taps on them reach
		// onClick instead of switching the tab directly.
		mMoreView = mBottomHost.getTabWidget().getChildAt(4);
		mMoreView.setOnClickListener(this);
		mShareBtn = mBottomHost.getTabWidget().getChildAt(2);
		mShareBtn.setOnClickListener(this);
		
	}

	/**
	 * 设置MainFragment上次的页切换位置
	 * 
	 * @param position
	 */
	public static void setMainFragmentLastPosition(int position) {
		mainFragmentLastPosition = position;
	}

	/**
	 * 设置OriginalFragment上次的页切换位置
	 * 
	 * @param position
	 */
	public static void setOriginalFragmentLastPosition(int position) {
		originalFragmentLastPosition = position;
	}

	@Override
	public void onTabChanged(String tabId) {
		 Log.i("debug", "onTabChanged(tabId):" + tabId);
		// 若当前显示的是MainFragment
		if (tabId.equals(mTagText.get(0))) {
			// The lookup returns null before that tab's fragment exists, and then no pager
			// position is restored.
			if (getSupportFragmentManager().findFragmentByTag(mTagText.get(0)) != null) {
				MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(mTagText.get(0));
				mainFragment.changeViewPager(mainFragmentLastPosition);
			}
		}
		// 若当前显示的是OriginalFragment
		else if (tabId.equals(mTagText.get(1))) {
			if (getSupportFragmentManager().findFragmentByTag(mTagText.get(1)) != null) {
				OriginalFragment originalFragment = (OriginalFragment) getSupportFragmentManager().findFragmentByTag(mTagText.get(1));
				originalFragment.changeViewPager(originalFragmentLastPosition);
			}
		}
		
		// 侧边栏触摸模式：0为边缘触发，1为全屏触发
		if (tabId.equals(mTagText.get(0)) || tabId.equals(mTagText.get(1))) {
			getSlidingMenu().setTouchModeAbove(0);
		} else {
			getSlidingMenu().setTouchModeAbove(1);
		}
	}
	/**
	 * 显示更多部分
	 */
	public void showMoreView() {
		// Offline users are sent to LoginActivity with request code 3, and onActivityResult opens
		// tab 4 on success; online users go straight to tab 4.
		if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
			ShowUtil.shortShow(getString(R.string.not_login));
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.incoming_bottom_in, R.anim.outgoing_stay_out);
		} else {
			mBottomHost.setCurrentTab(4);
		}
	}

	/**
	 * 设置Tab的显示视图
	 * 
	 * @param resId
	 * @param position
	 * @return
	 */
	private View getTabItemView(int resId, int position) {
		View view = null;
		// Position 2 inflates the add-share layout without a label; every other tab shows its tag
		// text and selector icon.
		if (position == 2) {
			view = LayoutInflater.from(this).inflate(R.layout.add_share_btn, null);
			ImageView addShareIcon = (ImageView) view.findViewById(R.id.add_share_widget_iv);
		} else {
			view = LayoutInflater.from(this).inflate(R.layout.bottom_tab_widget, null);
			TextView viewIndicator = (TextView) view.findViewById(R.id.tab_widget_view);
			viewIndicator.setText(mTagText.get(position));
			viewIndicator.setBackgroundResource(R.color.white);
			ImageView imageView = (ImageView) view.findViewById(R.id.tab_widget_iv);
			imageView.setImageResource(resId);
		}
		// The view id equals the tab position, and onClick relies on this to recognise ids 2 and
		// 4.
		view.setId(position);
		return view;
	}

	/**
	 * 恢复Tab默认的位置
	 */
	public void setDefaultTab() {
		mBottomHost.setCurrentTab(0);
		getSlidingMenu().setTouchModeAbove(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 4 for request code 3 counts as a login started from showMoreView.
		if (resultCode == 4 && requestCode == 3) {
			mBottomHost.setCurrentTab(4);
			mLikeLogin = true;
			mMoreLogin = true;
		}
	}

	/**
	 * 显示检查新版本的对话框
	 * 
	 * @param map
	 */
	public void showUpdateDialog(final HashMap<String, String> map) {
		/*
		 * 弹出对话框提示升级应用
		 */
		if (map != null && map.get("is_newest").equals("0")) {
			// Nothing is shown when the map is null; "is_newest" equal to "0" shows
			// "content_newest" and offers to open "url_newest" through ACTION_VIEW.
			new AlertDialog.Builder(this).setTitle("升级更新").setMessage(map.get("content_newest")).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 启动新的Activity,打开升级连接
					Intent intent = new Intent();
					// 设定Action动作
					intent.setAction(Intent.ACTION_VIEW);
					// 设定Uri
					Uri contentUrl = Uri.parse(map.get("url_newest"));
					intent.setData(contentUrl);
					Log.i("debug", "showUpdateDialog:" + contentUrl);
					// 启动Activity
					startActivity(intent);
				}
			}).setNegativeButton("下次再说", null).show();
		}
	}

	/**
	 * Zero at first, so the first back press always shows the hint.
	 */
	private long mLastTime = 0;															// 上次点击返回键的计时的时间
	/**
	 * Two back presses must fall within this many milliseconds to exit.
	 */
	private long mIntervalTime = 2000;													// 时间间隔阈值

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// For example, a press at t shows the hint and stores t; a press at t+1500 sets
			// isBackAll and finishes, while a press at t+2500 shows the hint again and restarts
			// the window.
			if (currentTime - mLastTime >= mIntervalTime) {
				ShowUtil.shortShow(getString(R.string.once_more_exit));
				mLastTime = currentTime;
			} else {
				isBackAll = true;
				this.finish();
			}
		} else {
			// Keys other than back keep their default handling; the back key always returns true,
			// so it is consumed here.
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Baidu push lifecycle call, paired with activityStoped in onStop.
		PushManager.activityStarted(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		PushManager.activityStoped(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == 4) {
			// 若选择了更多部分
			showMoreView();
		} else if (id == 2) {
			// 若选择了晒单部分
			// 若用户已登录
			if (User.getInstance().getState() == UserState.USER_ON_LINE) {
				// 判断当前是否存在视频正在上传中
				if (UploadService.existUpload) {
					// When an upload is running and canUploadVideoReference allows it, the
					// add-share screen opens, a broadcast stops UploadService and the progress and
					// flag are reset; otherwise the user is told an upload is in progress.
					if (SystemUtil.canUploadVideoReference(this)) {
						this.showAddShareDialog();
						Intent stopService = new Intent("com.telberex.share.stop.service");
						// 中止UploadService
						sendBroadcast(stopService);
						ReceiverConstants.percent = 0;
						UploadService.existUpload = false;
					}else{
						ShowUtil.shortShow("正在上传中");
					}
				} else {
					this.showAddShareDialog();
				}
			} else {
				// Users who are not online cannot post a share and only see this toast.
				ShowUtil.shortShow("请注册享买用户");
			}
		}
	}

	/**
	 * 显示编辑界面
	 */
	public void showAddShareDialog() {
		Intent intent = new Intent(this, AddShareTranslucentActivity.class);
		this.startActivityForResult(intent, REQUEST_ADD_SHARED);
	}

}
