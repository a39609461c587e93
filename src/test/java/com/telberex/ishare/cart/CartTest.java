/*
 * Drives the logged-out cart screen against the local cart table and the test server. openLocal
 * waits until the stock and price check has been served once, and operate opens a row's operation
 * dialog and returns the popup that follows. Each test then asserts both the screen's total and
 * the rows the DAO reads back. Row positions are flat ones of the expandable list: position 0 is
 * the group header and the goods rows follow it.
 */
package com.telberex.ishare.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.telberex.ishare.Activity.CartDetailActivity;
import com.telberex.ishare.Activity.CartTempDetailActivity;
import com.telberex.ishare.Activity.ReceiveAddressActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.CartGoods;
import com.telberex.ishare.db.DaoFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The local cart of a logged-out user (SQLite): stock and price check, edits on the wheels, delete, and
 * buying without login.
 */
public class CartTest extends CartTestBase {

	/**
	 * Opening is not enough on its own: the rows and total reflect the server's stock and prices
	 * only after the check request has been answered.
	 */
	private CartTempDetailActivity openLocal() throws Exception {
		CartTempDetailActivity a = open(intent(CartTempDetailActivity.class));
		waitServed("json_brand2/check_temp_cart_stock_price", 1);
		return a;
	}

	/** Taps a goods row and picks an operation of the dialog (0 detail, 1 edit, 2 delete). */
	private View operate(Activity a, int flatPos, int op) {
		((ExpandableListView) a.findViewById(R.id.goods_detail)).performItemClick(null, flatPos, 0);
		// The dialog's item position doubles as its id. Edit and delete each show a popup window,
		// and its content view is returned so that callers can tap inside it.
		ListView ops = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cart);
		ops.performItemClick(null, op, op);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void localCartChecksStockAndPriceThenEditsOnTheWheels() throws Exception {
		addLocal(101, 1012, 10121, 1, 99);		// 黑 M, old price
		addLocal(110, 1101, 11011, 1, 399);		// sold out since
		CartTempDetailActivity a = openLocal();
		// Only the first of the two lines survives the check, and its stored price moves from 99
		// to 79. The total is therefore ￥79.0, with one group left.
		List<CartGoods> rows = DaoFactory.getCartGoodsDao().queryAll();
		assertEquals(1, rows.size());
		assertEquals(79f, rows.get(0).getGoodsPrice(), 0);
		assertEquals("￥79.0", total(a));
		assertEquals(1, ((ExpandableListView) a.findViewById(R.id.goods_detail)).getExpandableListAdapter()
				.getGroupCount());

		// Flat position 1 is the first goods row under the single group. Operation 1 opens the
		// edit popup, which must load the product detail before its wheels can be filled.
		View popup = operate(a, 1, 1);
		waitServed("json_brand/brand_product_detail", 1);
		popup.findViewById(R.id.modify_color_size_bg).performClick();
		wheels().get(0).setCurrentItem(1);				// 黑, then back to 白: the size wheel moves to M
		wheels().get(0).setCurrentItem(0);
		clickOk();
		assertEquals("白", text(popup, R.id.modify_color));
		assertEquals("M", text(popup, R.id.modify_size));
		popup.findViewById(R.id.modify_number_bg).performClick();
		assertEquals(3, wheels().get(0).getAdapter().getItemsCount());	// 白 M: 3 in stock
		wheels().get(0).setCurrentItem(2);
		clickOk();
		// Saving writes the new colour, size and count back to the row, and 3 × 79 gives the
		// ￥237.0 total.
		popup.findViewById(R.id.ok_modify).performClick();
		rows = DaoFactory.getCartGoodsDao().queryAll();
		assertEquals("1011/10112/3", rows.get(0).getGoodsColorId() + "/" + rows.get(0).getGoodsSizeId() + "/"
				+ rows.get(0).getGoodsNum());
		assertEquals("￥237.0", total(a));
	}

	@Test
	public void localCartDeletesAndBuysWithoutLogin() throws Exception {
		addLocal(101, 1012, 10121, 1, 79);
		addLocal(108, 1081, 10811, 1, 218);
		CartTempDetailActivity a = openLocal();
		// Operation 2 on the first goods row shows the delete confirmation. Confirming it removes
		// the line of product 101 and leaves 108 at 218.
		View confirm = operate(a, 1, 2);
		confirm.findViewById(R.id.ok_del).performClick();
		List<CartGoods> rows = DaoFactory.getCartGoodsDao().queryAll();
		assertEquals(1, rows.size());
		assertEquals(108, rows.get(0).getGoodsId());
		assertEquals("￥218.0", total(a));

		// A logged-out checkout first asks for an address, for result, flagged as a temporary
		// user. Only after an OK result does the screen start the logged-in cart screen and
		// finish.
		a.findViewById(R.id.pay_btn).performClick();
		Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ReceiveAddressActivity.class.getName(), ask.getComponent().getClassName());
		assertTrue(ask.getBooleanExtra("isUserTemp", false));
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent());
		started(a, CartDetailActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void sameColourAndSizeHoldAtMostThreePieces() throws Exception {
		addLocal(101, 1011, 10112, 2, 79);		// 白 M
		addLocal(101, 1012, 10121, 2, 79);		// 黑 M
		CartTempDetailActivity a = openLocal();
		// Flat position 2 is the second goods row, the 黑 M line. Moving it to 白 M would join two
		// lines of 2 pieces each into 4, over the limit of 3, so the save is refused and both
		// counts stay at 2.
		View popup = operate(a, 2, 1);
		waitServed("json_brand/brand_product_detail", 1);
		popup.findViewById(R.id.modify_color_size_bg).performClick();
		wheels().get(1).setCurrentItem(1);				// 白 M
		clickOk();
		popup.findViewById(R.id.ok_modify).performClick();
		assertEquals("相同颜色尺寸最多只能添加3件", toast());
		assertEquals(2, DaoFactory.getCartGoodsDao().getSameGoodsNum(101, "1012", "10121"));
		assertEquals(2, DaoFactory.getCartGoodsDao().getSameGoodsNum(101, "1011", "10112"));
	}
}
