/*
 * Searches users by nickname one page at a time and shows the results in a list that loads more
 * pages on demand. A search starts either from the "name" extra when the screen opens or from the
 * search button, which also resets mCurrentPage to 1. loadFriendsData fetches one page; when the
 * request ends, it passes the body to loadFriendList to parse, and loadFriendList calls refreshUI
 * to fill the adapter. These steps share mCurrentPage, mTotalPage and the no-result picture URL,
 * and onLoadMore moves the page forward before it requests the next one.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.adapter.SearchFriendAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class SearchFriendActivity extends Activity implements View.OnClickListener,RefreshListView.RefreshListViewListener {
	/**
	 * Request kinds passed through loadFriendsData to refreshUI, where they choose which adapter
	 * method receives the rows.
	 */
	private static int SEARCH_RESULT = 0;
    private static int LOAD_MORE_RESULT = 1;
	
	private EditText mNickNameEt = null;
	private Button mSearchBtn = null;

	private ImageView mNoResult = null;

	private ProgressBar mCenterProgress = null;
	
	private RefreshListView mListView = null;
	private SearchFriendAdapter mAdapter = null;

	private String mCurrentName = null;

	/**
	 * One-based page index sent with each request; loadFriendList moves it back when a response
	 * body comes back empty.
	 */
	private int mCurrentPage = 1;

	private int mPageSize = 20;

	/**
	 * Page count taken from the last response's page_count; it stays 0 until then, and a 0 also
	 * hides load-more.
	 */
	private int mTotalPage = 0;

	private String mNoResultPicUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_friend_list);
		
		mCurrentName = getIntent().getStringExtra("name");
		
		initViews();
		// The first search runs only when a non-empty name was passed in.
		if(mCurrentName!=null&&!mCurrentName.equals("")){
			mCenterProgress.setVisibility(View.VISIBLE);
			loadFriendsData(SEARCH_RESULT);
		}
	}

	public void initViews(){
		mCenterProgress = (ProgressBar) findViewById(R.id.center_progress);
		mSearchBtn = (Button)findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);
		mNickNameEt = (EditText)findViewById(R.id.friend_search_text);
		mNoResult = (ImageView)findViewById(R.id.no_result);
		
		mListView = (RefreshListView) findViewById(R.id.search_friend_list);
		mAdapter = new SearchFriendAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setRefreshListViewListener(this);
		// Only load-more paging is used; pull-to-refresh stays off, so onRefresh is left empty.
		mListView.setPullRefreshEnable(false);
	}

	
	public void loadFriendsData(final int type){
		// The filtered name is stored back, so later pages of the same search use the same value.
		mCurrentName = StringUtil.fileterSpecialString(mCurrentName);
		
		String url = StringUtil.getUrlPath("json_search/user",mCurrentName,
					String.valueOf(mCurrentPage), String.valueOf(mPageSize));
		IShareClient.get(url, new AsyncHttpResponseHandler() {
			// Stays empty when the request fails, because onFailure does nothing; onFinish then
			// passes the empty string on.
			private String content="";
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				content = new String(response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
			}
			@Override
			public void onFinish() {
				// onFinish runs after success and failure alike, so parsing and hiding the
				// progress bar happen in both cases.
				loadFriendList(content, type);
				
				mCenterProgress.setVisibility(View.INVISIBLE);
				// Load-more is shown only while pages remain: with page_count 3, pages 1 and 2
				// enable it and page 3 disables it; a count of 0 disables it too.
				if((mCurrentPage == mTotalPage)||(mTotalPage==0)){
					mListView.setPullLoadEnable(false);//去掉“加载更多”
				}else{
					mListView.setPullLoadEnable(true);//显示“加载更多”
				}
			}
		});
	}

	public void loadFriendList(String result,int type) {
		int defaultPage = 1;
		List<HashMap<String, String>> datas = new ArrayList<HashMap<String,String>>();
		// A non-empty body always reaches refreshUI, even with an empty list when the map is null
		// or has no page_count.
		if ((result != null) && (!result.equals(""))) {
			HashMap<String, String> map = SaxJson.getMap4JsonObject(result);
			if(map!=null){
				if(map.containsKey("page_count")){
					mTotalPage = Integer.parseInt(map.get("page_count"));
					// A count of 0 means no matches: no rows are read, and the server's picture
					// URL is kept for the no-result image.
					if(mTotalPage!=0){
						datas = SaxJson.getListMap4JsonArray(map.get("data"),null);
					}else{
						mNoResultPicUrl = StringUtil.getPictureUrlPath(map.get("pic"));
					}
				}
			}
			refreshUI(datas, type);
		}else {
			// An empty body undoes the step taken by onLoadMore: a failed page 3 sets the index
			// back to 2, while page 1 stays 1.
			mCurrentPage = mCurrentPage > 1 ? mCurrentPage - 1 : defaultPage;
		}
	}
	
	
	public void refreshUI(List<HashMap<String, String>> datas,int type){
		// The picture shows only when the last count was 0 and a picture URL has been set.
		if((mTotalPage == 0)&&(mNoResultPicUrl!=null)){
			mNoResult.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mNoResultPicUrl, mNoResult);
		}else{
			mNoResult.setVisibility(View.INVISIBLE);
		}
		
		if(type == SEARCH_RESULT){
			mAdapter.addSearchResult(datas);
		}else if(type == LOAD_MORE_RESULT){
			mAdapter.addLoadMore(datas);
		}

		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.back){
			finish();
		}else if(id == R.id.search_btn){
			// Blank or whitespace-only input shows a toast instead of searching.
			if(mNickNameEt.getText().toString().trim().equals("")){
				ShowUtil.shortShow(getString(R.string.empty_content));
			}else{
				mCurrentName = mNickNameEt.getText().toString().trim();
				mCurrentPage = 1;
				
				mCenterProgress.setVisibility(View.VISIBLE);
				loadFriendsData(SEARCH_RESULT);
			}
		}
	}
	@Override
	public void onLoadMore() {
		// The page moves forward before the request, and loadFriendList rolls it back if that
		// request brings nothing.
		mCurrentPage ++;
		loadFriendsData(LOAD_MORE_RESULT);
		
	}


	@Override
	public void onRefresh() {
		
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	

}
