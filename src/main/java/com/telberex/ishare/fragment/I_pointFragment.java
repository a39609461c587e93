/*
 * Shows a web page in a WebView and picks between an index page and a login address built from the
 * account and password stored in preferences. The inflated view is cached across onCreateView
 * calls. It is only reloaded on re-creation when the static MainActivity.mLikeLogin flag is set,
 * and that flag is cleared after each reload. onResume refreshes the cart badge on the right title
 * button and reloads the page each time. It also clears cache, history and session cookies when no
 * credentials are stored. Page navigation to a login form is intercepted and replaced by
 * LoginActivity.
 */
package com.telberex.ishare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.telberex.ishare.Activity.LoginActivity;
import com.telberex.ishare.Activity.MainActivity;
import com.telberex.ishare.Activity.SearchProductsActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.DaoFactory;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.BadgeView;

public class I_pointFragment extends Fragment implements OnClickListener{
	/**
	 * Inflated once and reused, so every widget field below is bound a single time.
	 */
	private View mLikeView = null;//主视图
	private WebView webView;
	private String url;
	/**
	 * Sent as the "skip_type" extra when the search field opens SearchProductsActivity.
	 */
	public static final int SKIP_SEARCH = 2;
	/**
	 * Replaced on each onCreateView; the WebViewClient reads this field when it navigates, so it
	 * always uses the current instance and only sets its target class.
	 */
	private Intent intent;
	private String account;
	private String pw;
	
	private ProgressBar mCenterProgress = null; // 中间等待圈
	// titleView
	private Button btnLeft;
	private Button btnRigth;
	private EditText editText;
	private BadgeView mBadgeView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	
	/**
	 * 第一步生成 View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		// Built before the null check, so it is renewed even when the cached view is returned.
		intent = new Intent();
		if (mLikeView == null) {
			mLikeView = inflater.inflate(R.layout.ipoint, container, false);
			
			// 设置Activity 登录成功与否的标志为false
			MainActivity.mLikeLogin = false;
			initViews();
			initTitleView();
			// The spinner is hidden by onPageFinished; only this first-creation path makes it
			// visible.
			mCenterProgress.setVisibility(View.VISIBLE);
			// An offline user gets the index page; otherwise login uses stored credentials, which
			// default to "" when none are saved.
			if(User.getInstance().getState() == UserState.USER_OFF_LINE){
				 url = StringUtil.getUrlPath("ipoint2/index");
				 addWebAction();
			}else{
				account = PreferencesUtil.getString(getActivity(), "default_account", "");
				pw = PreferencesUtil.getString(getActivity(), "default_pw", "");
				url = StringUtil.getUrlPath("ipoint2/login", account, pw);
				addWebAction();
			}
		}else{
			// 判断标签是否 发生了改变，若有改变重新加载
			if (MainActivity.mLikeLogin) {
				if(User.getInstance().getState() == UserState.USER_OFF_LINE){
					 url = StringUtil.getUrlPath("ipoint2/index");
					 addWebAction();
				}else{
					account = PreferencesUtil.getString(getActivity(), "default_account", "");
					pw = PreferencesUtil.getString(getActivity(), "default_pw", "");
					url = StringUtil.getUrlPath("ipoint2/login", account, pw);
					addWebAction();
				}
				MainActivity.mLikeLogin = false;
			}
		}
		
		// 防止View重复添加
		ViewGroup parent = (ViewGroup) mLikeView.getParent();
		if (parent != null) {
			parent.removeView(mLikeView);
		}
		
		return mLikeView;
	}
	// 初始化 titleView
		private void initTitleView() {
			btnLeft = (Button) mLikeView.findViewById(R.id.btn_back_common);
			btnRigth = (Button) mLikeView.findViewById(R.id.btn_rigth_common);
			editText = (EditText) mLikeView.findViewById(R.id.et_top_title_search);

			editText.setOnClickListener(this);
			btnLeft.setOnClickListener(this);
			btnRigth.setOnClickListener(this);

		}
	
	/**
	 * Must run before addWebAction, which uses webView and mCenterProgress.
	 */
	public void initViews(){
		webView = (WebView) mLikeView.findViewById(R.id.webView);
		mCenterProgress = (ProgressBar) mLikeView.findViewById(R.id.center_progress);
	}

	public void initCartButton() {
		// 如果当前处于离线状态，则从数据库中获取购物车数量
		if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
			// An online user's count is not recomputed here, so it comes from the value stored on
			// User.
			int count = DaoFactory.getCartGoodsDao().getGoodsCount();
			User.getInstance().setCartCount(count);
		}
		// 首次放置的时显示徽章
		if (mBadgeView == null) {
			mBadgeView = new BadgeView(getActivity(), btnRigth);
			mBadgeView.setText(String.valueOf(User.getInstance().getCartCount()));
			mBadgeView.setTextSize(getResources().getDimension(R.dimen.badge_view_textsize));
			mBadgeView.setBadgeMargin(getResources().getInteger(R.integer.badgeViewMargin));
			mBadgeView.show();
		} else {
			// 若是没有离线状态切换到在线状态，应根据在线状态更新徽章的数值
			mBadgeView.setText(String.valueOf(User.getInstance().getCartCount()));
			mBadgeView.show();
		}
				// 当购物车中无物品，则徽章应隐藏
		if (User.getInstance().getCartCount() == 0) {
			mBadgeView.hide();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onCreateView, so btnRigth is already bound when the badge is created.
		initCartButton();
		account = PreferencesUtil.getString(getActivity(), "default_account", "");
		pw = PreferencesUtil.getString(getActivity(), "default_pw", "");
		// Unlike onCreateView, this choice depends on stored credentials rather than user state:
		// an empty account or password loads the index without cached data.
		if("".equals(account)||account==null||"".equals(pw)||pw==null){
			url = StringUtil.getUrlPath("ipoint2/index");
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.clearView();
			webView.clearCache(true);
			webView.clearHistory();
			webView.clearFormData();
			// createInstance must run before getInstance, which otherwise throws
			// IllegalStateException; removing session cookies drops any earlier web login.
			CookieSyncManager.createInstance(getActivity());
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeSessionCookie();
			addWebAction();
		}else{
			url = StringUtil.getUrlPath("ipoint2/login", account, pw);
			addWebAction();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	/**
	 * Each call installs a new client, enables JavaScript and loads the current url field, so url
	 * must be assigned first.
	 */
	public void addWebAction(){
		
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 网页要求登录时跳转到登录界面
				if(url.indexOf("ipoint2/login_form")!=-1){
					webView.stopLoading();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mCenterProgress.setVisibility(View.INVISIBLE);
			}
		});
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back_common) {
			MainActivity ac = (MainActivity) getActivity();
			ac.toggle();
		} else if (id == R.id.btn_rigth_common) {
			FragmentUtil.getCartInfo(getActivity());
		} else if (id == R.id.et_top_title_search) {
			Intent intent = new Intent(getActivity(), SearchProductsActivity.class);
			intent.putExtra("skip_type", SKIP_SEARCH);
			startActivity(intent);
		}
	}
}
