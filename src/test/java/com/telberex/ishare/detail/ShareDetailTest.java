/*
 * Tests the share detail screen, MultiGoodsActivity, against the test server. It covers the
 * share's fields and links, the zoomable picture popup, adding every product of a share to the
 * cart, and liking. openShare waits for the first load. chooseDialog and chooseAll then walk the
 * colour and size dialog, which must be complete before adding to the cart succeeds. Logged out,
 * the products go to the local cart DAO with no server request. Logged in, they go to the server
 * cart, or to the address screen when the user has no delivery address.
 */
package com.telberex.ishare.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telberex.ishare.Activity.CartDetailActivity;
import com.telberex.ishare.Activity.CartTempDetailActivity;
import com.telberex.ishare.Activity.LoginActivity;
import com.telberex.ishare.Activity.MultiGoodsActivity;
import com.telberex.ishare.Activity.ReceiveAddressActivity;
import com.telberex.ishare.Activity.SingleGoodsActivity;
import com.telberex.ishare.Activity.UserHomePageActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.CartGoods;
import com.telberex.ishare.db.DaoFactory;
import com.telberex.ishare.shopserver.Data;
import com.telberex.ishare.view.GoodsDetailBottomView;
import com.telberex.ishare.view.ZoomImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A share's detail (MultiGoodsActivity): its picture (zoomed), products and publisher, adding all its products
 * to the local or the server cart, and liking it.
 */

public class ShareDetailTest extends DetailTestBase {

	/**
	 * The share is looked up by the goods_id extra; the progress turning INVISIBLE marks the end
	 * of the load, including for an unknown id.
	 */
	private MultiGoodsActivity openShare(String id) throws Exception {
		final MultiGoodsActivity a = open(MultiGoodsActivity.class, new Intent().putExtra("goods_id", id));
		waitFor(() -> a.findViewById(R.id.center_progress).getVisibility() == View.INVISIBLE);
		return a;
	}

	@Test
	public void shareShowsPictureProductsAndPublisher() throws Exception {
		// Share 301 has one product, and its like text shows two likes.
		final MultiGoodsActivity a = openShare("301");
		assertEquals("小美", text(a, R.id.publisher_nickname));
		assertEquals("2015-06-14", text(a, R.id.publish_date));
		assertEquals("2人喜欢", text(a, R.id.like_text));
		assertEquals("今天入手的碎花裙，超显瘦！", text(a, R.id.goods_content));
		GridView grid = (GridView) a.findViewById(R.id.single_goods_list);
		assertEquals(1, grid.getAdapter().getCount());
		// A tapped product opens SingleGoodsActivity with its bp_id and with a tag extra naming
		// this screen as the caller.
		grid.performItemClick(null, 0, 0);
		Intent i = started(a, SingleGoodsActivity.class);
		assertEquals("103", i.getStringExtra("bp_id"));
		assertEquals("MultiGoodsActivity", i.getStringExtra("tag"));
		// The publisher's avatar opens that user's home page, keyed by the username string.
		a.findViewById(R.id.publisher_head_icon).performClick();
		assertEquals("13800000001", started(a, UserHomePageActivity.class).getStringExtra("username"));

		// the big picture opens zoomable once it has loaded
		waitFor(() -> {
			// The tap is repeated on every poll because taps made before the picture loads open no
			// popup.
			a.findViewById(R.id.multi_goods_show).performClick();
			return latestPopup() != null;
		});
		PopupWindow popup = latestPopup();
		assertTrue(popup.isShowing());
		assertNotNull(((ZoomImageView) popup.getContentView().findViewById(R.id.zoom_view)).getDrawable());
		// back_image dismisses the popup, and isShowing turns false.
		popup.getContentView().findViewById(R.id.back_image).performClick();
		assertFalse(popup.isShowing());
	}

