/*
 * Checks the subscription centre for MEI, whose seed holds two tags. The edit list shows the
 * subscribed tags; choosing one and pressing delete removes it on the server and reloads the list.
 * A search fills the add list, and subscribing a result adds it and shows the edit list again.
 * Pressing delete with nothing chosen, or search with nothing typed, gives a toast and sends no
 * request.
 */
package com.telberex.ishare.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telberex.ishare.Activity.SubscribeCenterActivity;
import com.telberex.ishare.common.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Subscriptions: 小美's tags (连衣裙, 口红) listed, one unsubscribed, others found and subscribed.
 */
public class SubscribeTest extends SocialTestBase {

	/**
	 * Text of the label_name view of row i, built fresh by the adapter.
	 */
	private static String name(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.label_name)).getText().toString();
	}

	@Test
	public void unsubscribeOneTagThenFindAndSubscribeAnother() throws Exception {
		login(MEI);
		SubscribeCenterActivity a = Robolectric.buildActivity(SubscribeCenterActivity.class).setup().get();
		ListView edit = (ListView) a.findViewById(R.id.subscribe_edit_list);
		waitRows(edit, 2);
		assertEquals("连衣裙", name(edit, 0));
		// Clicking a row only selects it; the delete button sends the removal.
		edit.performItemClick(row(edit, 0), 0, 0);
		a.findViewById(R.id.delete_subscribe_btn).performClick();
		waitToast("已取消订阅");
		waitRows(edit, 1);
		// Only tag 7 is left on the server.
		assertEquals(new HashSet<Integer>(Arrays.asList(7)), user(MEI).tags);

		((TextView) a.findViewById(R.id.label_search)).setText("鞋");
		a.findViewById(R.id.search_btn).performClick();
		ListView add = (ListView) a.findViewById(R.id.subscribe_add_list);
		// The search for 鞋 returns two tags and makes the add list visible.
		waitRows(add, 2);
		assertEquals(View.VISIBLE, add.getVisibility());
		assertEquals("运动鞋", name(add, 0));
		add.performItemClick(row(add, 0), 0, 0);
		a.findViewById(R.id.add_subscribe_btn).performClick();
		waitToast("订阅成功");
		// Subscribing reloads the edit list back to two rows and adds tag 5.
		waitRows(edit, 2);
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertTrue(user(MEI).tags.contains(5));
	}

	@Test
	public void nothingChosenOrTypedIsRefused() throws Exception {
		login(MEI);
		SubscribeCenterActivity a = Robolectric.buildActivity(SubscribeCenterActivity.class).setup().get();
		waitRows((ListView) a.findViewById(R.id.subscribe_edit_list), 2);
		// Delete with no row chosen toasts choose_label; search with an empty field toasts
		// empty_label; neither request is served and both tags stay.
		a.findViewById(R.id.delete_subscribe_btn).performClick();
		assertEquals(a.getString(R.string.choose_label), toast());
		a.findViewById(R.id.search_btn).performClick();
		assertEquals(a.getString(R.string.empty_label), toast());
		assertTrue(served("json_brand/cancel_book_tag").isEmpty() && served("json_message/match_tag").isEmpty());
		assertEquals(2, user(MEI).tags.size());
	}
}
