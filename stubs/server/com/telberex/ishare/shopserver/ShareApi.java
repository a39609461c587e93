package com.telberex.ishare.shopserver;

/**
 * Shop server endpoints: publishing shares and sharing out.
 */
final class ShareApi {
	private ShareApi() {
	}

	static void register(final ShopServer s) {
		final Data d = s.data;
	}
}
