/*
 * Runs the logged-in cart screen against the test server's cart data. Every change reloads the
 * cart from the same path, so openCart waits for a given cumulative number of loads. cart() reads
 * MEI's lines straight from the server to check what a tap changed. Rows are tapped by flat
 * position in the expandable list, group headers included, and clickItem then picks an entry of
 * the row's item dialog.
 */
package com.telberex.ishare.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ExpandableListView;

import com.telberex.ishare.Activity.CartDetailActivity;
import com.telberex.ishare.Activity.OrderInfoActivity;
import com.telberex.ishare.Activity.ReceiveAddressActivity;
import com.telberex.ishare.Activity.WebViewActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.DaoFactory;
import com.telberex.ishare.model.WebAppJavaInterface;
import com.telberex.ishare.shopserver.Data;
import com.telberex.ishare.util.WebServerConstants;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart of a logged-in user: merging the local cart, counts, delete, pay mode, checking out to the pay
 * page and the pay page's success hook.
 */
public class ServerCartTest extends CartTestBase {

	private CartDetailActivity openCart(int loads) throws Exception {
		CartDetailActivity a = open(intent(CartDetailActivity.class));
		waitServed("json_brand2/view_cart_real_time_price3_2", loads);
		return a;
	}

	private List<Data.CartItem> cart() {
		List<Data.CartItem> l = new ArrayList<Data.CartItem>();
		// Lines of other users in the shared data are left out, so sizes and indexes refer to
		// MEI's cart only.
		for (Data.CartItem c : server.data.carts) {
			if (c.username.equals(MEI)) {
				l.add(c);
			}
		}
		return l;
	}

	/** Taps a row of the cart (flat position: groups and their goods). */
	private void tap(CartDetailActivity a, int flatPos) {
		((ExpandableListView) a.findViewById(R.id.goods_detail)).performItemClick(null, flatPos, 0);
	}

	@Test
	public void mergesTheLocalCartThenChangesCountAndDeletes() throws Exception {
		// The local line is added before login so that the login merges it into the server cart
		// and empties the local table.
		addLocal(102, 1021, 10211, 1, 249);
		login(MEI);
		CartDetailActivity a = openCart(1);
		assertEquals(3, cart().size());
		assertEquals(0, DaoFactory.getCartGoodsDao().getGoodsCount());
		assertEquals("￥764.0", total(a));			// 优衣库 79 + 249, 欧莱雅 2 × 218

		tap(a, 1);									// 纯棉圆领T恤 (851)
		clickItem(1);
		// Wheel index 1 means a count of 2, which adds one more 79 to the total: 764 + 79 = 843.
		wheels().get(0).setCurrentItem(1);
		clickOk();
		waitServed("json_brand2/view_cart_real_time_price3_2", 2);
		assertEquals(2, cart().get(0).count);
		assertEquals("￥843.0", total(a));

		tap(a, 2);									// 修身牛仔裤, merged
		// Item 2 of the dialog asks for deletion, and OK confirms it. Removing the merged 249 line
		// leaves 843 − 249 = 594 over two lines.
		clickItem(2);
		clickOk();
		waitServed("json_brand2/view_cart_real_time_price3_2", 3);
		assertEquals(2, cart().size());
		assertEquals("￥594.0", total(a));
	}

	@Test
	public void choosesPayModeAndChecksOutToThePayPage() throws Exception {
		login(MEI);
		CartDetailActivity a = openCart(1);
		tap(a, 0);									// 优衣库
		clickItem(1);								// 在线支付
		waitServed("json_brand2/view_cart_real_time_price3_2", 2);
		// The choice is stored on the server as mode "2" and shown on the group header, which is
		// bound directly from the adapter.
		assertEquals("2", cart().get(0).payMode);
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.goods_detail);
		View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		assertEquals(View.VISIBLE, group.findViewById(R.id.group_pay_mode).getVisibility());
		assertEquals("支付方式:在线支付", text(group, R.id.group_pay_mode));

		a.findViewById(R.id.pay_btn).performClick();
		// Checkout places the order and finishes the cart screen. The result is one pending order
		// of 3 pieces, an empty cart, and stock taken off the ordered size.
		waitFor(a::isFinishing);
		Data.Order o = server.data.orders.get(0);
		assertEquals(MEI, o.username);
		assertEquals(0, o.state);
		assertEquals(3, o.count());
		assertEquals(0, cart().size());
		assertEquals(2, server.data.product(101).size(10112).stock);
		Intent pay = shadowOf(a).getNextStartedActivity();
		// The pay page's URL is the online payment base with the order id appended.
		assertEquals(WebServerConstants.PAY_ONLINE + o.id, pay.getStringExtra("url"));
		assertEquals("商品支付", pay.getStringExtra("type"));

		// the pay page itself is billing: only its success hook, as the page's script calls it
		WebViewActivity web = open(pay);
		// Only a method marked with JavascriptInterface can be called from the page's script, so
		// the test checks the annotation before calling the hook. Success opens the order screen
		// and closes the web page.
		assertTrue(WebAppJavaInterface.class.getMethod("onSuccess").isAnnotationPresent(JavascriptInterface.class));
		new WebAppJavaInterface(web).onSuccess();
		started(web, OrderInfoActivity.class);
		assertTrue(web.isFinishing());
	}

	@Test
	public void refusesCountsOverStockAndAsksForAnAddressAtCheckout() throws Exception {
		// This size's stock is cut to 2 and MEI's addresses are removed, so both the count change
		// and the checkout must be refused.
		server.data.product(108).size(10811).stock = 2;
		server.data.addresses.removeIf(ad -> ad.username.equals(MEI));
		login(MEI);
		CartDetailActivity a = openCart(1);
		tap(a, 3);									// 保湿面霜 × 2
		clickItem(1);
		// Wheel index 2 asks for 3 pieces, over the stock of 2. The server refuses, a toast shows,
		// and the line keeps its count of 2.
		wheels().get(0).setCurrentItem(2);
		clickOk();
		waitServed("json_brand/change_cart_count", 1);
		assertEquals("库存不足", toast());
		assertEquals(2, cart().get(1).count);

		// With no address, checkout opens the address screen for result and leaves both lines in
		// the cart.
		a.findViewById(R.id.pay_btn).performClick();
		waitServed("json_brand2/cart_userinfo3_3", 1);
		assertEquals(ReceiveAddressActivity.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals("请填写收货地址", toast());
		assertEquals(2, cart().size());
	}
}
