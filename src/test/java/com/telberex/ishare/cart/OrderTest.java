/*
 * Walks the order screens of a logged-in user against the test server: the tab lists, an order's
 * detail and shipment, cancelling, and the return flow from the return list to the form and its
 * progress. Lists are read through row and count, which unwrap a HeaderViewListAdapter so that
 * index 0 is the first data row and headers and footers are not counted. waitServed counts are
 * cumulative per path, so a second load of the same path waits for 2. Started screens are taken
 * from the activity's queue of started intents, and each read consumes the next one.
 */
package com.telberex.ishare.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.telberex.ishare.Activity.ImageZoomActivity;
import com.telberex.ishare.Activity.LogisticsDetailActivity;
import com.telberex.ishare.Activity.OrderDetailActivity;
import com.telberex.ishare.Activity.OrderInfoActivity;
import com.telberex.ishare.Activity.OrderReturnActivity;
import com.telberex.ishare.Activity.OrderReturnDetailActivity;
import com.telberex.ishare.Activity.OrderReturnProgress;
import com.telberex.ishare.Activity.SingleGoodsActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.fragment.OrderFragment;
import com.telberex.ishare.shopserver.Data;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.view.RefreshGridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * My orders by tab with an order's items and its shipment, cancelling a pending order, and returns: pick the
 * product, the form with a photo, its progress.
 */
public class OrderTest extends CartTestBase {

