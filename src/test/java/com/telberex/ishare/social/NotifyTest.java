/*
 * Drives the notification screens against the seeded notices of MEI and reads the results back
 * from both the views and server.data. The list activity shows the notices newest id first, and
 * its items are string maps; a tap starts a detail or reply screen for a result, and RESULT_OK
 * from that screen makes the list request the notices again. Opening a notice marks it read on the
 * server, so tests check the read flag through notice(id). Because contents load asynchronously,
 * helpers wait for a view with a given text before clicking it.
 */
package com.telberex.ishare.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.telberex.ishare.Activity.MainActivity;
import com.telberex.ishare.Activity.NotifyCenterActivity;
import com.telberex.ishare.Activity.NotifyCenterDetailActivity;
import com.telberex.ishare.Activity.NotifyCenterReplyQuestionActivity;
import com.telberex.ishare.Activity.SingleGoodsActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.shopserver.Data.Notice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.HashMap;

/**
 * Notifications (seed for 小美: 701 friend request and 703 answered question and 705 rate order 503 unread,
 * 702 follow, 704 order, 706 text read): the list and its unread marks, one notification by type, answered
 * questions, read state kept on the server, and the unread dot on the More tab.
 */
public class NotifyTest extends SocialTestBase {

	/**
	 * Linear search of the server's notices; null when no notice has that id.
	 */
	private Notice notice(int id) {
		for (Notice n : server.data.notices) {
			if (n.id == id) {
				return n;
			}
		}
		return null;
	}

	/** The first view under root whose text is text, or null. */
	private static View withText(View root, String text) {
		// Depth-first from root, so the first match in layout order wins; buttons match too, since
		// Button extends TextView.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// The instanceof test in the loop condition guards the cast, so leaves end the loop at
		// once.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = withText(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Opens a detail for msgId and returns only once shown appears anywhere in its window, because
	 * the content arrives after the request.
	 */
	private NotifyCenterDetailActivity detail(String msgId, final String shown) throws Exception {
		final NotifyCenterDetailActivity d = open(new Intent(RuntimeEnvironment.getApplication(),
				NotifyCenterDetailActivity.class).putExtra("msg_id", msgId));
		waitFor(() -> withText(d.getWindow().getDecorView(), shown) != null);
		return d;
	}

	@SuppressWarnings("unchecked")
	private static String field(ListView list, int i, String key) {
		// List items are HashMap<String, String> rows with keys such as sys_msg_id and is_read;
		// the cast is unchecked.
		return ((HashMap<String, String>) list.getAdapter().getItem(i)).get(key);
	}

	@Test
	public void openAnUnreadFriendRequestAcceptItAndTheListReloadsAsRead() throws Exception {
		login(MEI);
		NotifyCenterActivity n = Robolectric.buildActivity(NotifyCenterActivity.class).setup().get();
		ListView list = (ListView) n.findViewById(R.id.notify_center_list);
		// Six rows are the six seeded notices: row 0 is 706 and row 5 is 701, the unread friend
		// request.
		waitRows(list, 6);
		assertEquals("706", field(list, 0, "sys_msg_id"));
		assertEquals("丽丽" + n.getString(R.string.add_friend_msg),
				((TextView) row(list, 5).findViewById(R.id.notify_info)).getText().toString());
		assertEquals("0", field(list, 5, "is_read"));
		list.performItemClick(row(list, 5), 5, 5);
		// The list starts the detail for a result and passes the notice id as the msg_id extra.
		IntentForResult opened = shadowOf(n).getNextStartedActivityForResult();
		assertEquals("701", opened.intent.getStringExtra("msg_id"));

		NotifyCenterDetailActivity d = open(opened.intent);
		waitFor(() -> withText(d.getWindow().getDecorView(), "接受") != null);
		// Just opening the detail has already marked 701 read on the server, before any button is
		// pressed.
		assertTrue(notice(701).read);
		withText(d.getWindow().getDecorView(), "接受").performClick();
		waitToast("你们已经是好友了");
		// Accepting adds the friendship on both sides.
		assertTrue(server.data.friendsOf(MEI).contains(LI) && server.data.friendsOf(LI).contains(MEI));
		assertNotNull(withText(d.getWindow().getDecorView(), "你接收了丽丽好友请求"));
		d.findViewById(R.id.top_bar_left_btn).performClick();
		// The back button sets RESULT_OK, which is what tells the list to reload.
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());

		// Feeding the result back causes the second get_all_sys_msg request, after which row 5
		// reads as read.
		shadowOf(n).receiveResult(opened.intent, Activity.RESULT_OK, null);
		waitServed("sys/get_all_sys_msg", 2);
		waitRows(list, 6);
		assertEquals("1", field(list, 5, "is_read"));
	}

