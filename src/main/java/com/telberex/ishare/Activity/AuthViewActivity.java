/*
 * Opens the server's weibo authorization page in a WebView with JavaScript enabled. The activity
 * finishes with RESULT_OK as soon as any finished page's URL contains the access-token callback
 * path. Leaving with back before that keeps the default canceled result.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telberex.ishare.util.StringUtil;

/**
 * 新浪微博授权：网页打开服务器的授权地址 json_api/sina_auth_url，跳回服务器的回调 json_api/sina_access_token
 * 且页面加载完时授权完成，以 RESULT_OK 返回(Share2WeiboActivity 随后重新分享)；返回键取消
 */
public class AuthViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (url.contains(StringUtil.getUrlPath("json_api/sina_access_token"))) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		webView.loadUrl(StringUtil.getUrlPath("json_api/sina_auth_url"));
	}
}
