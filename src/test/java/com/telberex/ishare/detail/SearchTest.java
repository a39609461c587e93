/*
 * Tests product search in SearchProductsActivity against the test server. The skip_type extra
 * picks the mode: keyword search with a per-device history, or a menu category tag. The tests also
 * cover sorting, loading more pages, and the price and brand filter screen, whose result intent is
 * fed back to the search. results is the shared sync point: it waits on a running total of product
 * requests and then reads the name of each grid row. The n passed to each call must therefore
 * count every earlier search in the same test.
 */
package com.telberex.ishare.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.telberex.ishare.Activity.FilterProductActivity;
import com.telberex.ishare.Activity.SearchProductsActivity;
import com.telberex.ishare.Activity.SingleGoodsActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.shopserver.Data;
import com.telberex.ishare.view.RefreshGridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Product search (SearchProductsActivity): by keyword from a search box (skip_type 2) with its history, by a
 * category tag of the sliding menu (skip_type 3), sorting, loading more, and the price / brand filter
 * (FilterProductActivity).
 */
public class SearchTest extends DetailTestBase {

	/**
	 * skip_type 2 is the keyword mode used with a null tag; skip_type 3 is the category mode,
	 * which needs tag_name.
	 */
	private SearchProductsActivity openSearch(int skip, String tag) {
		return open(SearchProductsActivity.class, new Intent().putExtra("skip_type", skip).putExtra("tag_name", tag));
	}

	private static RefreshGridView grid(Activity a) {
		return (RefreshGridView) a.findViewById(R.id.search_product_list);
	}

	/**
	 * Grid items are HashMap<String, String> rows; the cast is unchecked, so a different item type
	 * would only fail when a key is read.
	 */
	@SuppressWarnings("unchecked")
	private static HashMap<String, String> row(Activity a, int i) {
		return (HashMap<String, String>) grid(a).getAdapter().getItem(i);
	}

