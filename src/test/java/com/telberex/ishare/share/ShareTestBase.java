package com.telberex.ishare.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telberex.ishare.Activity.ShareSearchProductsActivity;
import com.telberex.ishare.AppTest;
import com.telberex.ishare.common.R;
import com.telberex.ishare.service.UploadService;
import com.telberex.ishare.shopserver.Data;
import com.telberex.ishare.util.ReceiverConstants;
import com.telberex.ishare.util.StringUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

import pfg.ishare.videochooser.MediaChooserConstants;

/**
 * Shared set-up of the share tests: upload state reset, results fed back as the system would, the upload
 * service started as the app asked.
 */
public abstract class ShareTestBase extends AppTest {

	@Before
	public void reset() {
		UploadService.existUpload = false;
		ReceiverConstants.percent = 0;
		MediaChooserConstants.SELECTED_MEDIA_COUNT = 0;
	}

	/** The last request for a result, checked for its action. */
	protected Intent request(Activity from, String action) {
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started for a result", r);
		assertEquals(action, r.intent.getAction());
		return r.intent;
	}

	/** Feeds the result an activity returned (its setResult) to the screen that asked for it. */
	protected void answer(Activity to, Intent request, Activity from) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Creates and starts the service the app started last, as the system would. */
	protected ServiceController<UploadService> runUpload(Activity from) {
		Intent i = shadowOf(from).getNextStartedService();
		assertNotNull("no service started", i);
		ServiceController<UploadService> c = Robolectric.buildService(UploadService.class, i).create();
		c.get().onStartCommand(i, 0, 1);	// no idling: answers come when the test idles
		return c;
	}

	/** ShareSearchProductsActivity opened from a share editor: rows of its first tab toggled, n of them picked. */
	protected void pickFromTab(Activity editor, int n, int... clicks) throws Exception {
		Intent req = started(editor, ShareSearchProductsActivity.class);
		final ShareSearchProductsActivity ssp = open(req);
		final GridView grid = (GridView) ssp.findViewById(R.id.search_product_list);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		for (int r : clicks) {
			grid.performItemClick(null, r, r);
		}
		waitFor(() -> text(ssp, R.id.add_num_tv).equals(String.valueOf(n)));
		ssp.findViewById(R.id.sure_add).performClick();
		answer(editor, req, ssp);
	}

	/** Product detail pages looked at (as SingleGoodsActivity loads them). */
	protected void view(String... ids) throws Exception {
		for (String id : ids) {
			fetch(StringUtil.getUrlPath("json_brand/product_detail", id));
		}
	}

	/** A small picture file, as the camera or crop would write it. */
	protected static File picture(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** Rows of a list without its header and footer views. */
	protected static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The newest share. */
	protected Data.Share newest() {
		return server.data.shares.get(server.data.shares.size() - 1);
	}
}