	/** The order list of a tab (0 pending, 1 shipped, 2 history). */
	private ListView tab(OrderInfoActivity a, int type) {
		// The tabs are OrderFragments told apart only by their type argument, and the list of the
		// first match is returned.
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof OrderFragment && f.getArguments().getInt("type") == type) {
				return (ListView) f.getView().findViewById(R.id.order_list);
			}
		}
		// A missing tab fails the test here rather than with a null pointer later.
		throw new AssertionError("no tab " + type);
	}

	/** Row i of a list as its adapter binds it (the list's own header and footer left out). */
	private View row(AdapterView<?> list, int i) {
		return row(list, i, null);
	}

	/** Row i bound into a recycled row view. */
	private View row(AdapterView<?> list, int i, View convert) {
		Adapter ad = list.getAdapter();
		if (ad instanceof HeaderViewListAdapter) {
			ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		}
		// Passing a view as convert lets a test check that a recycled row is fully rebound. The
		// list itself is the parent, as the adapter would receive it during layout.
		return ad.getView(i, convert, (ViewGroup) list);
	}

	private int count(AdapterView<?> list) {
		Adapter ad = list.getAdapter();
		// Counts only the wrapped adapter's rows, so an empty list gives 0 even while a header or
		// footer is shown.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter().getCount()
				: ad.getCount();
	}

	private String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void ordersByTabWithTheirItemsAndShipment() throws Exception {
		login(MEI);
		OrderInfoActivity a = open(intent(OrderInfoActivity.class));
		waitServed("json_brand2/untreated_order_list", 1);
		ListView pending = tab(a, 0);
		assertEquals(1, count(pending));
		// The pending tab holds the single order 501, whose number text ends in that id.
		assertTrue(text(row(pending, 0), R.id.goods_order_num).endsWith("501"));
		// The second button of a pending row opens the order detail, keyed by bpo_id.
		row(pending, 0).findViewById(R.id.second_order_item).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("501", detail.getStringExtra("bpo_id"));
		OrderDetailActivity d = open(detail);
		waitServed("order_detail", 1);
		ListView items = (ListView) d.findViewById(R.id.order_content_list);
		assertEquals("碎花连衣裙", text(row(items, 0), R.id.goods_name));
		// Tapping an item opens that product's page, with its id as bp_id.
		items.performItemClick(null, 0, 0);
		Intent goods = shadowOf(d).getNextStartedActivity();
		assertEquals(SingleGoodsActivity.class.getName() + " 103",
				goods.getComponent().getClassName() + " " + goods.getStringExtra("bp_id"));

		// Switching tab loads the shipped list on first show. Its row shows the latest shipment
		// step as the order state, the same text as the first step of the shipment list.
		a.findViewById(R.id.processed_order_btn).performClick();
		waitServed("json_brand2/treated_order_list", 1);
		View shipped = row(tab(a, 1), 0);
		assertEquals("快件到达广州转运中心", text(shipped, R.id.order_state));
		shipped.findViewById(R.id.first_order_item).performClick();
		Intent track = shadowOf(a).getNextStartedActivity();
		// On a shipped row the first button opens the shipment screen with the order id as an int
		// extra, unlike the string bpo_id of the detail screen.
		assertEquals(502, track.getIntExtra("ishare_order_id", -1));
		LogisticsDetailActivity l = open(track);
		waitServed("json_brand/express_detail_new", 1);
		assertEquals("SF1000000001", text(l, R.id.express_num));
		ListView steps = (ListView) l.findViewById(R.id.logistics_detail_list);
		assertEquals(2, count(steps));
		assertEquals("快件到达广州转运中心", text(row(steps, 0), R.id.single_express_info));

		a.findViewById(R.id.history_order_btn).performClick();
		waitServed("orders", 1);
		View done = row(tab(a, 2), 0);
		done.findViewById(R.id.first_order_item).performClick();
		// The history tab loads from its own path. Opening its order detail is the second
		// order_detail request, hence the wait for 2, and this order has two items.
		d = open(shadowOf(a).getNextStartedActivity());
		waitServed("order_detail", 2);
		assertEquals(2, count((ListView) d.findViewById(R.id.order_content_list)));
		// A finished order shows its second button, which opens the return screen with the order
		// id and the orderAdapter tag.
		assertEquals(View.VISIBLE, done.findViewById(R.id.second_order_item).getVisibility());
		done.findViewById(R.id.second_order_item).performClick();
		Intent ret = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderReturnActivity.class.getName() + " 503 orderAdapter", ret.getComponent().getClassName()
				+ " " + ret.getStringExtra("bpo_id") + " " + ret.getStringExtra("tag"));
	}

	@Test
	public void cancelsAPendingOrderWhichThenHasNoShipment() throws Exception {
		login(MEI);
		// Order 501 is still pending before the cancel, so its shipment screen says it has not
		// shipped and hides the carrier block.
		LogisticsDetailActivity l = open(intent(LogisticsDetailActivity.class).putExtra("ishare_order_id", 501));
		waitServed("json_brand/express_detail_new", 1);
		assertEquals("订单尚未发货", text(l, R.id.no_express_info));
		assertEquals(View.INVISIBLE, l.findViewById(R.id.express_brand_info).getVisibility());

		OrderInfoActivity a = open(intent(OrderInfoActivity.class));
		waitServed("json_brand2/untreated_order_list", 1);
		ListView pending = tab(a, 0);
		// The first button of a pending row asks for confirmation, and the positive button sends
		// the cancel request.
		row(pending, 0).findViewById(R.id.first_order_item).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitServed("json_brand2/cancel_order", 1);
		assertEquals("订单已取消", toast());
		// The server drops the order, and the size of product 103 it held reads a stock of 2
		// again. The pending list is then empty and its empty layout shows.
		assertEquals(null, server.data.order(501));
		assertEquals(2, server.data.product(103).size(10312).stock);
		assertEquals(0, count(pending));
		assertEquals(View.VISIBLE, ((View) pending.getParent()).findViewById(R.id.empty_layout).getVisibility());

		// The same shipment screen, opened for the cancelled order, now gets an expiry toast and
		// hides the whole shipment layout. Its request is the second on that path.
		l = open(intent(LogisticsDetailActivity.class).putExtra("ishare_order_id", 501));
		waitServed("json_brand/express_detail_new", 2);
		assertEquals("该订单已过期", toast());
		assertEquals(View.INVISIBLE, l.findViewById(R.id.logistics_layout).getVisibility());
	}

	/** Picks a photo from the album; the crop screen then answers with resultCode (writing the file on OK). */
	private void addPhoto(OrderReturnDetailActivity f, int resultCode) throws Exception {
		f.findViewById(R.id.ll_order_return_add_pic).performClick();
		// Item 0 of the add-photo list starts a pick for result, which is answered OK with a media
		// content URI.
		clickItem(0);
		IntentForResult pick = shadowOf(f).getNextStartedActivityForResult();
		shadowOf(f).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(f).getNextStartedActivityForResult();
		// The crop request carries its output file as a Uri extra. The test writes that file
		// itself, as the crop screen would, so that later checks find a real file.
		File out = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		if (resultCode == Activity.RESULT_OK) {
			// The parent folder may not exist yet, and opening the stream would fail without it.
			out.getParentFile().mkdirs();
			try (FileOutputStream os = new FileOutputStream(out)) {
				// A 70 × 100 bitmap compressed to JPEG at quality 80 gives a small, valid image
				// file for the form to load.
				Bitmap.createBitmap(70, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, os);
			}
		}
		// The crop's result is delivered in either case; with RESULT_CANCELED no file exists and
		// no picture may be added.
		shadowOf(f).receiveResult(crop.intent, resultCode, null);
	}

	/** Chooses option i in the form's pop-up list of a row. */
	private void choose(Activity f, int rowId, int i) {
		f.findViewById(rowId).performClick();
		// Each option is a child of the dialog's radio group, in the order shown.
		RadioGroup g = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rg_order_return_dialog);
		g.getChildAt(i).performClick();
	}

	@Test
	public void returnsAProductWithAPhotoAndFollowsItsProgress() throws Exception {
		login(MEI);
		// as the start keeps them from reference_data
		PreferencesUtil.saveString(RuntimeEnvironment.getApplication(), "return_reasons",
				"[\"商品质量问题\",\"尺码不合适\",\"与描述不符\",\"不喜欢\"]");
		PreferencesUtil.saveString(RuntimeEnvironment.getApplication(), "return_process",
				"[\"提交申请\",\"客服审核\",\"处理完成\"]");
		OrderReturnActivity r = open(intent(OrderReturnActivity.class).putExtra("bpo_id", "503")
				.putExtra("tag", "orderAdapter"));
		waitServed("order/503", 1);
		AdapterView<?> grid = (AdapterView<?>) r.findViewById(R.id.gv_order);
		// the order's goods come in one request: loading more adds no rows
		((RefreshGridView) grid).startLoadMore();
		idleFor(300);
		// The path still has one request and the grid two rows, so loading more added nothing.
		assertEquals(1, served("order/503").size());
		assertEquals(2, grid.getCount());
		// Row 0 is bound into the view just made for row 1, so the check also covers a recycled
		// view whose button belonged to another row.
		assertEquals("申请退换货", text(row(grid, 0, row(grid, 1)), R.id.btn_click));
		// Row 1 has a return under way, and its button opens the progress screen for result.
		row(grid, 1).findViewById(R.id.btn_click).performClick();
		OrderReturnProgress p = open(shadowOf(r).getNextStartedActivityForResult().intent);
		waitServed("return/progress", 1);
		// The bottom holds the first stored step with its time and the centre holds the second,
		// while the top step stays hidden.
		assertEquals("提交申请", text(p, R.id.tv_order_return_progress_bottom_title));
		assertEquals("2015-06-05 10:00:00 星期五", text(p, R.id.tv_order_return_progress_bottom_time));
		assertEquals("客服审核", text(p, R.id.tv_order_return_progress_center_title));
		assertEquals(View.GONE, p.findViewById(R.id.ll_order_return_progress_top).getVisibility());

		row(grid, 0).findViewById(R.id.btn_click).performClick();
		// Row 0's button opens the form for product 101 of order 503, for result. The intent is
		// kept so the form's result can be delivered back later.
		IntentForResult apply = shadowOf(r).getNextStartedActivityForResult();
		OrderReturnDetailActivity f = open(apply.intent);
		waitServed("order/item/503/101", 1);
		assertEquals("纯棉圆领T恤 ￥79", text(f, R.id.tv_order_return_title) + " " + text(f, R.id.tv_order_return_price));
		// Type option 0, count option 1 and reason option 1 reach the server as type 1, count 2
		// and the second stored reason.
		choose(f, R.id.rl_order_return_type, 0);
		choose(f, R.id.rl_order_return_num, 1);
		choose(f, R.id.rl_order_return_reason, 1);
		// Submitting with an empty description stops at a toast.
		f.findViewById(R.id.btn_order_return_submit).performClick();
		assertEquals("问题描述不能为空", toast());
		type(f, R.id.et_order_return_describe, "偏小一码");

		// A cancelled crop adds no picture; an OK one adds exactly one view to the pictures strip.
		addPhoto(f, Activity.RESULT_CANCELED);
		ViewGroup pics = (ViewGroup) f.findViewById(R.id.ll_order_return_pictures);
		assertEquals(0, pics.getChildCount());
		addPhoto(f, Activity.RESULT_OK);
		assertEquals(1, pics.getChildCount());
		// Tapping the thumbnail opens the zoom screen with the local path of the written file.
		pics.getChildAt(0).findViewById(R.id.iv_return_item_pic).performClick();
		Intent zoom = shadowOf(f).getNextStartedActivity();
		assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
		assertTrue(new File(zoom.getStringExtra("local_url")).exists());
		open(zoom);

		f.findViewById(R.id.btn_order_return_submit).performClick();
		// Submission is asynchronous, and the form finishing shows that it went through.
		waitFor(f::isFinishing);
		assertEquals("提交成功", toast());
		Data.Return t = server.data.returns.get(server.data.returns.size() - 1);
		assertEquals("101 1 2 尺码不合适 偏小一码 1", t.productId + " " + t.type + " " + t.count + " " + t.reason + " "
				+ t.describes + " " + t.pics.size());
		// The upload request gives the picture count as a string parameter, matching the one
		// stored picture.
		assertEquals("1", served("return/new").get(0).param("pic_count"));

		// The form's own result code is handed to the return list, which then reloads the order as
		// the second request on that path. Row 0 then offers its progress instead of a new return.
		shadowOf(r).receiveResult(apply.intent, shadowOf(f).getResultCode(), null);
		waitServed("order/503", 2);
		assertEquals(2, count(grid));
		assertEquals("查看进度", text(row(grid, 0), R.id.btn_click));
	}
}
