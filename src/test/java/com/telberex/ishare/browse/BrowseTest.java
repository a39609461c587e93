/*
 * Drives the app's browsing screens under Robolectric against the test server inherited from
 * AppTest. It checks list row counts, started intents, toasts, and the data and requests the
 * server has recorded. Private helpers unwrap a ListView's header/footer adapter to reach its data
 * rows, simulate a pull-down drag and a footer tap, select ViewPager pages and look rows up by a
 * map key. Each test builds an activity, waits with waitFor for asynchronous loads, acts on a row
 * or button, and then compares the UI with server.data. Screens that need a session are opened
 * only after login(MEI).
 */
package com.telberex.ishare.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telberex.ishare.Activity.ActivityDetailActivity;
import com.telberex.ishare.Activity.CartDetailActivity;
import com.telberex.ishare.Activity.CartTempDetailActivity;
import com.telberex.ishare.Activity.LikeActivity;
import com.telberex.ishare.Activity.LoginActivity;
import com.telberex.ishare.Activity.MainActivity;
import com.telberex.ishare.Activity.PlayerActivity;
import com.telberex.ishare.Activity.SingleGoodsActivity;
import com.telberex.ishare.Activity.SingleGoodsVideoActivity;
import com.telberex.ishare.AppTest;
import com.telberex.ishare.TestSupport;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.CartGoods;
import com.telberex.ishare.db.DaoFactory;
import com.telberex.ishare.shopserver.Data;
import com.telberex.ishare.view.WaterFallView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

/**
 * Browsing: the home tabs' lists (refresh, load more), the Original tab, the old five-tab LikeActivity, topic,
 * product and video details, adding to the local or server cart, playing a video and liking items.
 */
public class BrowseTest extends AppTest {
	/**
	 * Server record of the MEI user, looked up again before every test; assertions compare its
	 * username against the likes and cart entries on the server.
	 */
	private Data.User mMei;

	@Before
	public void setUp() {
		mMei = user(MEI);
	}

