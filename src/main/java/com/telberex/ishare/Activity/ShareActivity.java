/*
 * Screen for composing a share post around an image whose file path arrives in the launching
 * intent. Chosen items are kept as two parallel lists, ids in mBpIds and thumbnail paths in
 * mProductPath, and ImageAdapter shows the thumbnails in the grid. Three collapsible panels
 * (reason text, tags and privacy text) open and close through applyAnimation; tags and privacy
 * text are fetched from the server on first need. Each request gets a ShareResponseHandler, which
 * keeps the reply body and hands it to the matching process method when the request ends.
 * Publishing re-encodes the loaded preview bitmap to a cached JPEG and posts it with the reason,
 * item ids and selected tags.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.ExpandAnimation;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.BitmapUtil;
import com.telberex.ishare.util.FileUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class ShareActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Request kinds given to ShareResponseHandler, which decides from them which process method
	 * receives the reply.
	 */
	private static final int LOAD_LABEL_REQUEST = 0;
	private static final int PUBLISH_FEED_REQUEST = 1;
	private static final int LOAD_PRIVILEGE_REQUEST = 2;

	String tag;
	private ProgressBar mCenterProgress = null;
	private View mReasonView = null;
	private EditText mReasonHideEt = null;
	private View mLabelView = null;
	private TableLayout mLabelHideView = null;
	private View mPrivilegeView = null;
	private TextView mPrivilegeHideTv = null;
	private Button mPublishBtn = null;
	private ImageView mAddGoodsIv = null;
	private ImageView mShareShow = null;
	private GridView mGridView = null;
	private ImageView[] mRightArrow = null;

	/**
	 * Parallel to mProductPath: index i of both lists describes the same item, so every add, set
	 * or remove must touch both lists at the same index.
	 */
	private ArrayList<String> mBpIds = null;
	private List<String> mSelectedTagNames = null;
	private ImageAdapter mAdapter = null;
	private List<String> mProductPath = null;
	private String mShareGoodsPath = null;
	private Bitmap mShareGoods = null;
	/**
	 * True when the tag panel must be rebuilt from the server because the item set changed;
	 * processLabelData clears it, and item edits set it again.
	 */
	private boolean mHasNew = true;
	/**
	 * Grid index of the item being replaced while the chooser started from showMenu is open; -1
	 * when no replacement is pending.
	 */
	private int mModifyPosition = -1;
	/**
	 * One flag per panel (0 reason, 1 tags, 2 privacy), set once applyAnimation has given that
	 * panel its collapsed start margin.
	 */
	private boolean[] mAnimationFlag = { false, false, false };
	
	public static final int MAX_ADD_SIZE = 5;
	public static final int SKIP_SEARCH = 2;
	public static final int REQUEST_CODE_0 = 0;
	public static final int REQUEST_CODE_1 = 1;
	public static final int REQUEST_CODE_2 = 2;
	public static final int REQUEST_CODE_3 = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_goods);
		initViews();
	}

	/**
	 * 初始化界面
	 */
	public void initViews() {
		mBpIds = new ArrayList<String>();
		mProductPath = new ArrayList<String>();
		mRightArrow = new ImageView[3];

		mCenterProgress = (ProgressBar) findViewById(R.id.center_progress);
		mRightArrow[0] = (ImageView) findViewById(R.id.right_arrow_1);
		mRightArrow[1] = (ImageView) findViewById(R.id.right_arrow_2);
		mRightArrow[2] = (ImageView) findViewById(R.id.right_arrow_3);
		mReasonView = findViewById(R.id.share_reason_layout);
		mReasonView.setOnClickListener(this);
		mReasonHideEt = (EditText) findViewById(R.id.share_reason_hide);
		mLabelView = findViewById(R.id.share_label_layout);
		mLabelHideView = (TableLayout) findViewById(R.id.share_label_hide);
		mLabelView.setOnClickListener(this);
		mPrivilegeView = findViewById(R.id.share_privilege_layout);
		mPrivilegeHideTv = (TextView) findViewById(R.id.share_privilege_hide);
		mPrivilegeView.setOnClickListener(this);
		mPublishBtn = (Button) findViewById(R.id.publish_goods);
		mPublishBtn.setOnClickListener(this);
		mAddGoodsIv = (ImageView) findViewById(R.id.add_goods);
		mAddGoodsIv.setOnClickListener(this);
		mShareShow = (ImageView) findViewById(R.id.share_goods_view);
		mGridView = (GridView) findViewById(R.id.single_goods_list);
		mAdapter = new ImageAdapter(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		mShareGoodsPath = getIntent().getStringExtra("image_path");
		// The path is turned into a file URI for the image loader; the decoded bitmap is kept in
		// mShareGoods because publishShare compresses it later.
		String imagePath = "file://" + mShareGoodsPath;
		ImageLoader.getInstance().displayImage(imagePath, mShareShow,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						mShareGoods = loadedImage;
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 添加商品
		if (id == R.id.add_goods) {
			addGoods();
		// 分享理由
		} else if (id == R.id.share_reason_layout) {
			editReason();
		// 获取分享标签
		} else if (id == R.id.share_label_layout) {
			if (null != mBpIds && !mBpIds.isEmpty()) {
				loadLabel();
			} else {
				ShowUtil.shortShow("暂无标签，先添加搭配吧");
			}
		// 获取隐私设置内容
		} else if (id == R.id.share_privilege_layout) {
			loadPrivilegeData();
		// 分享
		} else if (id == R.id.publish_goods) {
			publishShare();
		} else {
			selectedTag((Button) v);
		}
	}

	/**
	 * 编辑分享理由
	 */
	public void editReason() {
		// A visible field means the panel is about to close, so the keyboard is hidden first.
		if (mReasonHideEt.getVisibility() == View.VISIBLE) {
			SystemUtil.hideInputMethod(mReasonHideEt);
		}
		applyAnimation(mReasonHideEt, 0);
	}

	/**
	 * 加载分享标签
	 */
	public void loadLabel() {
		// The server is asked only when the panel is closed and the item set changed since the
		// last fetch; otherwise the existing buttons are just shown or hidden.
		if (mLabelHideView.getVisibility() == View.GONE && mHasNew) {
			mCenterProgress.setVisibility(View.VISIBLE);
			String url = StringUtil.getUrlPath("json_message/choose_tag");
			RequestParams params = new RequestParams();
			// All item ids go under one array key, so the tags returned match the current items.
			params.put("item[bp_id][]", mBpIds);
			IShareClient.post(url, params,
					new ShareResponseHandler(LOAD_LABEL_REQUEST));

		} else {
			applyAnimation(mLabelHideView, 1);
		}
	}

	/**
	 * 处理分享标签
	 * 
	 * @param result
	 */
	public void processLabelData(String result) {

		List<HashMap<String, String>> list = SaxJson.getListMap4JsonArray(
				result, "data");
		if (null == list || list.size() == 0)
			return;

		// Old buttons are dropped and the selection is cleared, because selected names only make
		// sense for buttons that still exist.
		mLabelHideView.removeAllViews();
		if (null != mSelectedTagNames) {
			mSelectedTagNames.clear();
		}
		int rowCount = 0;
		// Ceiling division by four buttons per row, e.g. 9 tags gives 3 rows holding 4, 4 and 1.
		if (list.size() % 4 == 0) {
			rowCount = list.size() / 4;
		} else {
			rowCount = list.size() / 4 + 1;
		}
		int count = 0;
		for (int i = 0; i < rowCount; i++) {
			TableRow row = new TableRow(this);
			// count is the absolute end index of this row in the list, capped at the list size for
			// the last row.
			if ((i + 1) * 4 > list.size()) {
				count = list.size();
			} else {
				count = (i + 1) * 4;
			}
			for (int j = i * 4; j < count; j++) {
				Button btn = new Button(this);
				btn.setOnClickListener(this);
				// Names longer than four characters show their first three plus "...", e.g. a
				// six-character name shows three characters and the ellipsis; the full name stays
				// in the view tag, which selectedTag reads.
				btn.setText(list.get(j).get("tag_name").length() > 4 ? list
						.get(j).get("tag_name").substring(0, 3) + "..." : list
						.get(j).get("tag_name"));
				btn.setTag(list.get(j).get("tag_name"));
				btn.setBackgroundResource(R.drawable.subscribe_label_selector);
				btn.setTextColor(getResources().getColorStateList(
						R.color.label_btn_text));
				row.setPadding(0, 0, 0, 5);
				row.addView(btn);
			}
			// Because count is an absolute index, this only happens when there are fewer than four
			// tags in total, e.g. 3 tags get one invisible placeholder button.
			if (count < 4) {
				for (int m = count; m < 4; m++) {
					Button btn = new Button(this);
					btn.setBackgroundResource(R.drawable.subscribe_label_selector);
					btn.setVisibility(View.INVISIBLE);
					row.addView(btn);
				}
			}
			mLabelHideView.addView(row);
		}
		mHasNew = false;
		applyAnimation(mLabelHideView, 1);
	}

	/**
	 * 获取隐私设置内容
	 */
	public void loadPrivilegeData() {
		// Fetched at most once: after text arrives it is never empty again, so later clicks only
		// toggle the panel.
		if (mPrivilegeHideTv.getVisibility() == View.GONE
				&& mPrivilegeHideTv.getText().toString().trim().equals("")) {
			mCenterProgress.setVisibility(View.VISIBLE);
			String url = StringUtil
					.getUrlPath("msg_tips/auth_privilege_android");
			IShareClient.get(url, new ShareResponseHandler(
					LOAD_PRIVILEGE_REQUEST));
		} else {
			applyAnimation(mPrivilegeHideTv, 2);
		}
	}

	/**
	 * 处理分享设置内容
	 * 
	 * @param content
	 */
	public void processPrivilegeData(String content) {
		mCenterProgress.setVisibility(View.INVISIBLE);
		HashMap<String, String> resultInfo = SaxJson.getMap4JsonObject(content);
		if (null != resultInfo && resultInfo.containsKey("msg")) {
			mPrivilegeHideTv.setText(resultInfo.get("msg"));
			applyAnimation(mPrivilegeHideTv, 2);
		}
	}

	/**
	 * 分享
	 */
	public void publishShare() {

		// Stops before any file work when the reason is empty or no item is chosen.
		if (!checkInfoComplete()) {
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		String content = mReasonHideEt.getText().toString().trim();
		// 用户输入的描述信息
		params.put("item[content]", content);

		for (int i = 0; i < mBpIds.size(); i++) {
			// Each id gets its own indexed key, e.g. two ids give item[recommend_bpids][0] and
			// item[recommend_bpids][1].
			params.put("item[recommend_bpids][" + i + "]", mBpIds.get(i));
		}

		// 选中的标签
		if (null != mSelectedTagNames && mSelectedTagNames.size() != 0) {
			for (int i = 0; i < mSelectedTagNames.size(); i++) {
				params.put("item[tag_name][" + i + "]", mSelectedTagNames.get(i));
			}
		}
		String url = StringUtil.getUrlPath("json_message/add_msg_android",
				String.valueOf(2));
		if (params.containsKey("item[sina_miniblog]")) {
			url += "/";
		}
		// The upload copy goes to the bitmap cache folder under the original file's name.
		File file = new File(FileUtil.getBitmapCacheFile(), new File(
				mShareGoodsPath).getName());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// JPEG at quality 50; if the preview bitmap has not finished loading, this call throws
			// and the catch shows the failure message without posting.
			mShareGoods.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			ShowUtil.shortShow(getString(R.string.send_fail));
			return;
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		RequestParams params2 = new RequestParams(params);
		try {
			params2.put("pic", new File(file.getPath()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ShowUtil.progressShow(this, "", getString(R.string.send_loading));
		IShareClient.post(url, params2, new ShareResponseHandler(
				PUBLISH_FEED_REQUEST));
	}

	/**
	 * 处理分享结果
	 * 
	 * @param content
	 */
	public void processPublish(String content) {
		ShowUtil.progressDismiss();
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		// Only a "type" of "1" counts as success; the broadcast tells other screens a share was
		// published before this screen closes.
		if (null != map && "1".equals(map.get("type"))) {
			ShowUtil.shortShow(map.get("msg"));
			sendBroadcast(new Intent("com.telberex.share.goods"));
			finish();
		} else {
			ShowUtil.shortShow(getString(R.string.send_fail));
		}
	}

	/**
	 * 添加商品
	 */
	public void addGoods() {
		// The grid's count equals the number of chosen items, so at most MAX_ADD_SIZE can be added
		// from here.
		if (mAdapter.getCount() >= MAX_ADD_SIZE) {
			ShowUtil.shortShow("最多只能添加5样单品");
			return;
		}
		Intent intent = new Intent(this, ShareSearchProductsActivity.class);
		intent.putExtra("type", 4);
		intent.putExtra("skip_type", SKIP_SEARCH);
		startActivityForResult(intent, REQUEST_CODE_0);
	}

	/**
	 * 添加或删除标签
	 * 
	 * @param v
	 */
	public void selectedTag(Button v) {
		// Created on first use because processLabelData only clears the list when it exists.
		if (null == mSelectedTagNames) {
			mSelectedTagNames = new ArrayList<String>();
		}
		String tagName = (String) v.getTag();
		if (tagName == null || tagName.equals(""))
			return;

		// Button selection and list membership are toggled together, so the list always holds the
		// names of the selected buttons.
		if (v.isSelected()) {
			v.setSelected(false);
			mSelectedTagNames.remove(tagName);
		} else {
			v.setSelected(true);
			mSelectedTagNames.add(tagName);
		}
	}

	/**
	 * 检测输入框是否输入
	 * 
	 * @return
	 */
	public boolean checkInfoComplete() {
		if (mReasonHideEt.getText().toString().trim().equals("")) {
			ShowUtil.shortShow(getString(R.string.empty_content));
			return false;
		}

		if (mBpIds == null || mBpIds.size() == 0) {
			ShowUtil.shortShow("您还没有选择搭配的单品");
			return false;
		}

		return true;
	}

	/**
	 * 展开动画
	 * 
	 * @param view
	 * @param position
	 */
	public void applyAnimation(View view, int position) {
		// position picks both the arrow and the once-only flag, so it must be 0, 1 or 2.
		RotateAnimation rotate = null;
		if (view.getVisibility() == View.GONE) {
			if (!mAnimationFlag[position]) {
				// Before the first opening, a negative bottom margin equal to the measured height
				// collapses the hidden view's space; the flag stops this from being applied again.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
						.getLayoutParams();
				view.measure(View.MeasureSpec.UNSPECIFIED,
						View.MeasureSpec.UNSPECIFIED);
				params.bottomMargin = -view.getMeasuredHeight();
				view.setLayoutParams(params);
				mAnimationFlag[position] = true;
			}

			// Arrow turns from 0 to 90 degrees about its centre when opening and back when
			// closing, over the same 500 ms as the panel; fill-after keeps its final angle.
			rotate = new RotateAnimation(0.0f, 90.0f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(500);
			rotate.setFillAfter(true);
		} else {
			rotate = new RotateAnimation(90.0f, 0.0f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(500);
			rotate.setFillAfter(true);
		}
		mRightArrow[position].startAnimation(rotate);
		Animation anim = new ExpandAnimation(view, 500);
		view.startAnimation(anim);
	}

	/**
	 * Holds the reply body and dispatches it by request kind once the request ends.
	 */
	class ShareResponseHandler extends AsyncHttpResponseHandler {

		private String content;
		private int type;

		public ShareResponseHandler(int type) {
			this.type = type;
			content = "";
		}

		@Override
		public void onFinish() {

			// The async HTTP library calls onFinish after onSuccess or onFailure, so content
			// already holds the body here; after a failure it is still the empty string.
			switch (type) {
			case LOAD_LABEL_REQUEST:
				processLabelData(content);
				break;
			case PUBLISH_FEED_REQUEST:
				processPublish(content);
				break;
			case LOAD_PRIVILEGE_REQUEST:
				processPrivilegeData(content);
				break;
			default:
				break;
			}
			// The centre spinner is hidden for every request kind, including when a process method
			// returned early.
			mCenterProgress.setVisibility(View.INVISIBLE);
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

	class ImageAdapter extends BaseAdapter {
		private Context mContext = null;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return null == mProductPath ? 0 : mProductPath.size();
		}

		@Override
		public Object getItem(int position) {
			return mProductPath.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new square image view of 45 dp is built on each call; the stored path becomes a
		 * picture URL for the image loader.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imageView = new ImageView(mContext);
			int width = BitmapUtil.dip2px(ShareActivity.this, 45);
			int height = width;
			imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(
					StringUtil.getPictureUrlPath(mProductPath.get(position)),
					imageView);
			return imageView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showMenu(position);
	}

	public void showMenu(final int position) {
		// Index 0 replaces the item, 1 deletes it, anything else closes the dialog.
		CharSequence[] items = { "重新选择商品", "删除", getString(R.string.cancel) };
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.weixin))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							mModifyPosition = position;
							Intent intent = new Intent(ShareActivity.this,
									ChooseGoodsActivity.class);
							intent.putExtra("type", 4);
							startActivityForResult(intent, REQUEST_CODE_1);

						} else if (item == 1) {
							// Removing the same index from both lists keeps them parallel; the tag
							// panel is marked stale for the next open.
							mProductPath.remove(position);
							mBpIds.remove(position);
							mHasNew = true;
							mAdapter.notifyDataSetChanged();
						} else {
							dialog.dismiss();
						}
					}

				}).create();
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing; every accepted result refreshes the grid and marks
		// tags stale.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_0) {
				// 根据SSP区分回传数据的来源
				String isSSP = data.getStringExtra("SSP");
				if ("ssp".equals(isSSP)) {
					int j = data.getStringArrayListExtra("bp_id").size();
					ArrayList<String> tempIdList = data
							.getStringArrayListExtra("bp_id");
					ArrayList<String> tempPicList = data
							.getStringArrayListExtra("thumb");
					if (tempIdList != null && tempIdList.size() != 0) {

						for (int i = 0; i < j; i++) {
							Log.i("www", "返回的id：" + tempIdList.get(i));
							mBpIds.add(tempIdList.get(i));
							mProductPath.add(tempPicList.get(i));
						}
					}
				} else if ("cg".equals(isSSP)) {
					ArrayList<String> tempIdList = data
							.getStringArrayListExtra("mBpIds");
					ArrayList<String> tempPicList = data
							.getStringArrayListExtra("mProductPath");
					if (tempIdList != null && tempIdList.size() != 0) {
						for (int i = 0; i < tempIdList.size(); i++) {
							Log.i("www", "返回的id：" + tempIdList.get(i));
							mBpIds.add(tempIdList.get(i));
							mProductPath.add(tempPicList.get(i));
						}
					}
				}
			} else if (requestCode == REQUEST_CODE_1
					&& mModifyPosition != -1) {
				// Only the first returned id and thumbnail replace the item at the remembered
				// index, then the pending index is reset.
				mBpIds.set(mModifyPosition, data.getStringArrayListExtra("bp_id").get(0));
				mProductPath.set(mModifyPosition, data.getStringArrayListExtra("thumb").get(0));
				mModifyPosition = -1;
			}
			mAdapter.notifyDataSetChanged();
			mHasNew = true;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking follows this screen's resume and pause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