	@Test
	public void refuseAFollowSeeAnOrderAndRateAnotherOnce() throws Exception {
		login(MEI);
		NotifyCenterDetailActivity d = detail("702", "拒绝关注");
		withText(d.getWindow().getDecorView(), "拒绝关注").performClick();
		waitToast("已拒绝关注");
		// Refusing leaves MEI out of the concerns of LI.
		assertFalse(server.data.concernsOf(LI).contains(MEI));
		assertNotNull(withText(d.getWindow().getDecorView(), "你拒绝了丽丽关注请求"));

		detail("704", "气垫跑步鞋");

		// Notice 705 asks for a rating of order 503, and its OK button refuses until a score is
		// chosen.
		d = detail("705", "纯棉圆领T恤，滋润口红");
		View ok = withText(d.getWindow().getDecorView(), d.getString(R.string.ok));
		ok.performClick();
		assertEquals("请选择评分", toast());
		// The rating group is the second child of detail_content; check(4) selects the radio with
		// id 4, so the appraise path ends in 503/4.
		RadioGroup group = (RadioGroup) ((ViewGroup) d.findViewById(R.id.detail_content)).getChildAt(1);
		group.check(4);
		ok.performClick();
		waitToast("评分成功，谢谢您的评价");
		assertEquals("503/4", served("sys/appraise_v3_0").get(0).path.replace("sys/appraise_v3_0/", ""));
		// A second OK after success only shows the already-rated toast.
		ok.performClick();
		waitToast("您已评价过该订单");
		assertTrue(notice(705).read);
	}

	@Test
	public void answeredQuestionOpensFromTheListAndLeadsToTheProduct() throws Exception {
		login(MEI);
		NotifyCenterActivity n = Robolectric.buildActivity(NotifyCenterActivity.class).setup().get();
		ListView list = (ListView) n.findViewById(R.id.notify_center_list);
		waitRows(list, 6);
		// Row 3 is notice 703, the answered question; it opens the reply screen with product 103
		// rather than a detail.
		list.performItemClick(row(list, 3), 3, 3);
		Intent i = shadowOf(n).getNextStartedActivityForResult().intent;
		assertEquals(NotifyCenterReplyQuestionActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("103", i.getStringExtra("bp_id"));
		NotifyCenterReplyQuestionActivity q = open(i);
		ListView replies = (ListView) q.findViewById(R.id.reply_list);
		waitRows(replies, 1);
		// The reply screen marks 703 read once it has loaded.
		waitFor(() -> notice(703).read);
		q.findViewById(R.id.top_bar_right_btn).performClick();
		assertEquals("103", started(q, SingleGoodsActivity.class).getStringExtra("bp_id"));
	}

	@Test
	public void moreTabShowsTheUnreadDotAndOpensTheList() throws Exception {
		login(MEI);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", "3")).setup();
		MainActivity main = c.get();
		// The first entry of the More tab's second list is the notification entry; its dot shows
		// while any notice is unread.
		final ViewGroup second = (ViewGroup) main.findViewById(R.id.user_second_list).findViewById(R.id.constant_list);
		waitFor(() -> second.getChildCount() > 0
				&& second.getChildAt(0).findViewById(R.id.notify_point).getVisibility() == View.VISIBLE);
		second.getChildAt(0).performClick();
		started(main, NotifyCenterActivity.class);
		// the user picks the first tab; coming back from another screen keeps it
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		tabs.getTabWidget().getChildAt(0).performClick();
		// Pausing and resuming must not move the tab back from the one picked.
		c.pause().resume();
		assertEquals(0, tabs.getCurrentTab());
	}

	@Test
	public void loggedOutSeesNoNotifications() throws Exception {
		// Logged out, the list request is still made, but the progress hides and no rows appear.
		NotifyCenterActivity n = Robolectric.buildActivity(NotifyCenterActivity.class).setup().get();
		waitServed("sys/get_all_sys_msg", 1);
		idle();
		assertEquals(View.INVISIBLE, n.findViewById(R.id.center_progress).getVisibility());
		assertEquals(0, rows((ListView) n.findViewById(R.id.notify_center_list)));
		// The detail also sends its read request, yet builds no content and leaves 701 unread.
		NotifyCenterDetailActivity d = open(new Intent(n, NotifyCenterDetailActivity.class).putExtra("msg_id", "701"));
		waitServed("sys/msg_read_v3_0", 1);
		idle();
		assertEquals(0, ((ViewGroup) d.findViewById(R.id.detail_content)).getChildCount());
		assertFalse(notice(701).read);
	}
}