	/** Waits until the product requests so far number n and are answered; gives the names shown. */
	private List<String> results(final Activity a, final int n) throws Exception {
		// n is a running total over both product endpoints, not a count per call: in
		// keywordSearchIsRecordedInTheHistory the first search waits for 2 and the history tap
		// after it waits for 3. The progress check keeps a reply that has arrived but is not yet
		// shown from being read.
		waitFor(() -> served("json_brand/search_product").size() + served("json_brand/get_product_by_tag").size() >= n
				&& a.findViewById(R.id.center_progress).getVisibility() == View.INVISIBLE);
		// The short idle lets the adapter take in the rows delivered with the hidden progress
		// before they are read.
		idleFor(300);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid(a).getAdapter().getCount(); i++) {
			// Each row's "name" key is the product name shown in the grid.
			names.add(row(a, i).get("name"));
		}
		return names;
	}

	/**
	 * The same button starts a keyword search here and, once results are shown, is labelled as the
	 * filter button.
	 */
	private static void search(Activity a, String s) {
		((EditText) a.findViewById(R.id.product_serch)).setText(s);
		a.findViewById(R.id.search_filter_btn).performClick();
	}

	@Test
	public void keywordSearchIsRecordedInTheHistory() throws Exception {
		// History is kept on the server per device id, which DetailTestBase sets before each test,
		// so seeding under IMEI is what the screen loads.
		server.data.searchLogs.put(IMEI, new ArrayList<String>(Arrays.asList("口红")));
		final SearchProductsActivity a = openSearch(2, null);
		final ListView history = (ListView) a.findViewById(R.id.listView);
		// The history list fills asynchronously after the screen opens; clean_btn becomes visible
		// only when there are entries.
		waitFor(() -> history.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.clean_btn).getVisibility());

		search(a, "T恤");
		assertEquals(Arrays.asList("纯棉圆领T恤", "运动T恤"), results(a, 2));
		// The new keyword is added after the seeded entry, so the server log keeps the order of
		// searching.
		assertEquals(Arrays.asList("口红", "T恤"), server.data.searchLogs.get(IMEI));
		assertEquals("筛选", text(a, R.id.search_filter_btn));
		// Position 1 is the second result, which carries bp_id 106; isTag "1" is what the search
		// screen passes with it.
		grid(a).performItemClick(null, 1, 0);
		Intent i = started(a, SingleGoodsActivity.class);
		assertEquals("106", i.getStringExtra("bp_id"));
		assertEquals("1", i.getStringExtra("isTag"));

		// a recent search, tapped
		a.findViewById(R.id.product_serch).performClick();
		history.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("滋润口红"), results(a, 3));
	}

	@Test
	public void emptyKeywordOrNothingFound() throws Exception {
		SearchProductsActivity a = openSearch(2, null);
		search(a, "");
		assertEquals(a.getString(R.string.empty_content), toast());
		// blanks: only the keyword record goes out, and the server keeps no blank keyword
		search(a, "  ");
		assertEquals(a.getString(R.string.empty_content), toast());
		idleFor(300);
		assertEquals(1, served("json_brand/search_product").size());
		assertEquals(null, server.data.searchLogs.get(IMEI));

		search(a, "雨伞");
		// The running total is 3 because the blank search counted as one request.
		assertTrue(results(a, 3).isEmpty());
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty_data).getVisibility());
	}

	@Test
	public void clearTheHistory() throws Exception {
		// Two history entries are seeded so the clear has more than one to remove.
		server.data.searchLogs.put(IMEI, new ArrayList<String>(Arrays.asList("口红", "鞋")));
		final SearchProductsActivity a = openSearch(2, null);
		waitFor(() -> a.findViewById(R.id.clean_btn).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.clean_btn).performClick();
		// After the clear the server has no entry for the device, and the screen hides the history
		// list.
		waitToast("清除成功!");
		assertEquals(null, server.data.searchLogs.get(IMEI));
		assertEquals(View.GONE, a.findViewById(R.id.listView).getVisibility());
	}

	@Test
	public void sortAndLoadMore() throws Exception {
		// Adds 8 matching products, ids 121 to 128 and prices 101 to 108; the cheapest, 帆布鞋1 at
		// 101, is what the ascending price sort must put first.
		for (int i = 1; i <= 8; i++) {
			Data.Product p = new Data.Product();
			p.id = 120 + i;
			p.brandId = 5;
			p.name = "帆布鞋" + i;
			p.iPrice = 100 + i;
			p.hot = 1;
			p.cover = "uploads/product/" + p.id + ".jpg";
			server.data.products.add(p);
		}
		SearchProductsActivity a = openSearch(2, null);
		search(a, "鞋");
		List<String> names = results(a, 2);
		// The first page holds 10 rows out of all the matches.
		assertEquals(10, names.size());
		assertEquals("细跟高跟鞋", names.get(0));		// the hottest first

		// more: the same query, page 2, from the reply's param
		grid(a).startLoadMore();
		names = results(a, 3);
		assertEquals(12, names.size());
		assertEquals("帆布鞋8", names.get(11));
		assertEquals("GET", server.log().get(server.log().size() - 1).method);

		// relativeLayout2 toggles the price sort: the first tap sorts up, the second sorts down;
		// each tap sends a new request, so the totals are 4 and then 5.
		a.findViewById(R.id.relativeLayout2).performClick();
		assertEquals("帆布鞋1", results(a, 4).get(0));		// price up
		a.findViewById(R.id.relativeLayout2).performClick();
		assertEquals("气垫跑步鞋", results(a, 5).get(0));	// price down
		a.findViewById(R.id.relativeLayout3).performClick();
		// relativeLayout3 sorts by sales; with only one product ordered, it leads.
		assertEquals("气垫跑步鞋", results(a, 6).get(0));	// sales: the only one ordered
	}

	@Test
	public void categoryTagOfTheMenu() throws Exception {
		// The category mode searches by tag_name when the screen opens, using get_product_by_tag
		// and not the keyword endpoint.
		SearchProductsActivity a = openSearch(3, "T恤");
		assertEquals(Arrays.asList("纯棉圆领T恤", "运动T恤"), results(a, 1));
		assertEquals(1, served("json_brand/get_product_by_tag").size());
	}

	/** Picks row i of the filter's dialog that opens on the view. */
	private static void pick(Activity f, int viewId, int i) {
		f.findViewById(viewId).performClick();
		ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
				.getChildAt(0);
		list.getAdapter().getView(i, null, list).performClick();
		idle();
	}

	@Test
	public void filterByPriceAndBrand() throws Exception {
		SearchProductsActivity a = openSearch(2, null);
		search(a, "T恤");
		results(a, 2);
		// Once results are shown, the same button opens FilterProductActivity for a result,
		// carrying the current keyword.
		a.findViewById(R.id.search_filter_btn).performClick();
		Intent filter = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("T恤", filter.getStringExtra("key_word"));
		final FilterProductActivity f = open(FilterProductActivity.class, filter);
		waitFor(() -> f.findViewById(R.id.center_progress).getVisibility() == View.INVISIBLE);
		// Price row 2 is shown as "100-200", and brand row 3 as the brand whose bd_id is "3";
		// done_btn puts both into the result intent.
		pick(f, R.id.choose_price, 2);
		pick(f, R.id.choose_brand, 3);
		assertEquals("100-200", text(f, R.id.choosed_price));
		assertEquals("耐克", text(f, R.id.choosed_brand));
		f.findViewById(R.id.done_btn).performClick();
		Intent result = shadowOf(f).getResultIntent();
		assertEquals("100", result.getStringExtra("min_price"));
		assertEquals("200", result.getStringExtra("max_price"));
		assertEquals("3", result.getStringExtra("bd_id"));

		// Feeding the filter result back reruns the search narrowed to price and brand, which
		// leaves one of the two T-shirts and makes the running total 3.
		shadowOf(a).receiveResult(filter, Activity.RESULT_OK, result);
		assertEquals(Arrays.asList("运动T恤"), results(a, 3));

		// the open-ended last price and all brands
		final FilterProductActivity g = open(FilterProductActivity.class, filter);
		waitFor(() -> g.findViewById(R.id.center_progress).getVisibility() == View.INVISIBLE);
		pick(g, R.id.choose_price, 5);
		g.findViewById(R.id.done_btn).performClick();
		result = shadowOf(g).getResultIntent();
		// The last price row has no upper bound and sends 99999 as its max; with no brand picked,
		// bd_id is an empty string, and the picked row comes back as price_position.
		assertEquals("1000", result.getStringExtra("min_price"));
		assertEquals("99999", result.getStringExtra("max_price"));
		assertEquals("", result.getStringExtra("bd_id"));
		assertEquals(5, result.getIntExtra("price_position", 0));
	}
}