	private static PopupWindow latestPopup() {
		// Robolectric tracks popup windows on the application's shadow, so the popup can be found
		// without a reference from the activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the cart icon and waits for the colour/size dialog of the share's products. */
	private Dialog chooseDialog(MultiGoodsActivity a) throws Exception {
		a.findViewById(R.id.goods_cart_img).performClick();
		// The dialog appears only after the share's product data has loaded, so the test waits for
		// a showing dialog and does not read it at once.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Picks the first colour and size of every row on the wheels. */
	private void chooseAll(Dialog dlg) {
		// The products' ListView is the first child of ll_multi_goods_dialog; each row's select_bg
		// opens an alert dialog whose positive button accepts the first colour and size.
		ListView list = (ListView) ((ViewGroup) dlg.findViewById(R.id.ll_multi_goods_dialog)).getChildAt(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.getAdapter().getView(i, null, list).findViewById(R.id.select_bg).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling after each row lets the dialog's choice reach the row before the next dialog
			// opens; otherwise getLatestAlertDialog could return the wrong dialog.
			idle();
		}
	}

	@Test
	public void allProductsGoToTheLocalCartWhenLoggedOut() throws Exception {
		// Share 302 has two products, one of them product 105, which the checks below read.
		MultiGoodsActivity a = openShare("302");
		Dialog dlg = chooseDialog(a);
		// a size not chosen yet: the dialog stays, nothing is stored
		dlg.findViewById(R.id.tv_multi_goods_addtocart).performClick();
		assertEquals(a.getString(R.string.choose_color_size), toast());
		// With a size still unpicked, the add is refused on the device and the local cart DAO
		// stays empty.
		assertEquals(0, DaoFactory.getCartGoodsDao().queryAll().size());

		chooseAll(dlg);
		dlg.findViewById(R.id.tv_multi_goods_addtocart).performClick();
		// Logged out, the add leads to CartTempDetailActivity and stores rows locally.
		started(a, CartTempDetailActivity.class);
		List<CartGoods> cart = DaoFactory.getCartGoodsDao().queryAll();
		assertEquals(2, cart.size());
		// The two stored rows come back in no fixed order, so the shoe is picked by goods id 105.
		CartGoods shoe = cart.get(0).getGoodsId() == 105 ? cart.get(0) : cart.get(1);
		assertEquals("黑", shoe.getGoodsColor());
		assertEquals("40", shoe.getGoodsSize());
		assertEquals("耐克", shoe.getGoodsBrand());
		assertEquals("13800000002", shoe.getPublisher());
		// The local path never calls the server's multi-product add endpoint.
		assertEquals(0, served("json_brand/add_cart_more_product_jump").size());
	}

	@Test
	public void allProductsGoToTheServerCartWhenLoggedIn() throws Exception {
		Data.User jie = user(JIE);
		login(JIE);
		final MultiGoodsActivity a = openShare("302");
		Dialog dlg = chooseDialog(a);
		chooseAll(dlg);
		dlg.findViewById(R.id.tv_multi_goods_addtocart).performClick();
		// The server add is asynchronous, so the test waits until some activity has been started
		// before checking which one.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		started(a, CartDetailActivity.class);
		// Both products are in the user's server cart, and the local cart stays empty.
		assertEquals(2, server.data.cartCount(jie.username));
		assertEquals(0, DaoFactory.getCartGoodsDao().queryAll().size());

		// a user without a delivery address is sent to enter one
		login(LI);
		final MultiGoodsActivity b = openShare("305");
		dlg = chooseDialog(b);
		// Share 305 has a single colour and size, so nothing needs picking before the add.
		dlg.findViewById(R.id.tv_multi_goods_addtocart).performClick();	// one colour, one size: chosen already
		waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
		// LI has no delivery address, so the add leads to ReceiveAddressActivity and not to the
		// cart.
		started(b, ReceiveAddressActivity.class);
	}

	@Test
	public void likeAndUnlikeAShare() throws Exception {
		Data.User mei = user(MEI);
		// The share record is held so that its likes set can be checked after each tap.
		Data.Share share = server.data.share(302);
		login(MEI);
		MultiGoodsActivity a = openShare("302");
		GoodsDetailBottomView bottom = (GoodsDetailBottomView) a.findViewById(R.id.goods_detail_bottom);
		assertFalse(bottom.isIsSelfLike());
		a.findViewById(R.id.like_bottom_btn).performClick();
		waitToast("成功收藏");
		assertTrue(bottom.isIsSelfLike());
		assertTrue(share.likes.contains(mei.username));
		// A newly opened screen reads the count from the server, which proves the like was stored;
		// the seeded 302 starts with no likes, so the count is 1.
		assertEquals("1人喜欢", text(openShare("302"), R.id.like_text));

		// A second tap on the same screen undoes the like, and the server set becomes empty again.
		a.findViewById(R.id.like_bottom_btn).performClick();
		waitToast("取消收藏");
		assertFalse(bottom.isIsSelfLike());
		assertTrue(share.likes.isEmpty());
	}

	@Test
	public void loggedOutLikeOpensLoginAndUnknownShareShowsNothing() throws Exception {
		MultiGoodsActivity a = openShare("302");
		a.findViewById(R.id.like_bottom_btn).performClick();
		assertEquals(a.getString(R.string.not_login), toast());
		started(a, LoginActivity.class);
		// Logged out, the like is stopped on the device: a toast and the login screen, with no
		// msg_like request.
		assertEquals(0, served("json_message/msg_like").size());

		// an unknown share: the page stays empty and its buttons do nothing
		MultiGoodsActivity b = openShare("999");
		// For an unknown id the fields stay empty, and the cart and comment buttons start nothing
		// and send no product detail request.
		assertEquals("", text(b, R.id.publisher_nickname));
		b.findViewById(R.id.goods_cart_img).performClick();
		b.findViewById(R.id.comment_bottom_btn).performClick();
		assertEquals(null, shadowOf(b).getNextStartedActivity());
		assertEquals(0, served("json_brand/brand_product_more_detail").size());
	}
}
