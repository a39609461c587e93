package com.telberex.ishare.shopserver;

/**
 * Shop server endpoints: share details, comments, questions, search and filters (issue 5, part 2).
 */
final class DetailApi {
	private DetailApi() {
	}

	static void register(final ShopServer s) {
		final Data d = s.data;
	}
}
