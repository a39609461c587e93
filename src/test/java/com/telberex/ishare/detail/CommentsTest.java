/*
 * Exercises the comment screens of a share and of a product as a logged-in user against the test
 * server's comment data. Each test opens a screen, waits until its list has loaded, and posts
 * through the screen's comment box. It then checks both the new server record and the refreshed
 * list. Rows are read through rows and name, which unwrap a header adapter and bind a row
 * directly, while box finds the writable comment field by walking the view tree.
 */
package com.telberex.ishare.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telberex.ishare.Activity.DiscussActivity;
import com.telberex.ishare.Activity.LoginActivity;
import com.telberex.ishare.Activity.MultiGoodsActivity;
import com.telberex.ishare.Activity.MultiGoodsCommentActivity;
import com.telberex.ishare.Activity.SingleGoodsCommentActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.User;
import com.telberex.ishare.shopserver.Data;

import org.junit.Test;

/**
 * Comments: reading and posting them on a share (MultiGoodsCommentActivity, opened from the share's bottom bar),
 * reading and posting a product's (SingleGoodsCommentActivity) and reading them on DiscussActivity.
 */
public class CommentsTest extends DetailTestBase {

	/** Opens share 301 and its comments the way its bottom bar does. */
	private MultiGoodsCommentActivity openComments() throws Exception {
		final MultiGoodsActivity share = open(MultiGoodsActivity.class, new Intent().putExtra("goods_id", "301"));
		// The share's page must finish loading, with its progress hidden, before its bottom bar
		// can open the comments.
		waitFor(() -> share.findViewById(R.id.center_progress).getVisibility() == View.INVISIBLE);
		share.findViewById(R.id.comment_bottom_btn).performClick();
		// The comments screen is opened from the intent the share started, so its extras are the
		// ones the share builds.
		final MultiGoodsCommentActivity a = open(started(share, MultiGoodsCommentActivity.class));
		// Loading is asynchronous, and a first row shows that the comments have arrived.
		waitFor(() -> rows(a.findViewById(R.id.comment_list)).getCount() > 0);
		return a;
	}

	private static ListAdapter rows(View list) {
		ListAdapter ad = ((ListView) list).getAdapter();
		// Unwrapping makes index 0 the first comment and leaves the list's header out of the
		// count.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/** The shown name of comment row i. */
	private static String name(View list, int i) {
		// Binding with no view to reuse gives a fresh row.
		View row = rows(list).getView(i, null, (ListView) list);
		return ((TextView) row.findViewById(R.id.comment_name)).getText().toString();
	}

	/** The comment box (the rows hold TextViews of the same id). */
	private static EditText box(View v) {
		// The id alone does not pick out the box, because rows hold TextViews with the same id;
		// only an EditText matches.
		if (v instanceof EditText && v.getId() == R.id.comment_content) {
			return (EditText) v;
		}
		// Searches children depth-first and returns the first match, or null when the tree holds
		// no such box.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = box(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	@Test
	public void readAndPostCommentsOnAShare() throws Exception {
		Data.User mei = user(MEI);
		login(MEI);
		final MultiGoodsCommentActivity a = openComments();
		View list = a.findViewById(R.id.comment_list);
		// The header counts 2 comments and names the share's publisher, while the first row
		// belongs to another user.
		assertEquals("共2条评论", text(a, R.id.comment_total));
		assertEquals("小美", text(a, R.id.comment_publisher_name));
		assertEquals("丽丽", name(list, 0));

		box(a.getWindow().getDecorView()).setText("我也想要");
		a.findViewById(R.id.comment_publish_btn).performClick();
		waitToast("评论成功");
		// The server appends each new comment, so the last record is the one just posted, stored
		// under MEI's username with share 301 as its target.
		Data.Comment c = server.data.comments.get(server.data.comments.size() - 1);
		assertEquals("我也想要", c.content);
		assertEquals(mei.username, c.username);
		assertEquals(301, c.targetId);
		// the new comment heads the list under the writer's name
		assertEquals(3, rows(list).getCount());
		assertEquals("小美", name(list, 0));
		// A successful post empties the box.
		assertEquals("", box(a.getWindow().getDecorView()).getText().toString());
	}

	@Test
	public void commentMistakesAndMissingLogin() throws Exception {
		login(JIE);
		// after a register there is no head icon: posting still works
		User.getInstance().setHeadIconUrl(null);
		final MultiGoodsCommentActivity a = openComments();
		a.findViewById(R.id.comment_publish_btn).performClick();
		// Posting with an empty box shows the empty-content toast and sends no request.
		assertEquals(a.getString(R.string.empty_content), toast());
		assertEquals(0, served("json_message/add_msg_comment").size());
		box(a.getWindow().getDecorView()).setText("不错");
		a.findViewById(R.id.comment_publish_btn).performClick();
		// The list reloads to 3 rows with the new comment first, even without a head icon.
		waitFor(() -> rows(a.findViewById(R.id.comment_list)).getCount() == 3);
		assertEquals("阿杰", name(a.findViewById(R.id.comment_list), 0));

		// logged out: the login screen instead, and this screen closes
		User.getInstance().setState(com.telberex.ishare.model.UserState.USER_OFF_LINE);
		a.findViewById(R.id.comment_publish_btn).performClick();
		started(a, LoginActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void productCommentsReadPostAndShowOnDiscuss() throws Exception {
		login(MEI);
		final SingleGoodsCommentActivity a = open(SingleGoodsCommentActivity.class,
				new Intent().putExtra("bp_id", "101"));
		final View list = a.findViewById(R.id.comment_list);
		// The screen shows its content only once loaded. Product 101 has one comment and two
		// pictures in the goods grid.
		waitFor(() -> a.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals(1, rows(list).getCount());
		assertEquals("阿杰", name(list, 0));
		assertEquals(2, ((android.widget.GridView) a.findViewById(R.id.goods_show)).getAdapter().getCount());

		box(a.getWindow().getDecorView()).setText("颜色很正");
		// On this screen the post button is the top bar's right button.
		a.findViewById(R.id.top_bar_right_btn).performClick();
		// Waiting on the row count covers both the post and the reload.
		waitFor(() -> rows(list).getCount() == 2);
		assertEquals("小美", name(list, 0));
		assertEquals("颜色很正", server.data.comments.get(server.data.comments.size() - 1).content);

		// the product's comments list, newest first
		final DiscussActivity d = open(DiscussActivity.class,
				new Intent().putExtra("id", "101").putExtra("title", "评论"));
		// The adapter is set only after the load, so its presence marks the end of loading. The 2
		// rows are product 101's comments including the new one, and the title comes from the
		// title extra.
		waitFor(() -> ((ListView) d.findViewById(R.id.listView)).getAdapter() != null);
		ListView dl = (ListView) d.findViewById(R.id.listView);
		assertEquals(2, dl.getAdapter().getCount());
		assertEquals("评论", text(d, R.id.top_bar_title));

		// a product without comments shows the empty picture
		final DiscussActivity e = open(DiscussActivity.class, new Intent().putExtra("id", "102"));
		// Product 102 has no comments: DiscussActivity shows its empty picture and the comment
		// screen lists 0 rows.
		waitFor(() -> e.findViewById(R.id.goods_no_appraise).getVisibility() == View.VISIBLE);
		final SingleGoodsCommentActivity f = open(SingleGoodsCommentActivity.class,
				new Intent().putExtra("bp_id", "102"));
		waitFor(() -> f.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(f.findViewById(R.id.comment_list)).getCount());
	}

}
