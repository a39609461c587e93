/*
 * Shows one brand product's pictures and its paged comments, and lets the user post a new comment.
 * onCreate reads the product id and calls loadData, whose response handler passes the body to
 * processLoadCommentData in onFinish. That method appends the page to mCommentList and calls
 * setData, which builds the picture row and user avatar on the first page only, then refreshUI
 * turns load-more on or off. onLoadMore advances mCurrentPage and repeats that path. sendComment
 * posts the typed text and, when the reply carries a msg, puts a local copy of the comment at the
 * top of the list instead of reloading.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.adapter.GoodsCommentAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.model.User;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.AppConstants;
import com.telberex.ishare.util.BitmapUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.telberex.ishare.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class SingleGoodsCommentActivity extends Activity implements View.OnClickListener, RefreshListView.RefreshListViewListener {

	private GridView mGoodsShow = null;

	private RefreshListView mCommentListView = null;

	private Button mBackBtn = null;

	private Button mSendBtn = null;
	
	/**新加没人回复时的图片*/
	private ImageView mNoCommentIv = null;
	
	/**主界面的整块内容*/
	private ViewGroup mContentLayout = null;
	
	private ProgressBar mCenterProgress = null;

	private EditText mCommentContent = null;

	private ImageView mUserHeadIcon = null;
	
	private GoodsCommentAdapter mCommentAdapter = null;

	private ImageAdapter mAdapter = null;

	/**
	 * Picture paths for the product album, replaced from every page response; ImageAdapter reads
	 * it by position.
	 */
	private List<String> mGoodsPicList = null;

	/**
	 * Shared with mCommentAdapter, so pages are appended in place and new comments go in at index
	 * 0, each followed by notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> mCommentList = null;
	
	private String mNoCommentPicUrl = null;

	/**
	 * One-based page to request next; onLoadMore increments it and a failed parse steps it back.
	 */
	private int mCurrentPage = 1;

	private int mPageSize = 20;

	/**
	 * page_count from the last response; 0 means the product has no comments.
	 */
	private int mTotalPage = 0;

	private String mBpId = null;

	/**
	 * Cleared after the first successful setData so the avatar, picture grid and empty-state
	 * picture are set up once.
	 */
	private boolean mIsFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_goods_comment);
		mBpId = getIntent().getStringExtra("bp_id");
		// Without a product id the activity keeps only its layout: views are not wired and no
		// request is sent.
		if (mBpId == null || mBpId.equals("")) {
			return;
		}
		initViews();
		// The spinner shows and the content stays hidden until the first response; setData reveals
		// the content and refreshUI hides the spinner.
		mCenterProgress.setVisibility(View.VISIBLE);
		mContentLayout.setVisibility(View.INVISIBLE);
		loadData();
	}

	public void initViews() {
		mCenterProgress = (ProgressBar) findViewById(R.id.center_progress);
		mGoodsShow = (GridView) findViewById(R.id.goods_show);
		mCommentListView = (RefreshListView) findViewById(R.id.comment_list);
		TextView topBarTv = (TextView) findViewById(R.id.top_bar_title);
		topBarTv.setText(R.string.comment_text);
		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);
		mSendBtn = (Button) findViewById(R.id.top_bar_right_btn);
		mSendBtn.setBackgroundResource(R.drawable.top_bar_right_bg_selector);
		mSendBtn.setText(R.string.send_text);
		mSendBtn.setVisibility(View.VISIBLE);
		mSendBtn.setOnClickListener(this);
		mNoCommentIv = (ImageView) findViewById(R.id.no_comment);
		mContentLayout = (ViewGroup) findViewById(R.id.content);
		mCommentContent = (EditText) findViewById(R.id.comment_content);
		mUserHeadIcon = (ImageView) findViewById(R.id.head_icon);
		mCommentList = new ArrayList<HashMap<String, String>>();
		mCommentAdapter = new GoodsCommentAdapter(this, mCommentList);
		mCommentListView.setAdapter(mCommentAdapter);
		mCommentListView.setRefreshListViewListener(this);
		// Only load-more at the bottom is used, so onRefresh has nothing to do.
		mCommentListView.setPullRefreshEnable(false);
	}

	/**
	 * 根据品牌产品ID加载评论的数据
	 */
	public void loadData() {
		String urlString = StringUtil.getUrlPath("json_brand/brand_product_appraise_form", mBpId, String.valueOf(mCurrentPage),
				String.valueOf(mPageSize));
		// onFinish runs after both onSuccess and onFailure, so parsing happens in one place and
		// sees content still "" when the request failed.
		IShareClient.get(urlString, new AsyncHttpResponseHandler() {

			String content = "";

			@Override
			public void onFinish() {
				processLoadCommentData(content);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				content = new String(responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ShowUtil.shortShow("加载失败，请稍后重试");
			}
		});
	}

	/**
	 * 对加载的评论数据进行解析，并更新UI
	 * 
	 * @param content
	 */
	public void processLoadCommentData(String content) {
		HashMap<String, String> tempMap = SaxJson.getMap4JsonObject(content);
		if (tempMap != null) {
			// page_count must be present and numeric, since parseInt throws otherwise.
			mTotalPage = Integer.parseInt(tempMap.get("page_count"));
			if (mTotalPage != 0) {
				// Each loaded page extends what is already shown; with zero pages the appraises
				// field is not read.
				mCommentList.addAll(SaxJson.getListMap4JsonArray(tempMap.get("appraises"), null));
			}
			mGoodsPicList = SaxJson.getListByFiled4JsonArray(content, "album", "pic");
			// The no-comment picture URL is kept only when the server sends a non-empty path.
			if(!tempMap.get("noComment_pic").equals("")) {
				mNoCommentPicUrl = StringUtil.getPictureUrlPath(tempMap.get("noComment_pic"));
			}
			setData();
		} else {
			// A failed page is undone so the next load-more asks for it again: if page 3 fails,
			// the counter drops to 2 and onLoadMore requests 3 again. It never goes below 1.
			mCurrentPage = mCurrentPage > 1 ? mCurrentPage - 1 : 1;
		}
		refreshUI();
	}

	/**
	 * 对视图进行设置
	 */
	@SuppressWarnings("deprecation")
	public void setData() {
		if (mIsFirst) {
			mUserHeadIcon.setImageResource(R.drawable.user_photo_loading);
			ImageLoader.getInstance().displayImage(User.getInstance().getHeadIconUrl(), mUserHeadIcon, ImageOptionsHelper.mHeadImageOptions);
			// The grid is sized as a single row, 125dp wide per picture with one column per
			// picture, so 4 pictures give a 500dp-wide, 4-column strip.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) (mGoodsPicList.size() * BitmapUtil.dip2px(this, 125)),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mGoodsShow.setLayoutParams(param);
			mGoodsShow.setNumColumns(mGoodsPicList.size());
			mAdapter = new ImageAdapter();
			mGoodsShow.setAdapter(mAdapter);
			// The empty-state picture is loaded only on the first page and only when there are no
			// comments; sendComment hides it once a comment is posted.
			if (mTotalPage == 0) {
				if(null != mNoCommentPicUrl) {
					ImageLoader.getInstance().displayImage(mNoCommentPicUrl, mNoCommentIv);
				}
			}
			mIsFirst = false;
		}
		if(mContentLayout.getVisibility() == View.INVISIBLE) {
			mContentLayout.setVisibility(View.VISIBLE);
		}
		mCommentAdapter.notifyDataSetChanged();
	}

	public void refreshUI() {
		mCenterProgress.setVisibility(View.INVISIBLE);
		// Load-more stays on until the last page is reached. With 3 pages it is on after pages 1
		// and 2 and off after page 3; with no comments it is never on.
		if (mCurrentPage == mTotalPage || mTotalPage == 0) {
			mCommentListView.setPullLoadEnable(false);
		} else {
			mCommentListView.setPullLoadEnable(true);
		}
	}

	/**
	 * 发送评论到服务器上
	 */
	public void sendComment() {
		String url = StringUtil.getUrlPath("json_brand/brand_product_appraise_submit", mBpId);
		final String commentContent = mCommentContent.getText().toString();
		// An empty field shows a message and sends nothing.
		if (commentContent == null || commentContent.equals("")) {
			ShowUtil.shortShow(getString(R.string.empty_content));
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("content", commentContent);
		ShowUtil.progressShow(this, "", getString(R.string.send_loading));
		IShareClient.post(url, new RequestParams(params), new AsyncHttpResponseHandler() {

			private String content = "";

			@Override
			public void onFinish() {
				HashMap<String, String> temp = SaxJson.getMap4JsonObject(content);
				// A reply with a msg key counts as success; any other body leaves the list and the
				// text field unchanged.
				if(null != temp && temp.containsKey("msg")) {
					if(mNoCommentIv.getVisibility() == View.VISIBLE) {
						mNoCommentIv.setVisibility(View.INVISIBLE);
					}
					ShowUtil.shortShow(temp.get("msg"));
					HashMap<String, String> comment = new HashMap<String, String>();
					String _tempStr = User.getInstance().getHeadIconUrl();
					// The avatar is stored as the head icon URL with its first
					// AppConstants.BASE_URL.length() characters cut off, or as an empty string
					// when the user has no head icon.
					comment.put("avatar", _tempStr == null ? "" : _tempStr.substring(AppConstants.BASE_URL.length(), _tempStr.length()));
					comment.put("username", User.getInstance().getNickName());
					comment.put("content", commentContent);
					comment.put("add_date", "刚刚");
					// Index 0 puts the new comment above all loaded ones without a reload;
					// add_date holds a fixed display string rather than a date.
					mCommentList.add(0, comment);
					mCommentAdapter.notifyDataSetChanged();
					mCommentContent.setText("");
					// The same map is broadcast with action "com.telberex.commet.add" so other screens
					// can add the comment too.
					sendBroadcast(new Intent("com.telberex.commet.add").putExtra("comment", comment));
				}
				// Runs for success and failure alike, closing the keyboard and the progress dialog
				// opened before the post.
				SystemUtil.hideInputMethod(mCommentContent);
				ShowUtil.progressDismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				content = new String(responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ShowUtil.shortShow("发送失败，请稍后重试");
			}
		});
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.top_bar_left_btn) {
			finish();
		} else if (viewId == R.id.top_bar_right_btn) {
			sendComment();
		}
	}

	@Override
	public void onLoadMore() {
		// processLoadCommentData steps the page back if this request yields nothing parsable.
		mCurrentPage++;
		loadData();
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Feeds the picture grid from mGoodsPicList; each cell is a fixed 120x100dp ImageView
	 * stretched to fit.
	 */
	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGoodsPicList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGoodsPicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = null;
			// Recycled cells are reused, and the loading placeholder is set first so a reused cell
			// does not keep its previous picture while the new one loads.
			if (convertView == null) {
				iv = new ImageView(SingleGoodsCommentActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setLayoutParams(new AbsListView.LayoutParams(BitmapUtil.dip2px(SingleGoodsCommentActivity.this, 120), BitmapUtil.dip2px(
						SingleGoodsCommentActivity.this, 100)));
			} else {
				iv = (ImageView) convertView;
			}
			iv.setImageResource(R.drawable.goods_loading);
			// Stored paths become full URLs through StringUtil.getPictureUrlPath before loading.
			ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mGoodsPicList.get(position)), iv);
			return iv;
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking opens here and closes in onPause, so the two calls stay
		// paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
