/*
 * Shows the question list for the product given by the "bp_id" extra, loaded 30 entries per page.
 * Each page response is parsed twice: processConsultListData appends entries and reads page_count
 * and pic_url, and processLoadCommentData builds a single row of album pictures from "album_info".
 * mCurrentPage and mTotalPage decide whether loading more is allowed and whether the empty layout
 * shows. The ask buttons open AddConsultActivity, and a RESULT_OK from it clears the list and
 * reloads from page 1.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.adapter.ConsultListAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.ConsultInfo;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.BitmapUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 
 * 商品咨询列表
 * 
 */
public class ConsultListActivity extends Activity implements RefreshListView.RefreshListViewListener, View.OnClickListener {
	/** 商品咨询列表 */
	private RefreshListView mConsultListView = null;
	/** 返回按钮 */
	private Button mBackBtn = null;
	/** 提问按钮 */
	private Button mAddConsultBtn = null;
	/**
	 * Container shown instead of the list when the product has no pages of questions.
	 */
	private LinearLayout mLinearLayoutNoContent;
	/** 什么都没有时显示的图片 */
	private ImageView mNoContentIv = null;
	/** 进度条 */
	private ProgressBar mCenterProgress = null;
	/** 咨询内容 */
	private List<ConsultInfo> mListData = null;

	/** 商品id */
	private String mBpId = null;
	/** 当前页 */
	private int mCurrentPage = 1;
	/** 总页数 */
	private int mTotalPage = 0;
	/** 当没有内容时显示的图片 */
	private String mEmptyContentUrl = null;
	/** 列表适配器 */
	private ConsultListAdapter mAdapter = null;
	
