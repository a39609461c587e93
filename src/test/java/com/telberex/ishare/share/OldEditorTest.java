/*
 * Runs the older share editor, ShareActivity, from the My shares waterfall in UserShareActivity,
 * from picking a photo through publishing and the reload. Starts for result are not run by
 * Robolectric. The test builds each screen from the recorded intent and passes the result back
 * with answer. The published share is then checked in the server data. Reusing the controller from
 * the start lets the waterfall go through a stop and restart, which must reload from page 1
 * without adding duplicate tiles.
 */
package com.telberex.ishare.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.telberex.ishare.Activity.ChooseGoodsActivity;
import com.telberex.ishare.Activity.ShareActivity;
import com.telberex.ishare.Activity.UserShareActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.shopserver.Data;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The older share editor from the My shares waterfall: photo, products, tags, reason, publishing.
 */
public class OldEditorTest extends ShareTestBase {

	private static int tiles(UserShareActivity a) {
		// Counts the tiles in the waterfall's adapter.
		return a.getAdapter().getCount();
	}

	@Test
	public void publishFromMySharesWaterfall() throws Exception {
		login(MEI);
		view("102", "105");
		// The tag gets a long name so that the shortened button label and the full name sent to
		// the server can both be checked.
		server.data.tag(7).name = "滋润保湿口红";
		ActivityController<UserShareActivity> c = Robolectric.buildActivity(UserShareActivity.class).setup();
		final UserShareActivity mine = c.get();
		// MEI starts with one share in the waterfall.
		waitFor(() -> tiles(mine) == 1);

		mine.findViewById(R.id.top_bar_right_btn).performClick();
		// Item 0 of the dialog picks from the album, which records an ACTION_PICK request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// a picture the album can't give a file for: a message, no editor
		shadowOf(mine).receiveResult(request(mine, Intent.ACTION_PICK), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The content uri cannot be turned into a file, so the screen shows pick_pic_error and
		// ShareActivity is not started.
		assertEquals(mine.getString(R.string.pick_pic_error), toast());
		assertEquals(Intent.ACTION_PICK, shadowOf(mine).getNextStartedActivity().getAction());
		mine.findViewById(R.id.top_bar_right_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String path = picture(mine.getCacheDir() + "/DCIM/IMG_1.jpg").getPath();
		shadowOf(mine).receiveResult(request(mine, Intent.ACTION_PICK), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file://" + path)));
		Intent editorIntent = started(mine, ShareActivity.class);
		assertEquals(path, editorIntent.getStringExtra("image_path"));
		final ShareActivity editor = open(editorIntent);
		final ImageView photo = (ImageView) editor.findViewById(R.id.share_goods_view);
		waitFor(() -> photo.getDrawable() != null);

		// Publishing with no products yet is refused with a toast.
		editor.findViewById(R.id.publish_goods).performClick();
		assertEquals("内容不能为空", toast());
		editor.findViewById(R.id.add_goods).performClick();
		pickFromTab(editor, 2, 1, 0, 1, 1);	// 102, 105, 102 off and on again
		GridView goods = (GridView) editor.findViewById(R.id.single_goods_list);
		// After the picks, two products remain, with 105 first: 102 was turned off and then on
		// again, which moved it after 105.
		assertEquals(2, goods.getAdapter().getCount());
		assertEquals("uploads/product/105_s.jpg", goods.getAdapter().getItem(0));

		// replace the first product by item number
		goods.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent cgReq = started(editor, ChooseGoodsActivity.class);
		final ChooseGoodsActivity cg = open(cgReq);
		waitFor(() -> text(cg, R.id.selected_brand_name).length() > 0);
		((EditText) cg.findViewById(R.id.search_goods_id)).setText("SP107");
		cg.findViewById(R.id.search_btn).performClick();
		waitFor(() -> cg.findViewById(R.id.search_result_layout).getVisibility() == View.VISIBLE);
		cg.findViewById(R.id.add_goods_btn).performClick();
		answer(editor, cgReq, cg);

		// the tags of the chosen products: a long one shows shortened, is sent whole
		editor.findViewById(R.id.share_label_layout).performClick();
		final TableLayout tags = (TableLayout) editor.findViewById(R.id.share_label_hide);
		// The tag layout lists one tag for the chosen products; the six-character name is shown as
		// its first three characters plus "...".
		waitFor(() -> tags.getChildCount() == 1);
		Button lipstick = (Button) ((TableRow) tags.getChildAt(0)).getChildAt(0);
		assertEquals("滋润保...", lipstick.getText().toString());
		lipstick.performClick();
		editor.findViewById(R.id.share_privilege_layout).performClick();
		// The privilege text is loaded from the server's privilegeMsg.
		waitFor(() -> text(editor, R.id.share_privilege_hide).equals(server.data.privilegeMsg));

		editor.findViewById(R.id.share_reason_layout).performClick();
		((EditText) editor.findViewById(R.id.share_reason_hide)).setText("口红配牛仔");
		editor.findViewById(R.id.publish_goods).performClick();
		// The editor finishes after the publish reply, so the server data can be read next.
		waitFor(() -> editor.isFinishing());
		assertEquals("分享成功", toast());
		Data.Share s = newest();
		assertEquals(MEI, s.publisher);
		assertEquals("口红配牛仔", s.content);
		// Products keep the editor's order after the replacement, and the tag is stored in full,
		// not shortened.
		assertEquals(Arrays.asList(107, 102), s.products);
		assertEquals(Arrays.asList("滋润保湿口红"), s.tags);
		assertTrue(server.data.uploads.get(s.cover).length > 0);

		// back in My shares the waterfall reloads from page 1: the new share, no duplicates
		c.pause().stop().restart().resume();
		waitFor(() -> tiles(mine) == 2);
		idleFor(300);
		assertEquals(2, tiles(mine));
	}
}
