/*
 * Static wrapper around one shared asynchronous HTTP client for GET and POST requests. Each call
 * shows a toast when no network is detected but still sends the request, and it sets a 20-second
 * timeout first.
 */
package com.telberex.ishare.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.SystemUtil;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;

public class IShareClient {
	/**
	 * Shared by every call, so settings changed in one request apply to all later requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	public static void get(String urlString,
			AsyncHttpResponseHandler res) {
		HttpClient httpClient = client.getHttpClient();
		// Set on the shared client, so once the plain get has run, circular redirects are also
		// allowed for the other methods.
		httpClient.getParams().setParameter(
		        ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
		if(!SystemUtil.isNetworkAvalible()){
			ShowUtil.showsSpecialToast("无网络连接，请检查网络", 1000);
		}
		// 20000 ms, that is 20 seconds.
		client.setTimeout(20000);
		client.get(urlString, res);
	}

	public static void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		if(!SystemUtil.isNetworkAvalible()){
			ShowUtil.showsSpecialToast("无网络连接，请检查网络", 1000);
		}
		client.setTimeout(20000);
		client.get(urlString, params, res);
	}

	public static void post(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		if(!SystemUtil.isNetworkAvalible()){
			ShowUtil.showsSpecialToast("无网络连接，请检查网络", 1000);
		}
		client.setTimeout(20000);
		client.post(urlString, params, res);
	}

	public static void shutdownHttpClient() {
		HttpClient httpClient = client.getHttpClient();
		// The null checks let this run even when no connection manager exists.
		if (httpClient != null && httpClient.getConnectionManager() != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
