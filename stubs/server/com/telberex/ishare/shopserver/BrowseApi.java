package com.telberex.ishare.shopserver;

/**
 * Shop server endpoints: home lists, topics, products, videos, likes and search (issue 5, part 1).
 */
final class BrowseApi {
	private BrowseApi() {
	}

	static void register(final ShopServer s) {
		final Data d = s.data;
	}
}
