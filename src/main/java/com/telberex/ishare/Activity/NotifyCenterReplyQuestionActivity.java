/*
 * Lists the questions asked about one item (bp_id) one page at a time and links to that item's
 * page. onCreate reads bp_id and msg_id, then initViews and loadFirstData run only when bp_id is
 * present. Each loadData marks the message read and requests page mCurrentPage. The reply is
 * parsed by processConsultListData into mListData, which the adapter shows, and refreshUI turns
 * load-more on or off and shows an empty-state image. onLoadMore moves mCurrentPage forward before
 * loading, and both failure paths move it back.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.adapter.ConsultListAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.ConsultInfo;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class NotifyCenterReplyQuestionActivity extends Activity implements RefreshListView.RefreshListViewListener,View.OnClickListener{

	private RefreshListView mConsultListView = null;
	private Button mBackBtn = null;
	private Button mAddConsultBtn = null;
	private ImageView mNoContentIv = null;
	private ProgressBar mCenterProgress = null;

	private List<ConsultInfo> mListData = null;
	private String mBpId = null;// 药品ID
	private int mCurrentPage = 1;// 当前页
	private int mTotalPage = 0;// 总页数
	private String mEmptyContentUrl = null;// 无数据时,显示的图片URL
	private String msgId;

	private ConsultListAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_center_reply_question);
		Intent intent = this.getIntent();
		mBpId = intent.getStringExtra("bp_id");
		msgId = intent.getStringExtra("msg_id");
		// Without bp_id no views are set up and nothing loads, so the list stays empty.
		if (mBpId != null) {
			initViews();
			loadFirstData();
		}
		
		
	}

	// 初始化视图
	public void initViews() {
		mListData = new ArrayList<ConsultInfo>();
		mConsultListView = (RefreshListView) findViewById(R.id.reply_list);
		mConsultListView.setRefreshListViewListener(this);
		mAdapter = new ConsultListAdapter(this, mListData);
		mConsultListView.setAdapter(mAdapter);
		// The header view is removed; onRefresh is left empty, so only loading more pages is used.
		mConsultListView.removeHeaderView();
		mCenterProgress = (ProgressBar) findViewById(R.id.reply_center_progress);

		TextView topBarTitle = (TextView) findViewById(R.id.top_bar_title);
		topBarTitle.setText(R.string.reply_question_online);

		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);

		mAddConsultBtn = (Button) findViewById(R.id.top_bar_right_btn);
		mAddConsultBtn.setBackgroundResource(R.drawable.top_bar_right_bg_selector);
		mAddConsultBtn.setText(R.string.to_single_good_text);
		mAddConsultBtn.setTextColor(Color.parseColor("#ffffff"));
		mAddConsultBtn.setBackgroundResource(R.color.transparent);
		mAddConsultBtn.setVisibility(View.VISIBLE);
		mAddConsultBtn.setOnClickListener(this);

		mNoContentIv = (ImageView) findViewById(R.id.reply_no_content);
	}

	public void loadFirstData() {
		mCenterProgress.setVisibility(View.VISIBLE);
		loadData();
	}

	public void loadData() {
		// Sends the mark-read request for msg_id again on each page load; both its callbacks
		// ignore the result.
		String url_update = StringUtil.getUrlPath("sys/msg_read_v3_0", msgId);
		IShareClient.get(url_update, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
		// Each page asks for 30 questions.
		int mPageCount = 30;
		String url = StringUtil.getUrlPath("user_question/question_list", mBpId,String.valueOf(mCurrentPage), String.valueOf(mPageCount));
		IShareClient.get(url, new AsyncHttpResponseHandler() {
			String content = "";
			boolean failed = false;

			// Runs after failure too. In that case only the page increment is undone and loading stops.
			public void onFinish() {
				if (failed) {
					mCurrentPage = mCurrentPage > 1 ? mCurrentPage - 1 : 1;
					mConsultListView.stopLoadMore();
				} else {
					processConsultListData(content);
				}
				mCenterProgress.setVisibility(View.INVISIBLE);
			}

			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				content = new String(responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				failed = true;
			}
		});
	}

	public void processConsultListData(String content) {
		HashMap<String, String> result = SaxJson.getMap4JsonObject(content);
		// A null or empty reply counts as failed: the page number goes back by one, but not below
		// 1, so the next load-more asks for the same page again.
		if (result != null && !result.isEmpty()) {
			mEmptyContentUrl = result.get("pic_url");
			List<HashMap<String, String>> maps = SaxJson.getListMap4JsonArray(
					content, "data");
			// New items are added to the existing list, so pages pile up in the order they arrive.
			for (HashMap<String, String> map : maps) {
				mListData.add(ConsultInfo.builder(map));
			}
			// The page count comes from page_count; a missing or non-numeric value makes parseInt
			// throw.
			mTotalPage = Integer.parseInt(result.get("page_count"));
		} else {
			mCurrentPage = mCurrentPage > 1 ? mCurrentPage - 1 : 1;
		}

		refreshUI();
	}

	public void refreshUI() {
		mAdapter.notifyDataSetChanged();
		// Load-more stays on while pages remain. For example, with 3 pages it is on at page 1 and
		// off at page 3; with 0 pages it is off.
		if (mTotalPage != mCurrentPage && mTotalPage != 0) {
			mConsultListView.setPullLoadEnable(true);
		} else {
			mConsultListView.setPullLoadEnable(false);
		}

		// A page count of 0 means no questions, so the image from pic_url fills the screen;
		// otherwise the image is cleared.
		if (mTotalPage == 0) {
			ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mEmptyContentUrl),mNoContentIv);
		} else {
			mNoContentIv.setImageBitmap(null);
		}
	}

	public void onRefresh() {
		
	}

	public void onLoadMore() {
		// The page number goes up before the request, so a failed or empty reply has to undo it.
		mCurrentPage++;
		loadData();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_bar_left_btn) {
			setResult(RESULT_OK);
			this.finish();
		} else if (id == R.id.top_bar_right_btn) {
			// Opens the item's page with the same bp_id and closes this list, so Back does not
			// come back here.
			Intent intent = new Intent(this,SingleGoodsActivity.class);
			intent.putExtra("bp_id", mBpId);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event sets RESULT_OK and finishes; the event still goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_OK);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    } 
}
