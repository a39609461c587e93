/*
 * Shows a paged waterfall list of shared items fetched from the server, and lets the user pick a
 * gallery image or take a photo to share. For paging, onRefresh and onLoadMore set
 * mCurrentLoadType and mCurrentPage, then loadTab sends the request. ResponseHandler hands the
 * body to processData, which builds Goods through setData (also setting mTotalPage and mEmptyUrl),
 * updates the adapter and lets refreshUI toggle the pull controls. A share broadcast sets
 * isRefresh, and onStart then reloads page one. For photos, the path runs showShareDialog,
 * doShareItemClick, then pickPhoto or takePhoto, then onActivityResult and processPhoto, which
 * resolves a file path and opens ShareActivity.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.adapter.WaterFallAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.Goods;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.FileUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.WaterFallView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 用户分享界面
 *
 */

public class UserShareActivity extends Activity implements
		WaterFallView.RefreshListViewListener, PLA_AdapterView.OnItemClickListener {

	/**
	 * Set by ShareReceiver when a share broadcast arrives; onStart consumes it through refresh(),
	 * which clears it again.
	 */
	private boolean isRefresh = false;
	/**
	 * Load type given to the ResponseHandler that loadTab creates: REFRESH replaces the adapter's
	 * items and LOAD_MORE appends to them.
	 */
	private int mCurrentLoadType = REFRESH;
	private WaterFallView mWaterFallView = null;

	/** 组图 Adapter */
	private WaterFallAdapter mAdapter = null;

	/**
	 * One-based page sent with the next loadTab request; processData steps it back by one (never
	 * below 1) when a response parses empty.
	 */
	private int mCurrentPage = 1;
	/**
	 * Page size sent with every request.
	 */
	private int mPageCount = 30;
	/**
	 * Total pages from the last response's "page_count"; 0 makes updateWaterFall show the empty
	 * image and refreshUI disable loading more.
	 */
	private int mTotalPage = 0;
	private Button mBackBtn = null;
	private ImageView mEmptyIv = null;

	// 取该url，加载空页面
	private String mEmptyUrl = null;

	// 拍照
	public static final int TAKE_PHOTO = 1;
	// 相册
	public static final int ABLUM_PHOTO = 0;

	protected static final int LOAD_MORE = 3;

	protected static final int REFRESH = 2;
	/**
	 * For a capture this is the MediaStore row created in takePhoto, because processPhoto reads it
	 * from here rather than from the result intent; a gallery pick overwrites it with the picked
	 * uri.
	 */
	private Uri mPhotoUri = null;
	/** 分享广播接收器 */
	private ShareReceiver mShareReceiver = null;

	// 修改头像
	public static final int MODIFY_AVATAR = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_share);
		mShareReceiver = new ShareReceiver();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(mShareReceiver, new IntentFilter(
				"com.telberex.share.goods"));
		initViews();
		firstLoad();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mShareReceiver);
		super.onDestroy();
	}

	protected void initViews() {

		mWaterFallView = (WaterFallView) findViewById(R.id.share_content);
		mWaterFallView.setPullLoadEnable(true);
		mWaterFallView.setRefreshListViewListener(this);
		mAdapter = new WaterFallAdapter(this);
		mWaterFallView.setAdapter(mAdapter);
		mWaterFallView.setOnItemClickListener(this);
		mEmptyIv = (ImageView) findViewById(R.id.empty_icon);
		TextView topBarTv = (TextView) findViewById(R.id.top_bar_title);
		topBarTv.setText(getString(R.string.share_text));
		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button mCameraBtn = (Button) findViewById(R.id.top_bar_right_btn);
		mCameraBtn.setBackgroundResource(R.drawable.camera_btn_selector);
		mCameraBtn.setVisibility(View.VISIBLE);
		mCameraBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});
	}

	/**
	 * 显示从相册或拍照对话框
	 */
	public void showShareDialog() {
		// Item order is relied on by doShareItemClick: index 0 is the gallery, 1 the camera, 2
		// cancel.
		CharSequence[] items = {getString(R.string.photo_ablum), getString(R.string.take_picture), getString(R.string.cancel) };
		new AlertDialog.Builder(this).setTitle(getString(R.string.choose_picture)).setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						doShareItemClick(dialog, item);
					}
				}).create().show();

	}

	/**
	 * 分享对话框列表点击事件处理
	 *
	 * @param dialog
	 * @param item
	 */
	public void doShareItemClick(DialogInterface dialog, int item) {
		// Gallery and camera are refused while the user state is offline; cancel is handled
		// whatever the state.
		if (((item == 0) || (item == 1)) && User.getInstance().getState() == UserState.USER_OFF_LINE) {
			ShowUtil.shortShow(getString(R.string.not_login));
		}else if (item == 0) {
				pickPhoto();
		} else if (item == 1) {
				takePhoto();
		}  else if (item == 2) {
				dialog.dismiss();
		}
	}

	/**
	 * 从相册中选择图片
	 */
	public void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent , ABLUM_PHOTO);
	}

	/**
	 * 拍照
	 */
	public void takePhoto() {

		// The camera writes into a row under the external images table, so no capture is started
		// without external storage.
		if (FileUtil.getExternalStoragePath() != null) {
			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// An empty ContentValues creates a blank image row whose uri is handed to the camera
			// as EXTRA_OUTPUT.
			mPhotoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			it.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			startActivityForResult(it, TAKE_PHOTO);
		} else {
			ShowUtil.shortShow("sd卡不可用");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so a blank row from an aborted capture is never
		// processed.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == UserShareActivity.ABLUM_PHOTO || requestCode == UserShareActivity.TAKE_PHOTO) {
				processPhoto(data, requestCode);
			}
		}
	}

	public void processPhoto(Intent data, int requestCode) {
		String path;
		if (requestCode == UserShareActivity.ABLUM_PHOTO) {
			// Only a gallery pick carries its uri in the result intent; a camera result uses
			// mPhotoUri set earlier.
			if (data == null) {
				ShowUtil.longShow(getString(R.string.pick_pic_error));
				return;
			}
			mPhotoUri = data.getData();
			if (mPhotoUri == null) {
				ShowUtil.longShow(getString(R.string.pick_pic_error));
				return;
			}
		}

		String str = mPhotoUri.toString();
		// A file uri already holds the path; any other uri is queried for its DATA column.
		if (str.startsWith("file:///")) {
			path = mPhotoUri.getPath();
		} else {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor c = managedQuery(mPhotoUri, proj, null, null, null);
			// A null cursor and a missing column both give -1, so a single check below covers
			// both, and moveToFirst fails on an empty result.
			int column_index = c == null ? -1 : c.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index < 0 || !c.moveToFirst()) {
				ShowUtil.longShow(getString(R.string.pick_pic_error));
				return;
			}
			path = c.getString(column_index);
		}
		Intent it = new Intent(UserShareActivity.this, ShareActivity.class);
		it.putExtra("image_path", path);
		startActivity(it);

	}

	public void firstLoad() {
		// Loads only while nothing is shown yet, so an already filled adapter is not fetched
		// again.
		if (mAdapter.getCount() == 0) {
			mWaterFallView.startLoadMore();
		}
	}

	public void loadTab() {
		String url = StringUtil.getUrlPath("json_message/my_msg_list",
				String.valueOf(mCurrentPage), String.valueOf(mPageCount));
		IShareClient.get(url, new ResponseHandler(mCurrentLoadType));
	}

	/**
	 * Stores the body in onSuccess and hands it over in onFinish, so processData runs once per
	 * request; after a failure content is still the empty string set in the constructor.
	 */
	class ResponseHandler extends AsyncHttpResponseHandler {
		private int loadType;
		private String content;

		public ResponseHandler(int loadType) {
			// Captured when the request is made, so later changes to mCurrentLoadType do not
			// affect a request already in flight.
			this.loadType = loadType;
			content = "";
		}

		@Override
		public void onFinish() {
			processData(content, loadType);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			content = new String(responseBody);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {

		}
	}

	/**
	 * 处理用户分享页面数据
	 *
	 * @param content
	 */
	public void processData(String content, int loadType) {

		// json解析
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		// An empty or unparsable response undoes the page step. Example: a load-more for page 3
		// fails, mCurrentPage falls back to 2, and the next onLoadMore asks for page 3 again.
		if (map == null || map.isEmpty()) {
			mCurrentPage = (mCurrentPage > 1) ? mCurrentPage - 1 : 1;
		} else {
			List<Goods> result = setData(map);
			updateWaterFall(result, loadType, mAdapter);
		}
		// Runs in both branches, so the pull indicators always stop, even after a failed load.
		refreshUI(loadType, mWaterFallView, mTotalPage, mCurrentPage);
	}

	/**
	 * 更新用户分享界面瀑布流
	 *
	 * @param result
	 * @param loadType
	 * @param adapter
	 */
	public void updateWaterFall(List<Goods> result, int loadType, WaterFallAdapter adapter) {
		// Hidden first; it is shown again below only when there are no pages and setData stored an
		// empty-page picture.
		mEmptyIv.setVisibility(View.INVISIBLE);
		if (loadType == REFRESH) {
			adapter.addRefreshItem(result);
		} else if (loadType == LOAD_MORE) {
			adapter.addLoadedItem(result);
		}
		adapter.notifyDataSetChanged();

		if (mTotalPage == 0 && mEmptyUrl != null) {
			mEmptyIv.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mEmptyUrl), mEmptyIv);
		}
	}

	// 组装数据
	public List<Goods> setData(HashMap<String, String> map) {
		List<Goods> datas = new ArrayList<Goods>();
		if (map != null) {
			// 总页数
			int pageCount = Integer.parseInt(map.get("page_count"));
			mTotalPage = pageCount;
			if (mTotalPage == 0) {
				// With no pages the response carries a picture for the empty state instead of a
				// "data" array.
				mEmptyUrl = map.get("pic");
			} else {
				// 组图数据
				List<HashMap<String, String>> maps = SaxJson.getListMap4JsonArray(map.get("data"), null);
				if (maps != null) {
					for (HashMap<String, String> maparm : maps) {
						Goods goods = new Goods();
						// The thumbnail path is made into a full URL through getUrlPath before it
						// is stored.
						goods.setPicUrl(StringUtil.getUrlPath(maparm.get("bp_thumb")));
						goods.setId(maparm.get("id"));
						goods.setPicWidth(Integer.parseInt(maparm.get("pic_width")));
						goods.setPicHeight(Integer.parseInt(maparm.get("pic_height")));
						datas.add(goods);
					}

				}
			}
		}
		return datas;
	}

	/**
	 * 刷新瀑布流界面
	 *
	 * @param loadType
	 * @param view
	 * @param totalPageCount
	 *            总页数
	 * @param currentPage
	 *            当前页
	 */
	public void refreshUI(int loadType, WaterFallView view, int totalPageCount, int currentPage) {
		// Refresh stops the header indicator; load-more stops the footer and turns pull-refresh
		// back on, since onLoadMore turns it off for an empty list.
		if (loadType == REFRESH) {
			view.stopRefresh();
		} else {
			view.stopLoadMore();
			view.setPullRefreshEnable(true);
		}

		// More pages load only while the current page differs from a nonzero total. Example: total
		// 3 and current 2 enables loading, total 3 and current 3 disables it, and total 0 always
		// disables it.
		if (totalPageCount != currentPage && totalPageCount != 0) {
			view.setPullLoadEnable(true);
		} else {
			view.setPullLoadEnable(false);
		}
	}

	public WaterFallAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		// Position 0 opens nothing; other items are cast to Goods and their id is passed to
		// MultiGoodsActivity.
		if (position != 0) {
			Object object = parent.getAdapter().getItem(position);
			String goodId = ((Goods) object).getId();
			Intent intent = new Intent(this, MultiGoodsActivity.class);
			intent.putExtra("goods_id", goodId);
			startActivity(intent);
		}
	}

	public class ShareReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("com.telberex.share.goods")) {
					isRefresh = true;
				}
			}
		}
	}

	@Override
	public void onLoadMore() {
		mCurrentLoadType = LOAD_MORE;
		// An empty adapter keeps the current page (1 on the first load) and blocks pull-refresh
		// until refreshUI re-enables it after the response.
		if (mAdapter.getCount() != 0) {
			mCurrentPage += 1;
		} else {
			mWaterFallView.setPullRefreshEnable(false);
		}
		loadTab();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads only if a share broadcast arrived since the last refresh.
		if (isRefresh) {
			refresh();
		}
	}

	public void refresh() {
		mWaterFallView.refresh();
		// Asks for page 1 directly with REFRESH and leaves mCurrentLoadType untouched.
		String url =  StringUtil.getUrlPath("json_message/my_msg_list",
				String.valueOf(1), String.valueOf(mPageCount));
		mCurrentPage = 1;
		IShareClient.get(url, new ResponseHandler(REFRESH));
		isRefresh = false;
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always restarts at page 1 and replaces the shown items.
		mCurrentLoadType = REFRESH;
		mCurrentPage = 1;
		loadTab();
	}
}