	/** 创建留言 */
	private Button mAddConsultBtn2 = null;
	/**商品图片*/
	private GridView mGoodsShow = null;
	/**商品图片内容*/
	private List<String> mGoodsPicList = null;
	private ImageAdapter mImageAdapter;
	private LinearLayout mLinearLayoutGoodsConsult;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_list);
		mBpId = getIntent().getStringExtra("bp_id");
		// Without a bp_id no views are bound and nothing loads, leaving the bare layout.
		if (mBpId != null) {
			initViews();
			loadFirstData();
		}
	}

	/** 初始化控件 */
	public void initViews() {
		mListData = new ArrayList<ConsultInfo>();
		mConsultListView = (RefreshListView) findViewById(R.id.consult_list);
		mConsultListView.setRefreshListViewListener(this);
		mAdapter = new ConsultListAdapter(this, mListData);
		mConsultListView.setAdapter(mAdapter);
		// 不需要头部
		mConsultListView.removeHeaderView();
		
		mCenterProgress = (ProgressBar) findViewById(R.id.center_progress);
		TextView topBarTitle = (TextView) findViewById(R.id.top_bar_title);
		topBarTitle.setText(R.string.consult_online);
		topBarTitle.setTextSize(17);

		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);

		mNoContentIv = (ImageView) findViewById(R.id.no_content);

		mLinearLayoutNoContent = (LinearLayout) findViewById(R.id.ll_consult_no_content);

		mAddConsultBtn = (Button) findViewById(R.id.top_bar_right_btn);
		mAddConsultBtn.setBackgroundResource(R.drawable.top_bar_right_bg_selector);
		mAddConsultBtn.setPadding(10, 0, 3, 0);
		mAddConsultBtn.setText(R.string.quiz_text);
		mAddConsultBtn.setTextSize(15);
		mAddConsultBtn.setOnClickListener(this);

		mAddConsultBtn2 = (Button) findViewById(R.id.empty_consult_btn);
		mAddConsultBtn2.setOnClickListener(this);
		
		mGoodsShow = (GridView) findViewById(R.id.consult_goods_show);
		
		mLinearLayoutGoodsConsult = (LinearLayout) findViewById(R.id.ll_goods_consult);
	}

	public void loadFirstData() {
		mCenterProgress.setVisibility(View.VISIBLE);
		loadData();
	}
	
	public void processLoadCommentData(String content){
		// Collects the "pic" field of every "album_info" entry.
		mGoodsPicList = SaxJson.getListByFiled4JsonArray(content, "album_info", "pic");
		//设置GridView的宽高
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mGoodsPicList.size()*BitmapUtil.dip2px(this, 125), LinearLayout.LayoutParams.WRAP_CONTENT);
		mGoodsShow.setLayoutParams(params);
		//设置Grid列数
		mGoodsShow.setNumColumns(mGoodsPicList.size());
		mImageAdapter = new ImageAdapter();
        mGoodsShow.setAdapter(mImageAdapter);
	}

	public void loadData() {
		/** 每页条数 */
		int mPageCount = 30;
		// The path carries the product id, the page to fetch and the page size.
		String url = StringUtil.getUrlPath("user_question/question_list", mBpId, String.valueOf(mCurrentPage),
				String.valueOf(mPageCount));
		IShareClient.get(url, new AsyncHttpResponseHandler() {
			String content = "";

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}

			@Override
			public void onFinish() {
				// onFinish also runs after failure, with content still "", and both processors
				// then see that empty body.
				processConsultListData(content);
				processLoadCommentData(content);
				mCenterProgress.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				content = new String(responseBody);
			}

		});
	}

	public void processConsultListData(String content) {

		HashMap<String, String> result1 = SaxJson.getMap4JsonObject(content);

		if (result1 == null || result1.isEmpty()) {
			// Undoes the increment from onLoadMore when a page comes back empty; a failed page 3
			// resets to 2, while page 1 stays 1.
			mCurrentPage = (mCurrentPage > 1) ? --mCurrentPage : 1;
		} else {
			mEmptyContentUrl = result1.get("pic_url");
			List<HashMap<String, String>> maps = SaxJson.getListMap4JsonArray(content, "data");
			// Entries accumulate across pages; the list is cleared only after a new question is
			// posted.
			for (HashMap<String, String> map : maps) {
				mListData.add(ConsultInfo.builder(map));
			}
			// Total page count from the response, which decides in refreshUI whether more can
			// load.
			mTotalPage = Integer.parseInt(result1.get("page_count"));
		}
		refreshUI();
	}

	public void refreshUI() {
		mAdapter.notifyDataSetChanged();
		// Loading more is off on the last page or when there are no pages; total 3 with current 3
		// disables it.
		if (mTotalPage == mCurrentPage || mTotalPage == 0) {
			mConsultListView.setPullLoadEnable(false);
		} else {
			mConsultListView.setPullLoadEnable(true);
		}
		// With no pages, the top ask button hides and the empty layout, which has its own ask
		// button, shows instead.
		if (mTotalPage == 0) {
			mAddConsultBtn.setVisibility(View.INVISIBLE);
			mLinearLayoutNoContent.setVisibility(View.VISIBLE);
			mLinearLayoutGoodsConsult.setVisibility(View.INVISIBLE);
		} else {
			mAddConsultBtn.setVisibility(View.VISIBLE);
			mLinearLayoutNoContent.setVisibility(View.INVISIBLE);
			mLinearLayoutGoodsConsult.setVisibility(View.VISIBLE);
		}
	}

	/** 事件响应 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_bar_left_btn) {
			finish();
		} else if (id == R.id.top_bar_right_btn || id == R.id.empty_consult_btn) {
			Intent intent = new Intent(this, AddConsultActivity.class);
			intent.putExtra("bp_id", mBpId);
			// Request code 1 is matched in onActivityResult to trigger the reload.
			startActivityForResult(intent, 1);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (mListData != null && !mListData.isEmpty())
				mListData.clear();
			// Restarts paging from the first page and keeps load-more off until refreshUI
			// evaluates the new page count.
			mCurrentPage = 1;
			mConsultListView.setPullLoadEnable(false);
			loadFirstData();
		}

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Advances the page before loading; processConsultListData steps it back if that page is
		// empty.
		mCurrentPage++;
		loadData();
	}
	
	/**商品图片适配器*/
	class ImageAdapter extends BaseAdapter{
		/**
		 * mGoodsPicList is assigned before this adapter is created, so it is set whenever the grid
		 * asks.
		 */
		public int getCount(){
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
			ImageView imageView = null;
			if(convertView == null){
				imageView = new ImageView(ConsultListActivity.this);
				// Stretches each picture into a fixed 120×100dp cell, which fits inside the 125dp
				// column.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new AbsListView.LayoutParams(BitmapUtil.dip2px(ConsultListActivity.this, 120), BitmapUtil.dip2px(ConsultListActivity.this, 100)));
			}else{
				imageView = (ImageView) convertView;
			}
			
			// Resets to the placeholder because recycled views still hold the previous picture
			// while the new one loads.
			imageView.setImageResource(R.drawable.goods_loading);
			//获取图片并显示到ImageView上
			ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mGoodsPicList.get(position)), imageView);
			return imageView;
		}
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
