/*
 * Tests the new My shares list in ShareDetail: paging, load more, liking from the row and from the
 * detail screen, deleting, the empty list, and the logged-out case. open builds the activity and
 * stores its ListView in mList. row and rowText read through mList, so open must run first in each
 * test. Row positions skip header views, so row 0 is always the first share. A like made elsewhere
 * reaches the list through a broadcast.
 */
package com.telberex.ishare.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telberex.ishare.Activity.ShareDetail;
import com.telberex.ishare.Activity.UserShareActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.shopserver.Data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * My shares (the new list): pages of the user's photos and videos, load more, like (also from the detail
 * screen), delete; an empty list; not logged in.
 */
public class MySharesTest extends ShareTestBase {

	/**
	 * Set by open and read by row and rowText; it points at the list of the most recently opened
	 * screen.
	 */
	private ListView mList;

	private View row(int i) {
		// Adds the header count so that i is a share index, not an adapter position.
		return mList.getAdapter().getView(i + mList.getHeaderViewsCount(), null, mList);
	}

	private String rowText(int i, int id) {
		return ((TextView) row(i).findViewById(id)).getText().toString();
	}

	private ActivityController<ShareDetail> open() {
		ActivityController<ShareDetail> c = Robolectric.buildActivity(ShareDetail.class).setup();
		mList = (ListView) c.get().findViewById(R.id.lv_myshare);
		return c;
	}

	@Test
	public void listLoadMoreLikeAndDelete() throws Exception {
		login(MEI);
		// Adds shares 900 to 904 for MEI, with 904 as the only video; with MEI's seeded share
		// there are six, more than the first page shows.
		for (int i = 0; i < 5; i++) {	// 6 shares of 小美, newest last
			Data.Share s = new Data.Share();
			s.id = 900 + i;
			s.kind = i == 4 ? "video" : "photo";
			s.publisher = MEI;
			s.content = "第" + i + "条";
			s.cover = s.id + ".jpg";
			s.time = "2015-07-0" + (i + 1);
			server.data.shares.add(s);
		}
		ActivityController<ShareDetail> c = open();
		final ShareDetail detail = c.get();
		// The first page shows five, newest first: 904 is row 0 with its video icon, and 903, a
		// photo, is row 1.
		waitFor(() -> rows(mList) == 5);
		assertEquals("第4条", rowText(0, R.id.list_fragment_title));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_video_1).getVisibility());
		assertEquals(View.GONE, row(1).findViewById(R.id.iv_video_1).getVisibility());
		// Calling onLoadMore directly brings the sixth, the seeded share with two likes.
		detail.onLoadMore();
		waitFor(() -> rows(mList) == 6);
		assertEquals("今天入手的碎花裙，超显瘦！", rowText(5, R.id.list_fragment_title));
		assertEquals("2喜欢", rowText(5, R.id.btn_fragment_like));

		// like here, then unlike from the detail screen (after going there and back)
		row(1).findViewById(R.id.btn_fragment_like).performClick();
		waitToast("喜欢成功");
		waitFor(() -> rowText(1, R.id.btn_fragment_like).equals("1喜欢"));
		assertTrue(row(1).findViewById(R.id.btn_fragment_like).isSelected());
		assertTrue(server.data.share(903).likes.contains(MEI));
		c.pause().resume();
		// A broadcast with type SHAREDETAIL_RECOMMEND and id 903 stands for the unlike made on the
		// detail screen; the list then shows 0 likes, and the server has two like requests for
		// 903, one per toggle.
		detail.sendBroadcast(new Intent("com.telberex.goods.likes").putExtra("type", ShareDetail.SHAREDETAIL_RECOMMEND)
				.putExtra("id", "903"));
		waitFor(() -> rowText(1, R.id.btn_fragment_like).equals("0喜欢"));
		idleFor(500);
		assertFalse(server.data.share(903).likes.contains(MEI));
		assertEquals(2, served("recommend/like/903").size());

		// delete the video after confirming
		row(0).findViewById(R.id.tv_del).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定是否删除此分享？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(mList) == 5);
		assertEquals("第3条", rowText(0, R.id.list_fragment_title));
		assertEquals(null, server.data.share(904));
	}

	@Test
	public void emptyListsAndLoggedOut() throws Exception {
		// Opened logged out, the list asks for login with a toast.
		open();
		waitToast("请先登录");
		login(JIE);
		// With all shares cleared, the new list shows ll_consult_no_content and no rows, and the
		// older UserShareActivity shows empty_icon with an empty adapter.
		server.data.shares.clear();
		final ShareDetail detail = open().get();
		waitFor(() -> detail.findViewById(R.id.ll_consult_no_content).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(mList));
		final UserShareActivity old = Robolectric.buildActivity(UserShareActivity.class).setup().get();
		waitFor(() -> old.findViewById(R.id.empty_icon).getVisibility() == View.VISIBLE);
		assertEquals(0, old.getAdapter().getCount());
	}
}
