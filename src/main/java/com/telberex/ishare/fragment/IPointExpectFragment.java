/*
 * Lists the expected i-points one page at a time, together with a total and an image shown when
 * the list is empty. An outside call to firstLoad starts the first request, and scrolling to the
 * end calls loadNextPage. Both go through prepareLoadData, whose handler passes the body to
 * processLoadData; that method updates the totals, the list or the empty-icon URL, then calls
 * refreshUI. Because the data fields live on the fragment and not on the view, a recreated view
 * shows what was already loaded without fetching it again.
 */
package com.telberex.ishare.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.adapter.ExpectIPointAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.Logger;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.RefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class IPointExpectFragment extends Fragment implements RefreshListView.RefreshListViewListener {
	private View mIPointExpectView = null;
	private ImageView mEmptyIconIv = null;
	private TextView mIPointNumTv = null;
	private RefreshListView mExpectListView = null;
	private ProgressBar mCenterProgress = null;
	private ExpectIPointAdapter mAdapter = null;
	private List<String> mIPointInfoList = null;
	private String mEmptyIconUrl = null;

	/**
	 * Cleared after the first response is handled; after that, firstLoad does nothing.
	 */
	private boolean mIsFirst = true;
	private int mCurrentPage = 1;
	private int mPageCount = 20;
	/**
	 * mTotalCount is the server's count and mTotalIPoint the ipoint_expect value shown in the
	 * header text.
	 */
	private int mTotalCount = 0;
	private int mTotalIPoint = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mIPointExpectView = inflater.inflate(R.layout.i_point_expect, container, false);
		initViews();
		return mIPointExpectView;
	}

	/**
	 * 初始化ui
	 */
	public void initViews() {
		// The list survives view recreation, so rows loaded earlier go into the new adapter.
		if (mIPointInfoList == null) {
			mIPointInfoList = new ArrayList<String>();
		}
		mIPointNumTv = (TextView) mIPointExpectView.findViewById(R.id.i_point_num);
		mEmptyIconIv = (ImageView) mIPointExpectView.findViewById(R.id.empty_msg_icon);
		mExpectListView = (RefreshListView) mIPointExpectView.findViewById(R.id.expect_i_point_list);
		mAdapter = new ExpectIPointAdapter(getActivity(), mIPointInfoList);
		mExpectListView.setAdapter(mAdapter);
		mExpectListView.setRefreshListViewListener(this);
		mExpectListView.removeHeaderView();
		mCenterProgress = (ProgressBar) mIPointExpectView.findViewById(R.id.center_progress);
		// After data has arrived once, a recreated view is redrawn from the kept fields without a
		// new request.
		if (!mIsFirst) {
			refreshUI();
		}
	}

	/**
	 * 第一次加载数据
	 */
	public void firstLoad() {
		if(mIsFirst){
			mCenterProgress.setVisibility(View.VISIBLE);
			prepareLoadData();
		}
	}
	
	/**
	 * 请求数据
	 */
	public void prepareLoadData() {
		String url = StringUtil.getUrlPath("ipoint/ipoint_expect_list", String.valueOf(mCurrentPage),
				String.valueOf(mPageCount));
		Log.i("www", "url2:"+ url);
		IShareClient.get(url, new AsyncHttpResponseHandler() {
			String content = "";

			@Override
			public void onFinish() {
				// onFinish runs after success or failure, so a failed request is parsed as an
				// empty string and still clears mIsFirst.
				processLoadData(content);
				mIsFirst = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				content = new String(responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
		Logger.i(url);
	}

	/**
	 * 解析数据
	 * @param content
	 */
	public void processLoadData(String content) {
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		
		Log.i("www", "map2:"+ map);
		if (map != null) {
			// Type "1" carries totals and, when count is non-zero, a string array of rows appended
			// to the list.
			if(map.get("type").equals("1")){
				mTotalCount = Integer.parseInt(map.get("count"));
				mTotalIPoint = Integer.parseInt(map.get("ipoint_expect"));
				if(mTotalCount != 0){
					String[] str = SaxJson.getArrayString4Json(map.get("data"));
					mIPointInfoList.addAll(Arrays.asList(str));
				}
			}else if (map.containsKey("pic")){
				mEmptyIconUrl = StringUtil.getPictureUrlPath(map.get("pic"));
			}
		}else{
			// An unparsed body undoes loadNextPage's step, so the next load-more asks for the same
			// page again.
			mCurrentPage = mCurrentPage > 1?(mCurrentPage - 1) : 1;
		}
		refreshUI();
	}

	/**
	 * 刷新UI
	 */
	public void refreshUI() {
		mCenterProgress.setVisibility(View.INVISIBLE);
		mIPointNumTv.setText(String.valueOf(mTotalIPoint));
		// When an empty-list image URL is set, the image is loaded instead of notifying the
		// adapter.
		if(mEmptyIconUrl != null && !mEmptyIconUrl.equals("")){
			ImageLoader.getInstance().displayImage(mEmptyIconUrl, mEmptyIconIv);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		// Example: count 45 with 20 rows per page. After two pages the adapter reports 40 rows, so
		// load-more stays on; at 45 rows it turns off.
		if (mAdapter.getCount() == mTotalCount || mAdapter.getCount() == 0) {
			mExpectListView.setPullLoadEnable(false);
		}else{
			mExpectListView.setPullLoadEnable(true);
		}
	}

	/**
	 * 加载下一页
	 */
	public void loadNextPage() {
		mCurrentPage++;
		prepareLoadData();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		loadNextPage();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {

	}
}
