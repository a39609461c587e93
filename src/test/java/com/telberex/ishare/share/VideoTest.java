package com.telberex.ishare.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.telberex.ishare.Activity.ShareAddDescribe;
import com.telberex.ishare.Activity.ShareByPicturesOrVideo;
import com.telberex.ishare.Activity.ShareDetail;
import com.telberex.ishare.Activity.YkUploadVideoChooserActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.service.UploadService;
import com.telberex.ishare.shopserver.Data;
import com.telberex.ishare.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import pfg.ishare.videochooser.MediaChooserConstants;

/**
 * Publishing a video share (Youku token, upload, registration); stopping a running upload.
 */
public class VideoTest extends ShareTestBase {

	/** The phone's one video, served at MediaStore's authority. */
	public static class Videos extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; each test sets the path
		 * before registering the provider.
		 */
		static String sPath;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The query ignores the URI, selection and order and always returns one row. The row
			// has two values, so the caller's projection must name two columns or MatrixCursor
			// rejects the row.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { sPath, 1 });
			return c;
		}

		// @formatter:off
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		// @formatter:on
	}

	/**
	 * Absolute path of the test video, under FileUtil's order-return folder.
	 */
	private String mVideo;
	/**
	 * Kept from describe so the publish test can later hand the describe screen's result back to
	 * the screen that opened it.
	 */
	private Intent mDescribeReq;

	@Before
	public void videos() throws Exception {
		mVideo = FileUtil.getOrderReturnPath() + "video_20150701_100000.3gp";
		// 2 * 1024 * 1024 = 2,097,152 bytes from a Random seeded with 7, so every run writes the
		// same content.
		byte[] b = new byte[2 * 1024 * 1024];
		new java.util.Random(7).nextBytes(b);
		java.nio.file.Files.write(new File(mVideo).toPath(), b);
		Videos.sPath = mVideo;
		// Registering under MediaStore's authority makes the app's media queries reach Videos
		// instead of a real media store.
		Robolectric.setupContentProvider(Videos.class, MediaStore.AUTHORITY);
	}

	/** The chooser's intent from My shares' publish dialog. */
	private Intent chooserRequest(ShareDetail detail) throws Exception {
		// The publish button opens a dialog, and its video option starts the chooser.
		detail.findViewById(R.id.btn_rigth_common).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_dialog_video).performClick();
		Intent i = started(detail, YkUploadVideoChooserActivity.class);
		// The extra's value is its own key, which is how the chooser is marked as started from My
		// shares.
		assertEquals("fromShareDetail", i.getStringExtra("fromShareDetail"));
		return i;
	}

	/** Describe step of a video share with product 105 picked: the token fetched, the service started. */
	private ShareAddDescribe describe(ShareByPicturesOrVideo byPics, String text) throws Exception {
		// Product 105 is looked at first; the test relies on it being row 0 of the picker's first
		// tab.
		view("105");
		byPics.findViewById(R.id.iv_share_add_goods).performClick();
		// One click on row 0, expecting a picked count of 1.
		pickFromTab(byPics, 1, 0);
		byPics.findViewById(R.id.btn_rigth_common).performClick();
		mDescribeReq = started(byPics, ShareAddDescribe.class);
		final ShareAddDescribe describe = open(mDescribeReq);
		((EditText) describe.findViewById(R.id.et_describe)).setText(text);
		describe.findViewById(R.id.btn_rigth_common).performClick();
		// The describe screen finishes only after its request has been handled, so the service
		// Intent is in place when the caller runs the upload.
		waitFor(() -> describe.isFinishing());
		return describe;
	}

	@Test
	public void publishVideoFromMyShares() throws Exception {
		login(MEI);
		ShareDetail detail = open(new Intent(RuntimeEnvironment.getApplication(), ShareDetail.class));
		Intent chooserReq = chooserRequest(detail);
		YkUploadVideoChooserActivity chooser = open(chooserReq);
		GridView grid = (GridView) chooser.findViewById(R.id.gridView_for_vedio_select);
		// Grid position 1 is therefore the video, the one clicked below.
		assertEquals(2, grid.getAdapter().getCount());	// the camera tile, then the video
		grid.performItemClick(null, 1, 1);
		Intent byPicsReq = started(chooser, ShareByPicturesOrVideo.class);
		assertEquals(mVideo, byPicsReq.getStringExtra("videoPath"));
		// The tag is only checked to be passed through; the second test opens the share screen
		// with the same value, as the chooser would.
		assertEquals(1235, byPicsReq.getIntExtra("tag", 0));
		ShareByPicturesOrVideo byPics = open(byPicsReq);
		ShareAddDescribe describe = describe(byPics, "晨跑装备开箱");
		// Exactly one token request, made during the describe step and before the service runs.
		assertEquals(1, served("youku/push_token").size());

		// My shares shows the Youku upload's progress, then the video is registered
		int before = server.data.shares.size();
		// Creates the service from the Intent the describe screen started and calls onStartCommand
		// once.
		runUpload(describe);
		// Registration is detected by the server's share list growing by exactly one.
		waitFor(() -> server.data.shares.size() == before + 1);
		waitFor(() -> ShadowToast.showedToast("分享成功"));
		assertTrue(ShadowToast.showedToast("分享进度：45%"));	// 50% of the file, 90% of the whole
		Data.Share s = newest();
		assertEquals("video", s.kind);
		assertEquals(MEI, s.publisher);
		assertEquals("晨跑装备开箱", s.content);
		assertEquals(Arrays.asList(105), s.products);
		assertTrue(s.youkuId.startsWith("XM"));

		// the screens close back to a new My shares
		answer(byPics, mDescribeReq, describe);
		// The share screen opens a new My shares once the describe result arrives, then results go
		// back to the chooser and to the first My shares, which finishes.
		started(byPics, ShareDetail.class);
		answer(chooser, byPicsReq, byPics);
		answer(detail, chooserReq, chooser);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void runningUploadBlocksANewShareUntilStopped() throws Exception {
		login(MEI);
		Context app = RuntimeEnvironment.getApplication();
		ShareDetail detail = open(new Intent(app, ShareDetail.class));
		ShareByPicturesOrVideo byPics = open(new Intent(app, ShareByPicturesOrVideo.class)
				.putExtra("videoPath", mVideo).putExtra("tag", 1235));
		// The controller is kept so the test can destroy the service after it stops itself.
		ServiceController<UploadService> upload = runUpload(describe(byPics, "不发了"));

		// while the service runs, a new share is refused
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, UploadService.class);
		info.started = true;
		// The shadow ActivityManager now lists UploadService as started, so a running-services
		// check made on the next click finds it.
		shadowOf((ActivityManager) detail.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		detail.findViewById(R.id.btn_rigth_common).performClick();
		assertEquals("正在上传中", toast());
		// The static flag is still set while the service lives; it only turns false after destroy
		// below.
		assertTrue(UploadService.existUpload);

		// the stop broadcast (as the main screen sends it) ends the upload: nothing registered
		Intent stop = new Intent("com.telberex.share.stop.service");
		// Each receiver registered for the stop action is called directly, as a delivered
		// broadcast would call it.
		for (android.content.BroadcastReceiver r : shadowOf((android.app.Application) app).getReceiversForIntent(stop)) {
			r.onReceive(app, stop);
		}
		assertTrue(shadowOf(upload.get()).isStoppedBySelf());
		upload.destroy();
		assertFalse(UploadService.existUpload);
		// Idling a second lets any queued upload answers arrive, so the zero count below shows
		// that nothing was registered after the stop.
		idleFor(1000);
		assertEquals(0, served("video/insert").size());
	}

	@Test
	public void chooserTogglesAndCountsAfreshOnReturn() throws Exception {
		// The limit is static and shared with other tests, so the finally block sets it back to
		// 100 even if an assertion fails.
		MediaChooserConstants.MAX_MEDIA_LIMIT = 1;
		try {
			ActivityController<YkUploadVideoChooserActivity> c = Robolectric.buildActivity(
					YkUploadVideoChooserActivity.class).setup();
			GridView grid = (GridView) c.get().findViewById(R.id.gridView_for_vedio_select);
			// With a limit of 1, selecting one video is enough to start the share screen at once.
			grid.performItemClick(null, 1, 1);
			started(c.get(), ShareByPicturesOrVideo.class);
			grid.performItemClick(null, 1, 1);	// a second tap deselects: nothing opens
			assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
			grid.performItemClick(null, 1, 1);
			started(c.get(), ShareByPicturesOrVideo.class);
			c.pause().resume();					// back from the share screen: selections cleared
			grid.performItemClick(null, 1, 1);
			started(c.get(), ShareByPicturesOrVideo.class);
		} finally {
			MediaChooserConstants.MAX_MEDIA_LIMIT = 100;
		}
	}
}