	/** Rows of a list without its refresh header and load-more footer. */
	private static ListAdapter rows(ListView lv) {
		// A list with header or footer views wraps its data adapter in a HeaderViewListAdapter.
		// Unwrapping it makes indices and counts cover data rows only, so index 0 is the first
		// item and not the refresh header.
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int count(ListView lv) {
		// Returns zero while the list has no adapter yet, so waitFor conditions can poll before
		// the first load arrives.
		return rows(lv) == null ? 0 : rows(lv).getCount();
	}

	/** Taps the list's load-more footer. */
	private static void loadMore(ListView lv) {
		// Uses the outer (wrapping) adapter, whose last position is the footer. With one header, 5
		// rows and one footer the count is 7, so position 6 is built and clicked, which fires the
		// list's load-more handler.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}

	/** Drags the list down (its first row is the 0-high header, so the list scrolls first) and lets go. */
	private static void pull(ListView lv) {
		// Sends five events 50 ms apart at x=50: a down at y=10, moves to 40, 80 and 400, then an
		// up at 400. The jump to 400 gives the large pull distance, and the up releases it.
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 40, 80, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			lv.onTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
		}
	}

	/** The list of page i of a pager of list fragments, after selecting it. */
	private static ListView page(ViewPager pager, int i, int listId) throws Exception {
		idleFor(100);	// laid out first, so the pages exist when selected
		// Passing false skips the smooth-scroll animation, so the page becomes current without
		// waiting for it.
		pager.setCurrentItem(i, false);
		idleFor(100);
		Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		return (ListView) f.getView().findViewById(listId);
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, String> row(ListView lv, int i) {
		// The unchecked cast assumes every list's data adapter yields HashMap<String, String>
		// items.
		return (HashMap<String, String>) rows(lv).getItem(i);
	}

	/**
	 * Scans rows in order and returns the first one whose key equals value. Calling
	 * value.equals(...) tolerates rows that lack the key.
	 */
	private static int find(ListView lv, String key, String value) {
		for (int i = 0; i < count(lv); i++) {
			if (value.equals(row(lv, i).get(key))) {
				return i;
			}
		}
		// Fails the test instead of returning -1, so callers can use the index directly.
		throw new AssertionError(key + "=" + value + " not in list");
	}

	@Test
	public void homeTabPagesPullToRefreshAndLoadMore() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		final ListView home = page(pager, 0, R.id.main_list);
		// The first request to the home page fills 5 rows.
		waitFor(() -> count(home) == 5);

		pull(home);
		// A refresh when nothing has changed makes a second home/index request, shows the
		// up-to-date toast and keeps the same 5 rows.
		waitFor(() -> served("home/index").size() == 2);
		waitToast("已经是最新数据了");
		assertEquals(5, count(home));

		// Home mixes products, topics and shares, so the number of reachable rows is the sum of
		// all three collections.
		int total = server.data.products.size() + server.data.topics.size() + server.data.shares.size();
		// Each footer tap adds up to 5 rows, capped at total. For example, with total 17, n runs
		// 10, 15, 20, the expected counts are 10, 15, 17, and the loop stops once n reaches 22.
		for (int n = 10; n < total + 5; n += 5) {
			final int want = Math.min(n, total);
			loadMore(home);
			waitFor(() -> count(home) == want);
		}
		assertEquals("已经加载到最后一页", toast());
		assertTrue(served("home/index/4/5").size() == 1);
		loadMore(home);		// footer off: no more requests
		idleFor(300);
		// The request count is unchanged by the extra tap: the initial load, the refresh and the
		// loop's load-more requests add up to 5.
		assertEquals(5, served("home/index").size());

		// the other pages load when selected; "like" also asks the stock of its products
		final ListView like = page(pager, 1, R.id.main_list);
		// The like page loads its rows and then makes exactly one stocks request, which fills each
		// product row's stock label.
		waitFor(() -> count(like) == 5 && served("stocks").size() == 1);
		View r = rows(like).getView(find(like, "product_id", "101"), null, like);
		assertEquals("有货", ((TextView) r.findViewById(R.id.tv_main_list_stock)).getText().toString());
		final ListView bargain = page(pager, 2, R.id.main_list);
		waitFor(() -> count(bargain) == 3);
		assertEquals("享买特价", ((TextView) rows(bargain).getView(0, null, bargain).findViewById(R.id.tv_main_list_mall))
				.getText().toString());
		final ListView video = page(pager, 3, R.id.main_list);
		waitFor(() -> count(video) == 2);
		final ListView topics = page(pager, 4, R.id.main_list);
		waitFor(() -> count(topics) == 3);

		// a topic row opens its detail
		rows(topics).getView(0, null, topics).findViewById(R.id.btn_fragment_goods_detail).performClick();
		// started(...) asserts that the next started activity is of this class and returns its
		// intent. The topic's bp_id is passed as the generic id extra.
		Intent intent = started(main, SingleGoodsVideoActivity.class);
		assertEquals("activity", intent.getStringExtra("fragmentType"));
		assertEquals(row(topics, 0).get("bp_id"), intent.getStringExtra("id"));
	}

	@Test
	public void originalTabListsUsersSharesAndOpensThem() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentTabHost host = (FragmentTabHost) main.findViewById(R.id.tabhost);
		// executePendingTransactions commits the tab switch synchronously, so the Original
		// fragment's pager can be found straight away.
		host.setCurrentTab(1);
		main.getSupportFragmentManager().executePendingTransactions();
		ViewPager pager = (ViewPager) main.findViewById(R.id.original_pager);
		final ListView all = page(pager, 0, R.id.main_list);
		waitFor(() -> count(all) == 4);		// shares of users, not of the shop's editor
		final ListView videos = page(pager, 1, R.id.main_list);
		waitFor(() -> count(videos) == 1);
		final ListView photos = page(pager, 2, R.id.main_list);
		waitFor(() -> count(photos) == 3);

		int i = find(all, "type", "video");
		// Clicking a video share's title opens a detail flagged as original. Its id comes from the
		// row's picOrVideoId, not from an id key.
		rows(all).getView(i, null, all).findViewById(R.id.list_fragment_title).performClick();
		Intent intent = next(main);
		assertEquals("original_video", intent.getStringExtra("fragmentType"));
		assertEquals("yes", intent.getStringExtra("original_mark"));
		assertEquals(row(all, i).get("picOrVideoId"), intent.getStringExtra("id"));
	}

