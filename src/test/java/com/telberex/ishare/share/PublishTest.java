/*
 * Tests publishing a picture share, starting from the share button screen. Each step is an
 * activity started for a result. The test answers each one itself: the album pick, then the crop,
 * then the product pickers, which are nested two levels deep, then the description screen. The
 * test then starts the background upload and opens ShareDetail. The open happens while the test
 * holds the server.data lock, so the progress panel can be seen before the server's reply. A
 * second test checks that the cropped file is decoded under native graphics.
 */
package com.telberex.ishare.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telberex.ishare.Activity.AddShareTranslucentActivity;
import com.telberex.ishare.Activity.ChooseGoodsActivity;
import com.telberex.ishare.Activity.ShareAddDescribe;
import com.telberex.ishare.Activity.ShareByPicturesOrVideo;
import com.telberex.ishare.Activity.ShareDetail;
import com.telberex.ishare.Activity.ShareSearchProductsActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.service.UploadService;
import com.telberex.ishare.shopserver.Data;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

/**
 * Publishing a picture share from the main screen's share button: album, crop, products, description,
 * the background upload and its progress, my shares.
 */
public class PublishTest extends ShareTestBase {

	@Test
	public void publishPictureWithProductsShowsInMyShares() throws Exception {
		login(MEI);
		view("102", "105");
		// The screen is opened through an explicit component intent, in the form a launch from the
		// main screen would use.
		AddShareTranslucentActivity add = open(new Intent().setClassName("com.telberex.ishare",
				AddShareTranslucentActivity.class.getName()));
		add.findViewById(R.id.ll_share_dialog_pic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = request(add, Intent.ACTION_PICK);
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// After the pick, the screen asks the crop activity to write to the uri in its output
		// extra, so the test writes an image to that path before returning RESULT_OK.
		Intent crop = request(add, "com.android.camera.action.CROP");
		String picPath = ((Uri) crop.getParcelableExtra("output")).getPath();
		picture(picPath);
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK, null);
		// The crop result opens ShareByPicturesOrVideo with picPath and finishes the share button
		// screen.
		Intent byPicsIntent = started(add, ShareByPicturesOrVideo.class);
		assertEquals(picPath, byPicsIntent.getStringExtra("picPath"));
		assertTrue(add.isFinishing());

		// products: the last one viewed, then one found by item number
		ShareByPicturesOrVideo byPics = open(byPicsIntent);
		byPics.findViewById(R.id.iv_share_add_goods).performClick();
		// Adds product 105 from the picker's tab; the goods row now holds one view.
		pickFromTab(byPics, 1, 0);
		LinearLayout goods = (LinearLayout) byPics.findViewById(R.id.ll_share_by_pic_goods);
		assertEquals(1, goods.getChildCount());
		byPics.findViewById(R.id.iv_share_add_goods).performClick();
		// The second add opens product search, whose hint button opens ChooseGoodsActivity; the
		// lowercase item number sp103 is accepted.
		Intent sspReq = started(byPics, ShareSearchProductsActivity.class);
		ShareSearchProductsActivity ssp = open(sspReq);
		ssp.findViewById(R.id.search_hint_btn).performClick();
		Intent cgReq = started(ssp, ChooseGoodsActivity.class);
		final ChooseGoodsActivity cg = open(cgReq);
		waitFor(() -> text(cg, R.id.selected_brand_name).equals("优衣库"));
		((EditText) cg.findViewById(R.id.search_goods_id)).setText("sp103");
		cg.findViewById(R.id.search_btn).performClick();
		waitFor(() -> cg.findViewById(R.id.search_result_layout).getVisibility() == View.VISIBLE);
		assertEquals("商品号为sp103的商品", text(cg, R.id.show_goods_id_text));
		cg.findViewById(R.id.add_goods_btn).performClick();
		// The results go back from the innermost screen outward, so product 103 reaches the
		// product search screen before that screen answers byPics.
		answer(ssp, cgReq, cg);
		answer(byPics, sspReq, ssp);
		assertEquals(2, goods.getChildCount());

		byPics.findViewById(R.id.btn_rigth_common).performClick();
		Intent describeReq = started(byPics, ShareAddDescribe.class);
		// The products are sent to the description screen as string ids in the order they were
		// added.
		assertEquals(Arrays.asList("105", "103"), describeReq.getStringArrayListExtra("mBpIds"));
		ShareAddDescribe describe = open(describeReq);
		describe.findViewById(R.id.btn_rigth_common).performClick();
		// An empty description is refused on the device.
		assertEquals("描述还没有填写！", toast());
		((EditText) describe.findViewById(R.id.et_describe)).setText("周末穿搭，裙子配跑鞋");
		describe.findViewById(R.id.btn_rigth_common).performClick();
		// The description result starts ShareDetail and finishes byPics, leaving the upload to run
		// in the background.
		answer(byPics, describeReq, describe);
		Intent detailIntent = started(byPics, ShareDetail.class);
		assertTrue(byPics.isFinishing());

		// the upload runs in the background; my shares shows its progress, then the new share
		int before = server.data.shares.size();
		runUpload(describe);
		// existUpload is set once the upload service has taken the job.
		assertTrue(UploadService.existUpload);
		final ShareDetail detail;
		synchronized (server.data) {	// the server answers once the screen shows
			detail = open(detailIntent);
		}
		final View panel = detail.findViewById(R.id.rl_share_publish);
		// The publish panel shows while the upload is pending and hides when it ends, after which
		// the success toast appears and one share is added.
		assertEquals(View.VISIBLE, panel.getVisibility());
		waitFor(() -> panel.getVisibility() == View.GONE);
		waitToast("分享成功");
		assertEquals(before + 1, server.data.shares.size());
		Data.Share s = newest();
		assertEquals(MEI, s.publisher);
		assertEquals("周末穿搭，裙子配跑鞋", s.content);
		// The share stores the product ids as numbers, in the same order as mBpIds.
		assertEquals(Arrays.asList(105, 103), s.products);
		assertTrue(server.data.uploads.get(s.cover).length > 0);

		final ListView list = (ListView) detail.findViewById(R.id.lv_myshare);
		// onRefresh reloads the list, which then shows two rows with the new share first and no
		// likes.
		detail.onRefresh();
		waitFor(() -> rows(list) == 2);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("周末穿搭，裙子配跑鞋", ((TextView) row.findViewById(R.id.list_fragment_title)).getText().toString());
		assertEquals("0喜欢", ((TextView) row.findViewById(R.id.btn_fragment_like)).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedPhotoShowsInNativeGraphics() throws Exception {
		// Native graphics mode decodes the file for real, so the ImageView's drawable has the
		// picture's own width of 80 pixels.
		File pic = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg").getPath());
		ShareByPicturesOrVideo byPics = open(intent(ShareByPicturesOrVideo.class).putExtra("picPath", pic.getPath())
				.putExtra("tag", 1234));
		Drawable photo = ((ImageView) byPics.findViewById(R.id.iv_share_pic)).getDrawable();
		assertEquals(80, photo.getIntrinsicWidth());
	}
}
