package com.telberex.ishare.shopserver;

/**
 * Shop server endpoints: carts, checkout, addresses, orders and returns.
 */
final class CartApi {
	private CartApi() {
	}

	static void register(final ShopServer s) {
		final Data d = s.data;
	}
}
