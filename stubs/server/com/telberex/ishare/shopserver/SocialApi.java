package com.telberex.ishare.shopserver;

/**
 * Shop server endpoints: friends, user pages, notifications, subscriptions, i-points and push.
 */
final class SocialApi {
	private SocialApi() {
	}

	static void register(final ShopServer s) {
		final Data d = s.data;
	}
}
