/*
 * Lists the device's videos in a grid so one can be picked, or a new one recorded, and then hands
 * the chosen file path to the share screen. initVideos queries the media store and setAdapter
 * either fills the grid or, when there are no videos, launches the camera at once. Grid clicks
 * toggle a selection kept in mSelectedItems and in the shared static count in
 * MediaChooserConstants; onResume clears both. Results from the camera and from the share screen
 * return through onActivityResult, which starts sharing or finishes this screen.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.telberex.ishare.common.R;
import com.telberex.ishare.util.FileUtil;
import com.telberex.ishare.util.ShowUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pfg.ishare.videochooser.GridViewAdapter;
import pfg.ishare.videochooser.MediaChooserConstants;
import pfg.ishare.videochooser.MediaModel;

/**
 * 相册选取视频
 */
public class YkUploadVideoChooserActivity extends Activity {

	/**
	 * Paths of the toggled-on videos, in click order; only the first one is passed on to the share
	 * screen.
	 */
	private ArrayList<String> mSelectedItems = new ArrayList<String>();
	private GridView mVideoGridView;
	//视频路径
	private String filePath;
	/**
	 * Index 0 holds an extra entry with status true that is not a video; the click handler treats
	 * position 0 as the record-video tile, so video rows start at index 1.
	 */
	private ArrayList<MediaModel> mGalleryModelList;
	private GridViewAdapter mVideoAdapter;
	/**
	 * Request code used both for the initial recording and for the record tile, so either result
	 * is handled the same way.
	 */
	private final int SELECT_VIDEO = 11002;
	private final int TO_SHARE_DETAIL = 11003;
	private int mDataColumnIndex;
	private Cursor mCursor;
	private String tagFromShareDetail;
	/**
	 * Resolved once when the activity object is built; each recording path is this directory plus
	 * a generated file name.
	 */
	String tempFilePath = FileUtil.getOrderReturnPath();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.yk_activity_video_chooser);
		mVideoGridView = (GridView) findViewById(R.id.gridView_for_vedio_select);

		tagFromShareDetail = this.getIntent().getStringExtra("fromShareDetail");
		initVideos();
	}


	/**
	 * Query all videos in the external storage
	 */
	private void initVideos() {

		try {
			String[] proj = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID };
			// Rows come back newest first by date taken; a failed query is only printed, which
			// leaves the grid empty.
			mCursor = this.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null,
					null,
					MediaStore.Images.Media.DATE_TAKEN + " DESC");
			setAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set the video model list to gridview
	 */
	private void setAdapter() {
		// A null cursor and an empty result are handled alike: a toast, then a recording goes
		// straight to a fresh file, and its result arrives in onActivityResult.
		if (mCursor == null) {
			ShowUtil.shortShow("没有视频文件");
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			filePath = tempFilePath + getPhotoFileName();
			File file = new File(filePath);
			// The generated name only changes once per second, so an earlier file with the same
			// name is removed before the camera writes to it.
			if (file.exists()) {
				file.delete();
			}
			Uri uri = Uri.fromFile(file);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			startActivityForResult(intent, SELECT_VIDEO); // 录制视频的请求码

		} else {
			int videoCount = mCursor.getCount();
			if(videoCount>0){
				mDataColumnIndex = mCursor
						.getColumnIndex(MediaStore.Video.Media.DATA);
				mCursor.moveToFirst();
				mGalleryModelList = new ArrayList<MediaModel>();
				mGalleryModelList.add(new MediaModel("abcdef", true));
				// moveToPosition(i) places cursor row i at list index i + 1, after the record
				// entry.
				for (int i = 0; i < videoCount; i++) {
					mCursor.moveToPosition(i);
					String imagePath = mCursor.getString(mDataColumnIndex);
					mGalleryModelList.add(new MediaModel(imagePath, false));
				}
				mVideoAdapter = new GridViewAdapter(this, 0,
						mGalleryModelList);//将路径model加入到GridViewAdapter中
				mVideoGridView.setAdapter(mVideoAdapter);
			}else{
				ShowUtil.shortShow("没有视频文件");
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				filePath = tempFilePath + getPhotoFileName();
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
				Uri uri = Uri.fromFile(file);

				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

				startActivityForResult(intent, SELECT_VIDEO); // 录制视频的请求码
			}
		}
		// Both listeners are set even when no adapter was built.
		mVideoGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
												   View view, final int position, long id) {
						return false;
					}
				});
		mVideoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (position == 0) {
					Intent intent = new Intent(
							MediaStore.ACTION_VIDEO_CAPTURE);
					filePath = tempFilePath + getPhotoFileName();
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
					Uri uri = Uri.fromFile(file);

					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

					startActivityForResult(intent, SELECT_VIDEO); // 录制视频的请求码
				} else {
					GridViewAdapter adapter = (GridViewAdapter) parent
							.getAdapter();
					MediaModel data = adapter.getItem(position);
					// Limits are checked only when a video is being turned on; turning one off
					// always goes through.
					if (!data.status) {
						if (MediaChooserConstants.ChekcMediaFileSize(new File(data.url.toString())) != 0) {
							Toast.makeText(getApplicationContext(),
									"file exceeded!",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The count is static and shared through MediaChooserConstants, so it is
						// reset in onResume to stay in step with mSelectedItems.
						if (MediaChooserConstants.MAX_MEDIA_LIMIT == MediaChooserConstants.SELECTED_MEDIA_COUNT) {
							Toast.makeText(
									getApplicationContext(),
									MediaChooserConstants.SELECTED_MEDIA_COUNT
											+ "",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
					data.status = (!data.status);
					adapter.notifyDataSetChanged();
					if (data.status == true) {
						mSelectedItems.add(data.url.toString()); //将点中的视频地址数据加入到mSelectedItems中，即标记下来
						MediaChooserConstants.SELECTED_MEDIA_COUNT++;
					} else {
						mSelectedItems.remove(data.url.toString()
								.trim());
						MediaChooserConstants.SELECTED_MEDIA_COUNT--;
					}

					// Every toggle that leaves a selection opens the share screen with the first selected path.
					if (!mSelectedItems.isEmpty()) {
						toSharePV(mSelectedItems.get(0));
					}
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to the screen undoes any selection: every model is set to false and the
		// shared count goes back to 0.
		if (mVideoAdapter != null) {
			mVideoAdapter.startCamera();
			mSelectedItems.clear();
			MediaChooserConstants.SELECTED_MEDIA_COUNT = 0;
			for (int i = 0; i < this.mGalleryModelList.size(); i++) {
				this.mGalleryModelList.get(i).setStatus(false);
			}
			mVideoAdapter.refreshList(this.mGalleryModelList);

			mVideoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoAdapter != null) {
			mVideoAdapter.stopCamera();
		}
	}

	@Override
	protected void onDestroy() {
		// The cursor stays open for the whole life of the activity and is closed only here.
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		super.onDestroy();
	}

	public GridViewAdapter getAdapter() {
		return mVideoAdapter;
	}


	/**
	 * Builds names such as video_ followed by yyyyMMdd_HHmmss digits and the .3gp suffix; the
	 * quoted word in the pattern is copied as literal text.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'video'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".3gp";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			// Stops the adapter's camera before finishing; the event is still passed on to super
			// afterwards.
			case KeyEvent.KEYCODE_BACK:

				if (mVideoAdapter != null) {
					mVideoAdapter.stopCamera();
				}

				finish();

				break;

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// filePath was set just before the capture intent was started, so it names the file
			// that was recorded.
			if (requestCode == SELECT_VIDEO) {
				if (filePath != null && !filePath.equals("")) {
					toSharePV(filePath);
				}
			} else if (requestCode == TO_SHARE_DETAIL) {
				// The result is passed up only when the caller sent the extra "fromShareDetail"
				// with that same value.
				if (tagFromShareDetail != null
						&& tagFromShareDetail.equals("fromShareDetail")) {
					setResult(RESULT_OK);
				}
				if (mVideoAdapter != null) {
					mVideoAdapter.stopCamera();
				}
				finish();
			}
		} else if (resultCode == RESULT_CANCELED) {
			// A cancel with no result data while no grid was built means nothing would be left on
			// screen, so this activity finishes too.
			if (data == null && mVideoAdapter == null) {
				finish();
			}

		}
	}


	/** 跳转到上传页面，带拍摄视图路径参数 */
	public void toSharePV(String filePath) {
		// The share screen gets the path under "videoPath" and the fixed tag 1235, and its result
		// comes back here as TO_SHARE_DETAIL.
		Intent intent = new Intent(YkUploadVideoChooserActivity.this,
				ShareByPicturesOrVideo.class);
		intent.putExtra("videoPath", filePath);
		intent.putExtra("tag", 1235);
		startActivityForResult(intent, TO_SHARE_DETAIL);
	}
}