	@Test
	public void likeActivityTabsWorkInTheOldHome() throws Exception {
		login(MEI);
		ActivityController<LikeActivity> c = Robolectric.buildActivity(LikeActivity.class).setup();
		LikeActivity like = c.get();
		FragmentTabHost host = (FragmentTabHost) like.findViewById(R.id.tabhost);
		// LikeActivity opens on tab 3, the liked-items waterfall.
		assertEquals(3, host.getCurrentTab());
		// my likes: products 103, 107 and share 305; a product opens the product detail
		final WaterFallView mine = (WaterFallView) like.findViewById(R.id.waterfall);
		// The waterfall adapter counts one item beyond the 3 likes, hence 1 + 3 and, below, 1 + 4.
		waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1 + 3);
		// Position 1 is the first liked item, product 103.
		mine.performItemClick(null, 1, 0);
		Intent intent = next(like);
		assertEquals("103", intent.getStringExtra("bp_id"));
		// liking another product there reloads the list once on coming back
		SingleGoodsActivity goods = Robolectric.buildActivity(SingleGoodsActivity.class,
				new Intent().putExtra("bp_id", "101")).setup().get();
		final TextView price = (TextView) goods.findViewById(R.id.single_goods_price);
		waitFor(() -> price.getText().length() > 0);
		goods.findViewById(R.id.like_bottom_btn).performClick();
		waitToast("成功收藏");
		// The first resume after a like elsewhere reloads the list once. The second resume, with
		// no new like, must not fetch again, which leaves two my_like requests: the initial load
		// and the reload.
		c.pause().resume();
		waitFor(() -> mine.getAdapter().getCount() == 1 + 4);
		c.pause().resume();
		idleFor(300);
		assertEquals(2, served("json_profile/my_like").size());

		// tab 0: topics; the menu button (cast to its host) opens the sliding menu
		host.setCurrentTab(0);
		like.getSupportFragmentManager().executePendingTransactions();
		final ListView topics = (ListView) like.findViewById(R.id.activity_list);
		waitFor(() -> count(topics) == 3);
		like.findViewById(R.id.btn_back_common).performClick();
		assertTrue(like.getSlidingMenu().isMenuShowing());
		// Closes the sliding menu before the list is used.
		like.showContent();
		// Position 1 of the topic list opens topic 201.
		topics.performItemClick(null, 1, 0);
		intent = started(like, ActivityDetailActivity.class);
		assertEquals("201", intent.getStringExtra("topic_id"));

		// tab 1: authenticated photos, the top radio switches to the others
		host.setCurrentTab(1);
		like.getSupportFragmentManager().executePendingTransactions();
		idleFor(100);
		final WaterFallView auth = (WaterFallView) like.findViewById(R.id.waterfall);
		waitFor(() -> auth.getAdapter() != null && auth.getAdapter().getCount() == 1 + 2);
		((RadioGroup) like.findViewById(R.id.radio_group)).check(R.id.second_tab);
		// Switching the radio issues exactly one request to the recommend-order endpoint.
		waitFor(() -> served("json_brand/original_recommend_order/1/30").size() == 1);

