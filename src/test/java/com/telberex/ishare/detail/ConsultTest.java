/*
 * Tests the product question screens against the test shop server: the question list with the
 * shop's replies, asking a new question, and the cases where asking is stopped. openList opens
 * ConsultListActivity and waits for the first page before any row is read. rows and row read the
 * data adapter directly, so positions count only question rows. In the asking flow, the list
 * starts AddConsultActivity for a result. The test replays that intent itself, then hands
 * RESULT_OK back to the list, which must reload with the new question first.
 */
package com.telberex.ishare.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telberex.ishare.Activity.AddConsultActivity;
import com.telberex.ishare.Activity.ConsultListActivity;
import com.telberex.ishare.Activity.LoginActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.shopserver.Data;

import org.junit.Test;

/**
 * Product questions: the list with the shop's replies (ConsultListActivity) and asking one (AddConsultActivity).
 */
public class ConsultTest extends DetailTestBase {

	/**
	 * Returns only after center_progress turns INVISIBLE, which the tests take as the first page
	 * having arrived; reading rows earlier would see an empty or missing adapter.
	 */
	private ConsultListActivity openList(String bpId) throws Exception {
		final ConsultListActivity a = open(ConsultListActivity.class, new Intent().putExtra("bp_id", bpId));
		waitFor(() -> a.findViewById(R.id.center_progress).getVisibility() == View.INVISIBLE);
		return a;
	}

	/**
	 * A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter;
	 * unwrapping it means getCount and positions cover only the questions, not the extra views.
	 */
	private static ListAdapter rows(Activity a) {
		ListAdapter ad = ((ListView) a.findViewById(R.id.consult_list)).getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/**
	 * Builds a fresh view for position i with a null convertView, so a row can be checked without
	 * scrolling or a layout pass.
	 */
	private static View row(Activity a, int i) {
		return rows(a).getView(i, null, (ListView) a.findViewById(R.id.consult_list));
	}

	@Test
	public void questionsShowWithTheShopsReplies() throws Exception {
		// Product 103 has one answered question in the server data, which fills the name, question
		// and reply fields of row 0, and two products in the goods grid.
		ConsultListActivity a = openList("103");
		assertEquals(1, rows(a).getCount());
		View r = row(a, 0);
		assertEquals("小美", text(r, R.id.consumer_name));
		assertEquals("有M码吗？", text(r, R.id.consumer_content));
		assertEquals("有的，亲，M码还有货", text(r, R.id.service_content));
		assertEquals(2, ((GridView) a.findViewById(R.id.consult_goods_show)).getAdapter().getCount());

		// an unanswered question has no reply box
		assertEquals(View.GONE, row(openList("105"), 0).findViewById(R.id.service_layout).getVisibility());
		// a product without questions shows the empty layout with its own ask button
		ConsultListActivity none = openList("108");
		// Product 108 has no questions, so the list shows ll_consult_no_content instead of rows.
		assertEquals(View.VISIBLE, none.findViewById(R.id.ll_consult_no_content).getVisibility());
		none.findViewById(R.id.empty_consult_btn).performClick();
		// The empty layout's own button carries the same bp_id to the ask screen as the list's top
		// bar button would.
		assertEquals("108", started(none, AddConsultActivity.class).getStringExtra("bp_id"));
	}

	@Test
	public void askAQuestionAndTheListReloads() throws Exception {
		// The user record is fetched before login so its username can be compared with the one
		// stored on the new question.
		Data.User jie = user(JIE);
		login(JIE);
		ConsultListActivity list = openList("103");
		list.findViewById(R.id.top_bar_right_btn).performClick();
		// Robolectric records the start-for-result but does not run it, so the test builds
		// AddConsultActivity from that exact intent; the same intent object is needed later for
		// receiveResult.
		Intent ask = shadowOf(list).getNextStartedActivityForResult().intent;
		final AddConsultActivity a = open(AddConsultActivity.class, ask);
		// The goods grid is filled asynchronously, so its adapter is null until the product reply
		// arrives.
		waitFor(() -> ((GridView) a.findViewById(R.id.add_consult_goods_show)).getAdapter() != null);
		assertEquals(2, ((GridView) a.findViewById(R.id.add_consult_goods_show)).getAdapter().getCount());

		type(a, R.id.add_consult_content, "会起球吗？");
		a.findViewById(R.id.btn_add_consult).performClick();
		// The screen finishes only after the server has accepted the question, so later checks of
		// the toast, the result code and the server data are not racing the request.
		waitFor(a::isFinishing);
		assertEquals("提问成功，客服会尽快回复", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The newest question is the last element of the server's list, so it must hold the typed
		// text, the logged-in username and product id 103.
		Data.Question q = server.data.questions.get(server.data.questions.size() - 1);
		assertEquals("会起球吗？", q.content);
		assertEquals(jie.username, q.username);
		assertEquals(103, q.productId);

		// back on the list: reloaded from page 1, the new question first
		shadowOf(list).receiveResult(ask, Activity.RESULT_OK, null);
		waitFor(() -> rows(list).getCount() == 2);
		assertEquals("会起球吗？", text(row(list, 0), R.id.consumer_content));
	}

	@Test
	public void emptyRefusedOrUnsentQuestionsKeepTheScreen() throws Exception {
		// No login has been done here, so the first tap has to stop at the login check.
		AddConsultActivity a = open(AddConsultActivity.class, new Intent().putExtra("bp_id", "103"));
		type(a, R.id.add_consult_content, "有货吗");
		a.findViewById(R.id.btn_add_consult).performClick();
		assertEquals(a.getString(R.string.not_login), toast());
		// started checks that LoginActivity was the activity started; the ask screen stays open
		// and is reused after login.
		started(a, LoginActivity.class);

		// Logging in after the screen is open shows that the login check runs on every tap, not
		// only when the screen is created.
		login(MEI);
		type(a, R.id.add_consult_content, "");
		a.findViewById(R.id.btn_add_consult).performClick();
		assertEquals(a.getString(R.string.empty_content), toast());
		// The pause gives any request time to go out, so zero add_question requests proves that
		// the empty text is stopped on the device.
		idleFor(300);
		assertEquals(0, served("user_question/add_question").size());
		assertTrue(!a.isFinishing());

		// spaces alone: the server refuses, the screen stays with the text
		type(a, R.id.add_consult_content, "  ");
		// Two spaces pass the device's empty check, so the request is sent; this toast comes from
		// the server's refusal.
		a.findViewById(R.id.btn_add_consult).performClick();
		waitToast("请输入提问内容");
		assertTrue(!a.isFinishing());
		// A refused question leaves the result at RESULT_CANCELED, so the list would not reload.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertEquals("  ", text(a, R.id.add_consult_content));
	}
}
