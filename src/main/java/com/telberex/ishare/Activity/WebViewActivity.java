/*
 * Shows the page from the "url" extra in a WebView with back, forward, reload and stop controls,
 * and puts the "type" extra in the title bar. Loading is deferred by an AsyncTask: onPreExecute
 * shows the spinner and prepares cookie handling, doInBackground waits one second, and
 * onPostExecute installs a WebViewClient that hides the spinner when a page finishes, then loads
 * the URL. The back key moves back in web history before it closes the screen. Analytics sessions
 * are reported in onResume and onPause.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telberex.ishare.common.R;
import com.telberex.ishare.model.WebAppJavaInterface;
import com.telberex.ishare.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 详细商品信息页面
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	/** WebView控件 */
	private WebView mWebView = null;
	/** 返回 */
	private Button mBackBtn = null;
	/** 标题信息 */
	private TextView mTitleTv = null;
	/** 进度条控件 */
	private ProgressBar mCenterProgress = null;
	/** webview上一页 */
	private ImageView mWebBackIv = null;
	/** webview下一页 */
	private ImageView mWebForwardIv = null;
	/** webview刷新 */
	private ImageView mWebRefreshIv = null;
	/** webview停止 */
	private ImageView mWebStopIv = null;
	/** Url地址 */
	private String mUrl = null;

	/**
	 * Title text from the "type" extra; it is shown in the top bar and compared in onPageFinished
	 * with the weibo auth string.
	 */
	private String mType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview);
		mUrl = getIntent().getStringExtra("url");
		mType = getIntent().getStringExtra("type");
		initViews();
		new WebViewTask().execute();

	}

	public void initViews() {

		mWebBackIv = (ImageView) findViewById(R.id.web_back);
		mWebBackIv.setOnClickListener(this);
		mWebForwardIv = (ImageView) findViewById(R.id.web_forward);
		mWebForwardIv.setOnClickListener(this);
		mWebRefreshIv = (ImageView) findViewById(R.id.web_refresh);
		mWebRefreshIv.setOnClickListener(this);
		mWebStopIv = (ImageView) findViewById(R.id.web_stop);
		mWebStopIv.setOnClickListener(this);
		mCenterProgress = (ProgressBar) findViewById(R.id.center_progress);
		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);
		mTitleTv = (TextView) findViewById(R.id.top_bar_title);
		mWebView = (WebView) findViewById(R.id.webview_content);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		// Pages can call methods of WebAppJavaInterface through the JavaScript name "Android";
		// this depends on JavaScript being enabled above.
		mWebView.addJavascriptInterface(new WebAppJavaInterface(this),
				"Android");
		mTitleTv.setText(mType);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_bar_left_btn) {
			finish();
		} else if (id == R.id.web_back) {
			// Guarded, so a tap at the start or end of history does nothing.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
		} else if (id == R.id.web_forward) {
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
		} else if (id == R.id.web_refresh) {
			mWebView.reload();
		} else if (id == R.id.web_stop) {
			mWebView.stopLoading();
		}

	}

	class WebViewTask extends AsyncTask<Void, Void, Void> {

		CookieManager cookieManager;
		String sessionCookie;

		@Override
		protected void onPreExecute() {

			mCenterProgress.setVisibility(View.VISIBLE);
			// CookieSyncManager.getInstance() throws unless createInstance was called first, so
			// this must run before the client below calls sync().
			CookieSyncManager.createInstance(WebViewActivity.this);
			cookieManager = CookieManager.getInstance();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread, so this one-second wait delays the first load without
			// blocking the UI.
			SystemClock.sleep(1000);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (sessionCookie != null) {
				SystemClock.sleep(1000);
			}

			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (sessionCookie != null) {
						cookieManager.setCookie(url, sessionCookie);
						CookieSyncManager.getInstance().sync();
						SystemClock.sleep(1000);
					}
					// The default returns false, which lets the WebView load the URL itself.
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Runs for every finished page, not only the first, so later navigations also
					// hide the spinner.
					mCenterProgress.setVisibility(View.INVISIBLE);

					if (mTitleTv.getText().toString().equals(getString(R.string.weibo_auth_text))) {
						if (url.contains(StringUtil
								.getUrlPath("json_api/sina_access_token"))) {
							CookieManager cookieManager = CookieManager
									.getInstance();
							String cookieStr = cookieManager.getCookie(url);
						}
					}

					CookieManager cookieManager = CookieManager
							.getInstance();
					String cookieStr = cookieManager.getCookie(url);

					super.onPageFinished(view, url);
				}

			});

			// The client is set before loading, so the first page's finish already hides the
			// spinner.
			mWebView.loadUrl(mUrl);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of 0 keeps a held key from stepping back more than once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			// With no history left the key falls through to the default handling, which closes the
			// activity.
			if (mWebView.canGoBack()) {
				mWebView.goBack();

				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.setVisibility(View.GONE);
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
