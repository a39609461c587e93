/*
 * Checks a user's home page and like list as seen by JIE. The home page shows the user's counts,
 * hides the follow button for a friend and lists shares in a WaterFallView whose adapter count
 * includes header rows. The like button opens UserLikeActivity, where a liked product opens the
 * product screen and a liked share opens the multi-goods screen. An unknown user leaves the name
 * empty and the list with only its headers.
 */
package com.telberex.ishare.social;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telberex.ishare.Activity.MultiGoodsActivity;
import com.telberex.ishare.Activity.SingleGoodsActivity;
import com.telberex.ishare.Activity.UserHomePageActivity;
import com.telberex.ishare.Activity.UserLikeActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.view.WaterFallView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * A user's home page (counts, relation, shares) and the products and shares the user likes.
 */
public class UserPagesTest extends SocialTestBase {

	/**
	 * Text of a view that must be a TextView.
	 */
	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void homePageOfAFriendShowsCountsSharesAndLikes() throws Exception {
		login(JIE);
		UserHomePageActivity h = open(new Intent(RuntimeEnvironment.getApplication(), UserHomePageActivity.class)
				.putExtra("username", MEI));
		final WaterFallView shares = (WaterFallView) h.findViewById(R.id.home_page_listview);
		// Adapter positions include header rows, so one share gives a count of header + 1.
		final int header = shares.getHeaderViewsCount();
		waitFor(() -> shares.getAdapter().getCount() == header + 1);
		assertEquals("小美", text(h.findViewById(R.id.top_bar_title)));
		// Friend, follow, fan and like counts of MEI are 1, 2, 2 and 3.
		assertEquals("1", text(h.findViewById(R.id.user_frient_num)));
		assertEquals("2", text(h.findViewById(R.id.user_follow_num)));
		assertEquals("2", text(h.findViewById(R.id.user_fans_num)));
		assertEquals("3", text(h.findViewById(R.id.user_like_num)));
		// already friends: no follow button
		assertEquals(View.INVISIBLE, h.findViewById(R.id.follow_btn).getVisibility());
		// The first share sits at position header, and it opens share 301.
		shares.performItemClick(null, header, 0);
		assertEquals("301", started(h, MultiGoodsActivity.class).getStringExtra("goods_id"));

		h.findViewById(R.id.user_like_btn).performClick();
		UserLikeActivity l = open(started(h, UserLikeActivity.class));
		assertEquals("小美", text(l.findViewById(R.id.top_bar_title)));
		final WaterFallView likes = (WaterFallView) l.findViewById(R.id.waterfall);
		// Three likes: the first is product 103, the third is share 305, and each kind opens its
		// own screen.
		waitFor(() -> likes.getAdapter().getCount() == likes.getHeaderViewsCount() + 3);
		likes.performItemClick(null, likes.getHeaderViewsCount(), 0);
		assertEquals("103", started(l, SingleGoodsActivity.class).getStringExtra("bp_id"));
		likes.performItemClick(null, likes.getHeaderViewsCount() + 2, 0);
		assertEquals("305", started(l, MultiGoodsActivity.class).getStringExtra("goods_id"));
	}

	@Test
	public void unknownUserLeavesThePageEmpty() throws Exception {
		UserHomePageActivity h = open(new Intent(RuntimeEnvironment.getApplication(), UserHomePageActivity.class)
				.putExtra("username", "19900000000"));
		// The home page request is made even for an unknown number; once idle, the nickname is
		// empty and no share rows exist.
		waitServed("json_friend/user_home_page", 1);
		idle();
		assertEquals("", text(h.findViewById(R.id.user_nickname)));
		WaterFallView w = (WaterFallView) h.findViewById(R.id.home_page_listview);
		assertEquals(w.getHeaderViewsCount(), w.getAdapter().getCount());
	}
}
