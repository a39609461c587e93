/*
 * Shows one user's home page: avatar, nickname, four relation counts, a follow button and a paged
 * waterfall grid of that user's goods. onRefresh and onLoadMore set mCurrentLoadType and
 * mCurrentPage, then prepareLoadData requests the page, and the response handler's onFinish hands
 * the body to processLoadData. processLoadData parses it, fills the header and grid through
 * setHomePageData, and refreshUI stops the pull indicator and decides whether more pages can load.
 * The follow button goes through dealConcern, DealConcernRequset and processConcern, and its label
 * text is the only record of the follow state.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.adapter.WaterFallAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.Goods;
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.WaterFallView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class UserHomePageActivity extends Activity implements
		View.OnClickListener, WaterFallView.RefreshListViewListener,
		PLA_AdapterView.OnItemClickListener {
	/**
	 * Values stored in mCurrentLoadType; setHomePageData and refreshUI branch on them to pick the
	 * adapter call and which pull indicator to stop.
	 */
	protected static final int REFRESH = 2;
	protected static final int LOAD_MORE = 3;
	/**
	 * 2: refresh list, 3: load more list
	 */
	private int mCurrentLoadType = REFRESH;
	private WaterFallView mWaterFallView = null;
	private Button mBackBtn = null;
	private Button mFollowBtn = null;
	private ImageView mHeadIconIv = null;
	private TextView mNickNameTv = null;
	private LinearLayout mUserFriendBtn = null;
	private LinearLayout mUserFollowBtn = null;
	private LinearLayout mUserFansBtn = null;
	private LinearLayout mUserLikeBtn = null;
	private TextView mFriendNum = null;
	private TextView mFollowNum = null;
	private TextView mFansNum = null;
	private TextView mLikeNum = null;
	private TextView mTopbarTitleTv = null;
	private ProgressBar mProgress = null;
	private WaterFallAdapter mAdapter = null;

	private HashMap<String, String> mUserData = null;
	private HashMap<String, String> mResultData = null;
	private HashMap<String, String> mRelationData = null;

	private String mEmptyUrl = null;
	private ImageView mEmptyIv = null;
	/**
	 * user whose home page is loaded
	 */
	private String mUserName = null;
	private String mNickName = null;

	/**
	 * One-based page number sent with the next request; onRefresh resets it to 1, onLoadMore
	 * advances it, and processLoadData steps it back when a response is empty.
	 */
	private int mCurrentPage = 1;
	/**
	 * Page size sent with every request.
	 */
	private int mPageCount = 20;
	/**
	 * Value of page_count from the last response; 0 means unknown, and refreshUI then turns
	 * pull-to-load off.
	 */
	private int mTotalPage = 0;

	/**
	 * override the method to init views
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_home_page);
		mUserName = getIntent().getStringExtra("username");
		mNickName = getIntent().getStringExtra("nickname");
		initViews();
		// The first page is started through the view's load-more path rather than onRefresh; if
		// that reaches onLoadMore while the adapter is empty, mCurrentPage stays at 1.
		mWaterFallView.startLoadMore();
	}

	public void initViews() {
		mHeadIconIv = (ImageView) findViewById(R.id.user_head_icon);
		mNickNameTv = (TextView) findViewById(R.id.user_nickname);
		mUserFriendBtn = (LinearLayout) findViewById(R.id.user_frient_btn);
		mUserFriendBtn.setOnClickListener(this);
		mUserFollowBtn = (LinearLayout) findViewById(R.id.user_follow_btn);
		mUserFollowBtn.setOnClickListener(this);
		mUserFansBtn = (LinearLayout) findViewById(R.id.user_fans_btn);
		mUserFansBtn.setOnClickListener(this);
		mUserLikeBtn = (LinearLayout) findViewById(R.id.user_like_btn);
		mUserLikeBtn.setOnClickListener(this);
		mTopbarTitleTv = (TextView) findViewById(R.id.top_bar_title);
		mProgress = (ProgressBar) findViewById(R.id.center_progress);
		mFriendNum = (TextView) findViewById(R.id.user_frient_num);
		mFollowNum = (TextView) findViewById(R.id.user_follow_num);
		mFansNum = (TextView) findViewById(R.id.user_fans_num);
		mLikeNum = (TextView) findViewById(R.id.user_like_num);
		mWaterFallView = (WaterFallView) findViewById(R.id.home_page_listview);
		mWaterFallView.setPullLoadEnable(true);
		mWaterFallView.setRefreshListViewListener(this);
		mAdapter = new WaterFallAdapter(this);
		mWaterFallView.setAdapter(mAdapter);
		mWaterFallView.setOnItemClickListener(this);
		mEmptyIv = (ImageView) findViewById(R.id.empty_icon);
		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);
		mFollowBtn = (Button) findViewById(R.id.follow_btn);
		mFollowBtn.setOnClickListener(this);
	}

	public void prepareLoadData() {
		// No request is sent for a null or empty username, so processLoadData and refreshUI never
		// run for it.
		if (mUserName != null && !mUserName.equals("")) {
			final String url = StringUtil.getUrlPath(
					"json_friend/user_home_page", mUserName,
					String.valueOf(mCurrentPage), String.valueOf(mPageCount));
			IShareClient.get(url, new AsyncHttpResponseHandler() {
				// Only onSuccess fills this; after a failure it stays empty.
				String content = "";

				@Override
				public void onSuccess(int httpCode, Header[] headers,
						byte[] content) {
					this.content = new String(content);
				}

				@Override
				public void onFailure(int httpCode, Header[] headers,
						byte[] content, Throwable error) {
				}

				@Override
				public void onFinish() {
					// The library calls onFinish after both success and failure, so
					// processLoadData runs once per request, with an empty string when the request
					// failed.
					processLoadData(this.content);
				}
			});
		}
	}

	public void processLoadData(String httpResult) {
		List<Goods> datas = new ArrayList<Goods>();
		// Nested values come back as strings, which is why user_info, relation and data are parsed
		// again below.
		mResultData = SaxJson.getMap4JsonObject(httpResult);
		if (mResultData != null && !mResultData.isEmpty()) {
			mUserData = SaxJson.getMap4JsonObject(mResultData.get("user_info"));
			mRelationData = SaxJson.getMap4JsonObject(mResultData
					.get("relation"));
			// Without a data key the goods list stays empty, and setHomePageData may then show the
			// empty-page image.
			if (mResultData.containsKey("data")) {
				// page_count must be an integer string here; it sets the limit that refreshUI
				// checks.
				mTotalPage = Integer.parseInt(mResultData.get("page_count"));
				List<HashMap<String, String>> datalist = SaxJson
						.getListMap4JsonArray(mResultData.get("data"), null);
				for (HashMap<String, String> data : datalist) {
					Goods goods = new Goods();
					goods.setId(data.get("id"));
					// The thumbnail path is turned into a full URL for the grid.
					goods.setPicUrl(StringUtil.getUrlPath(data.get("bp_thumb")));
					goods.setPicWidth(Integer.parseInt(data.get("pic_width")));
					goods.setPicHeight(Integer.parseInt(data.get("pic_height")));
					datas.add(goods);
				}
			}
			setHomePageData(datas);
		} else {
			// An empty or unparsed response undoes the page step from onLoadMore, so the next load
			// asks for the same page again; for example, a failed page 3 sets mCurrentPage back to
			// 2, and it never goes below 1.
			mCurrentPage = mCurrentPage > 1 ? mCurrentPage - 1 : 1;
		}
		refreshUI();
	}

	public void setHomePageData(List<Goods> result) {
		// The avatar and nickname come from user_info, while the counts are read from the
		// top-level result.
		ImageLoader.getInstance().displayImage(
				StringUtil.getPictureUrlPath(mUserData.get("avatar")),
				mHeadIconIv, ImageOptionsHelper.mHeadImageOptions);
		// The nickname from the server replaces the one from the intent and is what onClick passes
		// on to other screens.
		mNickName = mUserData.get("nickname");
		mNickNameTv.setText(mNickName);
		mTopbarTitleTv.setText(mUserData.get("nickname"));
		mFriendNum.setText(mResultData.get("friend_count"));
		mFollowNum.setText(mResultData.get("concern_count"));
		mFansNum.setText(mResultData.get("be_concern_count"));
		mLikeNum.setText(mResultData.get("like_count"));
		// Self or friend hides the button; otherwise its label is set to cancel or add, and that
		// label is later what dealConcern and toggleConcern compare to decide the action.
		if (mRelationData != null) {
			if (mRelationData.get("is_self").equals("1")
					|| mRelationData.get("is_friend").equals("1")) {
				mFollowBtn.setVisibility(View.INVISIBLE);
			} else if (mRelationData.get("is_concern").equals("1")) {
				mFollowBtn.setVisibility(View.VISIBLE);
				mFollowBtn.setText(R.string.cancel_concern);
				mFollowBtn.setTextColor(Color.parseColor("#666666"));
				mFollowBtn.setSelected(true);
			} else {
				mFollowBtn.setVisibility(View.VISIBLE);
				mFollowBtn.setText(R.string.add_concern);
				mFollowBtn.setTextColor(Color.parseColor("#f15e4c"));
				mFollowBtn.setSelected(false);
			}
		}
		// An empty page, including a later load-more page, shows the pic_url image and turns both
		// pulls off, but only when pic_url is non-empty.
		if (result.isEmpty()) {
			if (!mResultData.get("pic_url").equals("")) {
				mEmptyUrl = StringUtil.getPictureUrlPath(mResultData
						.get("pic_url"));
				mEmptyIv.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mEmptyUrl, mEmptyIv);
				mWaterFallView.setPullRefreshEnable(false);
				mWaterFallView.setPullLoadEnable(false);
			}
		} else {
			// Results from a refresh go through addRefreshItem and results from load-more through
			// addLoadedItem.
			if (mCurrentLoadType == REFRESH) {
				mAdapter.addRefreshItem(result);
			} else {
				mAdapter.addLoadedItem(result);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public void refreshUI() {
		if (mCurrentLoadType == REFRESH) {
			mWaterFallView.stopRefresh();
		} else {
			// Pull-to-refresh comes back on after a load-more, since onLoadMore turns it off for
			// an empty adapter, unless the empty-page image is showing.
			if (mEmptyIv.getVisibility() != View.VISIBLE) {
				mWaterFallView.setPullRefreshEnable(true);
			}
			mWaterFallView.stopLoadMore();
		}
		// Load-more stays on while the total is known and not yet reached; with page_count 3,
		// pages 1 and 2 leave it on and page 3 turns it off.
		if (mTotalPage != mCurrentPage && mTotalPage != 0) {
			mWaterFallView.setPullLoadEnable(true);
		} else {
			mWaterFallView.setPullLoadEnable(false);
		}
	}

	@Override
	public void onClick(View v) {
		// The friend, follow and fans entries all open FCFActivity with the same extras and differ
		// only in jump_type 2, 3 or 4.
		int id = v.getId();
		if (id == R.id.top_bar_left_btn) {
			finish();
		} else if (id == R.id.user_frient_btn) {
			Intent intent = new Intent(this, FCFActivity.class);
			intent.putExtra("username", mUserName);
			intent.putExtra("nickname", mNickName);
			intent.putExtra("jump_type", 2);
			startActivity(intent);
		} else if (id == R.id.user_follow_btn) {
			Intent intent = new Intent(this, FCFActivity.class);
			intent.putExtra("username", mUserName);
			intent.putExtra("nickname", mNickName);
			intent.putExtra("jump_type", 3);
			startActivity(intent);
		} else if (id == R.id.user_fans_btn) {
			Intent intent = new Intent(this, FCFActivity.class);
			intent.putExtra("username", mUserName);
			intent.putExtra("nickname", mNickName);
			intent.putExtra("jump_type", 4);
			startActivity(intent);
		} else if (id == R.id.user_like_btn) {
			Intent intent = new Intent(this, UserLikeActivity.class);
			intent.putExtra("username", mUserName);
			intent.putExtra("nickname", mNickName);
			startActivity(intent);
		} else if (id == R.id.follow_btn) {
			// An offline user gets a toast and the login screen, started with request code 1,
			// which onActivityResult checks before reloading.
			if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
				ShowUtil.shortShow(getString(R.string.not_login));
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 1);
				UserHomePageActivity.this.overridePendingTransition(
						R.anim.incoming_bottom_in, R.anim.outgoing_stay_out);
			} else {
				dealConcern((Button) v);
			}
		}
	}

	public void dealConcern(Button follow) {
		String url = "";
		// The action is chosen from the button's current label; if the label matches neither
		// string, url stays empty and no request is sent.
		if (follow.getText().equals(getString(R.string.add_concern))) {
			url = StringUtil.getUrlPath("json_friend/add_concern", mUserName);
		} else if (follow.getText().equals(
				getString(R.string.cancel_concern))) {
			url = StringUtil
					.getUrlPath("json_friend/cancel_concern", mUserName);
		}
		if (!url.equals("")) {
			// The progress bar stays visible until DealConcernRequset.onFinish hides it.
			mProgress.setVisibility(View.VISIBLE);
			IShareClient.get(url, new DealConcernRequset());
		}
	}

	/**
	 * Collects the body the same way as the page request: empty after a failure, and passed to
	 * processConcern in onFinish.
	 */
	class DealConcernRequset extends AsyncHttpResponseHandler {
		String content = "";

		@Override
		public void onSuccess(int httpCode, Header[] headers, byte[] content) {
			this.content = new String(content);
		}

		@Override
		public void onFailure(int httpCode, Header[] headers, byte[] content,
				Throwable error) {
		}

		@Override
		public void onFinish() {
			processConcern(this.content);
			// Hidden after processing, whether the request succeeded or failed.
			mProgress.setVisibility(View.INVISIBLE);
		}
	}

	public void processConcern(String result) {
		HashMap<String, String> datas = SaxJson.getMap4JsonObject(result);
		// Any non-empty parsed response shows its msg and flips the button; no other field of the
		// response is checked.
		if (datas != null && !datas.isEmpty()) {
			ShowUtil.shortShow(datas.get("msg"));
			toggleConcern();
		}
	}

	/**
	 * Flips the label, colour and selected state between cancel and add; any other label is left
	 * unchanged.
	 */
	public void toggleConcern() {
		if (mFollowBtn.getText().equals(getString(R.string.cancel_concern))) {
			mFollowBtn.setTextColor(Color.parseColor("#f15e4c"));
			mFollowBtn.setText(R.string.add_concern);
			mFollowBtn.setSelected(false);
		} else if (mFollowBtn.getText().equals(getString(R.string.add_concern))) {
			mFollowBtn.setTextColor(Color.parseColor("#666666"));
			mFollowBtn.setText(R.string.cancel_concern);
			mFollowBtn.setSelected(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// reload after a successful login started from the follow button
		if (resultCode == 4) {
			if (requestCode == 1) {
				onRefresh();
			}
		}
	}

	@Override
	public void onRefresh() {
		// A refresh restarts from page 1 with the total unknown until the response sets it again.
		mCurrentLoadType = REFRESH;
		mCurrentPage = 1;
		mTotalPage = 0;
		prepareLoadData();
	}

	@Override
	public void onLoadMore() {
		mCurrentLoadType = LOAD_MORE;
		// With items already shown the next page is requested; with an empty adapter page 1 is
		// requested again and pull-to-refresh stays off until refreshUI turns it back on.
		if (mAdapter.getCount() != 0) {
			mCurrentPage++;
		} else {
			mWaterFallView.setPullRefreshEnable(false);
		}
		prepareLoadData();
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked item is read from the adapter at that position, and its id is passed on as
		// goods_id.
		Goods goods = (Goods) parent.getAdapter().getItem(position);
		String goods_id = goods.getId();
		Intent intent = new Intent(this, MultiGoodsActivity.class);
		intent.putExtra("goods_id", goods_id);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session hooks, paired here and in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
