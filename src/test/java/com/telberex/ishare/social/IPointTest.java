/*
 * Checks the i-point screens against the test server with MEI logged in; each test opens an
 * activity, waits for its asynchronous requests, then reads views. The welfare tab of MainActivity
 * is a WebView whose client hides the progress when a page finishes and sends the login form link
 * to LoginActivity. UserIPointActivity keeps two pager pages, history and expected points, each
 * with its own list and total. The history test also asserts that the expected-points list is not
 * requested until the second tab is checked.
 */
package com.telberex.ishare.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.telberex.ishare.Activity.LoginActivity;
import com.telberex.ishare.Activity.MainActivity;
import com.telberex.ishare.Activity.UserIPointActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.util.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * I-points: the 福利 tab's web page, and 小美's history (20 gained, 10 used; 120 in all) and expected points.
 */
public class IPointTest extends SocialTestBase {

	/**
	 * Finds a pager page by the tag FragmentPagerAdapter gives its fragments, "android:switcher:"
	 * plus the pager id plus the position, so 0 is history and 1 is expected points; getView
	 * throws a NullPointerException if that fragment was never created.
	 */
	private static View page(UserIPointActivity a, int i) {
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i)
				.getView();
	}

	@Test
	public void welfareTabShowsTheLoggedInPageAndAsksForLogin() throws Exception {
		login(MEI);
		MainActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("type", "2"));
		final WebView web = (WebView) main.findViewById(R.id.webView);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The URL ends with ipoint2/login/, then the account and the password abc123 that login
		// saved.
		assertEquals(server.oldBase() + "ipoint2/login/" + MEI + "/abc123", shadowOf(web).getLastLoadedUrl());
		View progress = ((View) web.getParent()).findViewById(R.id.center_progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Robolectric loads no pages, so the test calls the WebViewClient itself: onPageFinished
		// must hide the progress, and a link to login_form must start LoginActivity.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, progress.getVisibility());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.oldBase() + "ipoint2/login_form");
		started(main, LoginActivity.class);
	}

	@Test
	public void historyThenExpectedPoints() throws Exception {
		login(MEI);
		UserIPointActivity a = Robolectric.buildActivity(UserIPointActivity.class).setup().get();
		View history = page(a, 0);
		ListView list = (ListView) history.findViewById(R.id.i_point_history_list);
		waitRows(list, 2);
		// The header total is 120, and the used row sits above the gained row.
		assertEquals("120", text(history, R.id.i_point_num));
		assertEquals("使用10个i点", text(row(list, 0), R.id.i_point_num));
		assertEquals("获得20个i点", text(row(list, 1), R.id.i_point_num));
		// Nothing has asked for expected points yet; the request only follows the tab switch
		// below.
		assertTrue(served("ipoint/ipoint_expect_list").isEmpty());

		((RadioGroup) a.findViewById(R.id.radio_group)).check(R.id.second_tab);
		View expect = page(a, 1);
		ListView lines = (ListView) expect.findViewById(R.id.expect_i_point_list);
		waitRows(lines, 1);
		assertEquals("35", text(expect, R.id.i_point_num));
		assertEquals("订单502确认收货后可获得35个i点", text(row(lines, 0), R.id.i_point_info));
	}

	@Test
	public void failedHistoryStopsTheProgress() throws Exception {
		login(MEI);
		// Prefixing every request path with gone/ leaves the server with no data to answer, so the
		// history call fails.
		AppConstants.BASE_URL = server.oldBase() + "gone/";
		UserIPointActivity a = Robolectric.buildActivity(UserIPointActivity.class).setup().get();
		View history = page(a, 0);
		waitServed("gone/ipoint/ipoint_history_v3_0", 1);
		waitFor(() -> history.findViewById(R.id.center_progress).getVisibility() == View.INVISIBLE);
		// After the failure the progress is hidden and the total keeps its initial 0.
		assertEquals("0", text(history, R.id.i_point_num));
	}
}