		// tab 4: More, its menu button works here too
		host.setCurrentTab(4);
		like.getSupportFragmentManager().executePendingTransactions();
		like.findViewById(R.id.btn_back_common).performClick();
		assertTrue(like.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void leavingTheOldHomeBeforeItsListsArriveIsQuiet() throws Exception {
		login(MEI);
		ActivityController<LikeActivity> c = Robolectric.buildActivity(LikeActivity.class).setup();
		FragmentTabHost host = (FragmentTabHost) c.get().findViewById(R.id.tabhost);
		// The tab switches and the destroy all run inside this block, so both list requests are
		// still unanswered when the activity is gone.
		synchronized (server.data) {	// the server answers only once the screen is gone
			host.setCurrentTab(2);	// the choiceness list's first page
			c.get().getSupportFragmentManager().executePendingTransactions();
			idle();
			host.setCurrentTab(4);	// More's profile
			c.get().getSupportFragmentManager().executePendingTransactions();
			idle();
			c.pause().stop().destroy();
		}
		// Once the lock is released the two requests are served. awaitRequests and idle then let
		// their callbacks run against the destroyed screens, and the test passes only if nothing
		// throws.
		waitServed("profile/set_profile_info_v3_0", 1);
		waitServed("json_brand2/b2c_choose_list_stock", 1);
		TestSupport.awaitRequests();
		idle();
	}

	@Test
	public void choicenessListKeepsItsRowsLikesAndBuysToTheServerCart() throws Exception {
		login(MEI);
		ActivityController<LikeActivity> c = Robolectric.buildActivity(LikeActivity.class).setup();
		LikeActivity like = c.get();
		FragmentTabHost host = (FragmentTabHost) like.findViewById(R.id.tabhost);
		host.setCurrentTab(2);
		like.getSupportFragmentManager().executePendingTransactions();
		idleFor(100);
		final ListView list = (ListView) like.findViewById(R.id.choiceness_list);
		waitFor(() -> count(list) == 5);
		loadMore(list);
		waitFor(() -> count(list) == 10);
		// back from a detail screen: the rows stay
		c.pause().resume();
		idleFor(500);
		assertEquals(10, count(list));

		// like: server and row count change
		final int i = find(list, "bp_id", "101");
		View r = rows(list).getView(i, null, list);
		r.findViewById(R.id.choiceness_like_layout).performClick();
		// The row map's like_count turns to "1", which shows the row data is updated in place
		// without a reload.
		waitFor(() -> "1".equals(row(list, i).get("like_count")));
		assertTrue(server.data.product(101).likes.contains(mMei.username));
		assertEquals("成功收藏", toast());

		// buy: colours and sizes, then the server cart
		r.findViewById(R.id.choiceness_subscribe_layout).performClick();
		Dialog d = chooser();
		chooseSize(d, "M");
		d.findViewById(R.id.tv_add_to_cart).performClick();
		waitToast("已加入购物车");
		assertEquals(4, server.data.cartCount(mMei.username));		// 3 before
		started(like, CartDetailActivity.class);

		// closed, the list leaves no like receiver behind
		c.pause().stop().destroy();
		// The list registers a receiver for the likes broadcast; destroying the activity must
		// unregister it.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.telberex.goods.likes")).isEmpty());
	}

	/** Waits for the colour/size chooser to show. */
	private Dialog chooser() throws Exception {
		// Requires the latest dialog to be showing and to contain the chooser's goods layout, so
		// any other dialog does not satisfy the wait.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.ll_to_cart_goods) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the size button with this text in the colour/size chooser. */
	private static void chooseSize(Dialog d, String size) {
		LinearLayout goods = (LinearLayout) d.findViewById(R.id.ll_to_cart_goods);
		// The size RadioGroup is the first child of the goods layout's third child. This lookup
		// depends on the chooser's view order.
		RadioGroup sizes = (RadioGroup) ((ViewGroup) goods.getChildAt(2)).getChildAt(0);
		for (int i = 0; i < sizes.getChildCount(); i++) {
			RadioButton b = (RadioButton) sizes.getChildAt(i);
			if (b.getText().toString().equals(size)) {
				b.performClick();
				return;
			}
		}
		// Reached when no size button carries the text, for example a size the product does not
		// offer.
		throw new AssertionError("no size " + size);
	}

	@Test
	public void topicDetailPagesOpenProducts() throws Exception {
		ActivityDetailActivity a = Robolectric.buildActivity(ActivityDetailActivity.class,
				new Intent().putExtra("topic_id", "201").putExtra("title", "夏日清凉季")).setup().get();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// Topic 201 yields a single page.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
		idleFor(100);
		View first = pager.findViewById(R.id.first_item);
		assertEquals("碎花连衣裙",
				((TextView) first.findViewById(R.id.activity_item_description)).getText().toString());
		first.performClick();
		Intent intent = started(a, SingleGoodsActivity.class);
		assertEquals("103", intent.getStringExtra("bp_id"));
		assertEquals("hdDetail", intent.getStringExtra("mark"));
		// a volume key leaves the page open; back closes it
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());

		// an unknown topic shows no pages
		a = Robolectric.buildActivity(ActivityDetailActivity.class, new Intent().putExtra("topic_id", "999")).setup()
				.get();
		final ViewPager none = (ViewPager) a.findViewById(R.id.viewpager);
		// Waits for an adapter rather than a count, because an unknown topic still installs one,
		// just with no pages.
		waitFor(() -> none.getAdapter() != null);
		assertEquals(0, none.getAdapter().getCount());
	}

	@Test
	public void productDetailChoosesColourAndSizeIntoTheLocalCart() throws Exception {
		ActivityController<SingleGoodsActivity> c = Robolectric.buildActivity(SingleGoodsActivity.class,
				new Intent().putExtra("bp_id", "101")).setup();
		SingleGoodsActivity a = c.get();
		final TextView price = (TextView) a.findViewById(R.id.single_goods_price);
		waitFor(() -> "¥79".equals(price.getText().toString()));
		assertEquals("优衣库", ((TextView) a.findViewById(R.id.single_goods_brand)).getText().toString());
		final android.widget.GridView similar = (android.widget.GridView) a.findViewById(R.id.similar_goods_list);
		waitFor(() -> similar.getAdapter().getCount() == 2);	// 102 (brand), 106 (tag)

		a.findViewById(R.id.subscrib_bottom_btn).performClick();
		Dialog d = chooser();
		d.findViewById(R.id.tv_add_to_cart).performClick();		// no size yet
		assertEquals(a.getString(R.string.choose_color_size), toast());
		chooseSize(d, "M");
		d.findViewById(R.id.tv_add_to_cart).performClick();
		// While logged out, the item goes to the local database cart and no server add-to-cart
		// request is made.
		started(a, CartTempDetailActivity.class);
		List<CartGoods> cart = DaoFactory.getCartGoodsDao().queryAll();
		assertEquals(1, cart.size());
		assertEquals("白", cart.get(0).getGoodsColor());
		assertEquals("M", cart.get(0).getGoodsSize());
		assertEquals(0, served("json_brand/add_cart_more_product_jump").size());
		// closed, the detail leaves no comment receiver behind
		c.pause().stop().destroy();
		// The detail registers a receiver for the comment broadcast; destroy must unregister it.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.telberex.commet.add")).isEmpty());

		// a sold-out product offers no choice
		a = Robolectric.buildActivity(SingleGoodsActivity.class, new Intent().putExtra("bp_id", "110")).setup().get();
		final TextView p2 = (TextView) a.findViewById(R.id.single_goods_price);
		waitFor(() -> "¥399".equals(p2.getText().toString()));
		a.findViewById(R.id.subscrib_bottom_btn).performClick();
		// A sold-out product shows this toast instead of opening the chooser.
		waitToast("该商品已售罄，暂不支持购买！");

		// logged in: the server cart
		login(MEI);
		a = Robolectric.buildActivity(SingleGoodsActivity.class, new Intent().putExtra("bp_id", "105")).setup().get();
		final TextView p3 = (TextView) a.findViewById(R.id.single_goods_price);
		waitFor(() -> "¥699".equals(p3.getText().toString()));
		a.findViewById(R.id.subscrib_bottom_btn).performClick();
		d = chooser();
		chooseSize(d, "41");
		d.findViewById(R.id.tv_add_to_cart).performClick();
		waitToast("已加入购物车");
		started(a, CartDetailActivity.class);
		// The newest server cart entry is the last element of the list.
		Data.CartItem item = server.data.carts.get(server.data.carts.size() - 1);
		assertEquals(105, item.productId);
		// The entry stores a size id, which is resolved through the product's sizes back to the
		// chosen name.
		assertEquals("41", server.data.product(105).size(item.sizeId).name);
		assertEquals(1, DaoFactory.getCartGoodsDao().queryAll().size());	// the local cart is untouched
	}

	@Test
	public void videoDetailPlaysAndItsLikeReachesTheServerThroughTheList() throws Exception {
		login(MEI);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		final ListView videos = page((ViewPager) main.findViewById(R.id.pager), 3, R.id.main_list);
		waitFor(() -> count(videos) == 2);
		rows(videos).getView(0, null, videos).findViewById(R.id.btn_fragment_goods_detail).performClick();
		Intent intent = next(main);
		assertEquals("video", intent.getStringExtra("fragmentType"));
		final String id = intent.getStringExtra("id");
		// The share is looked up by the numeric id from the intent, so later assertions use its
		// content, video id and likes.
		Data.Share share = server.data.share(Integer.parseInt(id));

		final SingleGoodsVideoActivity v = Robolectric.buildActivity(SingleGoodsVideoActivity.class, intent).setup()
				.get();
		final TextView title = (TextView) v.findViewById(R.id.tv_title);
		waitFor(() -> share.content.equals(title.getText().toString()));
		v.findViewById(R.id.rl_photo_video_view).performClick();
		intent = started(v, PlayerActivity.class);
		// The player is handed the share's video id.
		assertEquals(share.youkuId, intent.getStringExtra("id"));
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		// The player's content view has a TextView as its first child, and that text names the
		// video being played.
		TextView screen = (TextView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("正在播放视频：" + share.youkuId, screen.getText().toString());

		// back to the list and out again: the like is still sent once
		c.pause().resume();
		v.findViewById(R.id.iv_single_goods_video_like).performClick();
		// The button is selected at once, before the request completes.
		assertTrue(v.findViewById(R.id.iv_single_goods_video_like).isSelected());
		// Waits for the first like request, then idles 500 ms so a duplicate send would also show
		// up before the exact count is checked.
		waitFor(() -> served("video/like").size() >= 1);
		idleFor(500);
		assertEquals(1, served("video/like").size());
		assertTrue(share.likes.contains(mMei.username));
		// After resume, the list row shows the new count of 1 followed by the like label.
		assertEquals("1喜欢", ((Button) rows(videos).getView(0, null, videos).findViewById(R.id.btn_fragment_like))
				.getText().toString());
	}

	@Test
	public void likesAndUnlikesFromTheListsAndTheProductDetail() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView home = page((ViewPager) main.findViewById(R.id.pager), 0, R.id.main_list);
		waitFor(() -> count(home) == 5);
		// logged out: the login screen, no request
		int p = find(home, "type", "product");
		// While logged out, liking opens the login screen, and no product/like request follows
		// even after idling.
		rows(home).getView(p, null, home).findViewById(R.id.btn_fragment_like).performClick();
		started(main, LoginActivity.class);
		idleFor(200);
		assertEquals(0, served("product/like").size());

		login(MEI);
		// The product id is read from the row's id key.
		final Data.Product product = server.data.product(Integer.parseInt(row(home, p).get("id")));
		final Button btn = (Button) rows(home).getView(p, null, home).findViewById(R.id.btn_fragment_like);
		btn.performClick();
		waitFor(() -> product.likes.contains(mMei.username));
		final int i = p;
		waitFor(() -> "true".equals(row(home, i).get("user_like_it")));
		View r = rows(home).getView(p, null, home);
		// The label is the server's like count followed by the suffix, and the button is selected
		// while liked.
		assertEquals(product.likes.size() + "喜欢", ((Button) r.findViewById(R.id.btn_fragment_like)).getText());
		assertTrue(r.findViewById(R.id.btn_fragment_like).isSelected());
		// A second click unlikes, and the row's user_like_it flag becomes "false".
		r.findViewById(R.id.btn_fragment_like).performClick();
		waitFor(() -> "false".equals(row(home, i).get("user_like_it")));
		assertFalse(product.likes.contains(mMei.username));

		// a topic (topics page) and a recommendation (Original tab's photos page)
		final ListView topics = page((ViewPager) main.findViewById(R.id.pager), 4, R.id.main_list);
		waitFor(() -> count(topics) == 3);
		int t = find(topics, "bp_id", "202");
		rows(topics).getView(t, null, topics).findViewById(R.id.btn_fragment_like).performClick();
		waitFor(() -> server.data.topic(202).likes.contains(mMei.username));
		FragmentTabHost host = (FragmentTabHost) main.findViewById(R.id.tabhost);
		host.setCurrentTab(1);
		main.getSupportFragmentManager().executePendingTransactions();
		final ListView photos = page((ViewPager) main.findViewById(R.id.original_pager), 2, R.id.main_list);
		waitFor(() -> count(photos) == 3);
		int s = find(photos, "id", "302");
		rows(photos).getView(s, null, photos).findViewById(R.id.btn_fragment_like).performClick();
		waitFor(() -> server.data.share(302).likes.contains(mMei.username));
		// The photos row sends its like through recommend/like, exactly once.
		assertEquals(1, served("recommend/like").size());

		// the product detail's bottom bar
		SingleGoodsActivity a = Robolectric.buildActivity(SingleGoodsActivity.class,
				new Intent().putExtra("bp_id", "103")).setup().get();
		final TextView price = (TextView) a.findViewById(R.id.single_goods_price);
		waitFor(() -> price.getText().length() > 0);
		a.findViewById(R.id.like_bottom_btn).performClick();	// 103 was liked: now not
		waitFor(() -> !server.data.product(103).likes.contains(mMei.username));
		waitToast("取消收藏");
	}
}
