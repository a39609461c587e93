/*
 * Holds the social-login settings in two nested holders. The Weibo holder has the app key, the
 * OAuth2 callback URL, the requested scope and the query-parameter names for an authorize request.
 * The Weixin holder has only the app id.
 */
package com.telberex.ishare.util;

/**
 * 社交网站常量：存储微信，微博的key
 */
public class SNSConstants {

	/**
	 * 微博常量
	 */
	public static class WeiboConstants {
		/** 申请好的key--视具体应用而定 */
		public static final String APP_KEY = "YOUR_WEIBO_APP_KEY"; // 应用的APP_KEY
		/** 回调URL */
		public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

		/** 微博Scope 授权选项 */
		public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog," + "invitation_write";

		// /////////////////////	OAuth2的Authorize	/////////////////////
		public static final String RESPONSE_TYPE = "response_type";
		/**
		 * These are OAuth2 parameter names, not values; for example, CLIENT_ID is the name under
		 * which the app key is sent.
		 */
		public static final String CLIENT_ID = "client_id";
		public static final String USER_REDIRECT_URL = "redirect_uri";
		/**
		 * 认证后的页面样式
		 */
		public static final String DISPLAY = "display";
		public static final String USER_SCOPE = "scope";
		public static final String PACKAGE_NAME = "packagename";
		public static final String KEY_HASH = "key_hash";
	}

	/**
	 * 微信常量
	 */
	public static class WeixinConstants {
		public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	}

}
