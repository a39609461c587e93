/*
 * Lists the i-point history one page at a time, together with a total and an image shown when the
 * list is empty. Each time the view is created, initViews resets the list, page and first-load
 * flag and requests page 1 through prepareLoadData. The request handler passes the body to
 * processLoadData, which updates the totals, rows or empty-icon URL and then calls refreshUI.
 * Scrolling to the end calls loadNextPage, which advances the page and fetches again without the
 * center spinner.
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
import com.telberex.ishare.adapter.IPointHistoryAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.Logger;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class IPointHistoryFragment extends Fragment implements RefreshListView.RefreshListViewListener {
	public View mIPointHistoryView = null;
    private ImageView mEmptyIcon = null;
    private TextView mIPointNumTv = null;
    private RefreshListView mIPointListView = null;
    private ProgressBar mCenterProgress = null;
    private IPointHistoryAdapter mAdapter = null;
    private List<HashMap<String, String>> mIPointInfoList = null;
    private String mEmptyIconUrl = null;
    /**
     * True only while page 1 is loading; it decides whether the center spinner is shown.
     */
    private boolean mIsFirst = true;
    private int mCurrentPage = 1;
	private int mPageCount = 20;
	private int mTotalCount = 0;
	private int mTotalIPoint = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mIPointHistoryView = inflater.inflate(R.layout.i_point_history, container, false);
		initViews();
		return mIPointHistoryView;
	}

	/**
	 * 初始化ui
	 */
	public void initViews() {
		// Every new view starts over with an empty list at page 1, so rows loaded before are
		// discarded and fetched again.
		mIPointInfoList = new ArrayList<HashMap<String, String>>();
		mCurrentPage = 1;
		mIsFirst = true;
		mIPointNumTv = (TextView) mIPointHistoryView.findViewById(R.id.i_point_num);
		mEmptyIcon = (ImageView) mIPointHistoryView.findViewById(R.id.empty_msg_icon);
		mIPointListView = (RefreshListView) mIPointHistoryView.findViewById(R.id.i_point_history_list);
		mAdapter = new IPointHistoryAdapter(getActivity(), mIPointInfoList);
		mIPointListView.setAdapter(mAdapter);
		mIPointListView.setRefreshListViewListener(this);
		mIPointListView.removeHeaderView();
		mCenterProgress = (ProgressBar) mIPointHistoryView.findViewById(R.id.center_progress);
		prepareLoadData();
	}
	
	/*
	 * 请求数据
	 */
	public void prepareLoadData() {
		// The center spinner appears only for the first page; later pages rely on the list's own
		// footer.
		if(mIsFirst){
			mCenterProgress.setVisibility(View.VISIBLE);
		}
		String url = StringUtil.getUrlPath("ipoint/ipoint_history_v3_0", String.valueOf(mCurrentPage),
				String.valueOf(mPageCount));
		Log.i("www", "url:" + url);
		IShareClient.get(url, new AsyncHttpResponseHandler() {
			String content = "";

			@Override
			public void onFinish() {
				// onFinish runs after success or failure, so a failed request is parsed as an
				// empty string.
				processLoadData(content);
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
	 * 解析已获取到的数据
	 * @param content
	 */
	public void processLoadData(String content) {
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		// When the body can't be parsed into a map, the page is rolled back; the UI is refreshed
		// either way.
		Log.i("www", "map:"+ map);
			if (map != null) {
				// Type "1" carries count, ipoint_total and, when count is non-zero, a data array
				// of row maps that is appended to the list.
				if(map.get("type").equals("1")){
					mTotalCount = Integer.parseInt(map.get("count"));
					mTotalIPoint = Integer.parseInt(map.get("ipoint_total"));
					if(mTotalCount != 0){
						mIPointInfoList.addAll(SaxJson.getListMap4JsonArray(map.get("data"),null));
					}
				}else if (map.containsKey("pic")){
					mEmptyIconUrl = StringUtil.getPictureUrlPath(map.get("pic"));
				}
			}else{
				mCurrentPage = mCurrentPage > 1?(mCurrentPage - 1) : 1;
			}
			refreshUI();
	}
	
	/*
	 * 下载下一页内容
	 */
	public void loadNextPage(){
		mCurrentPage++;
		// Clears the flag so that this page and later ones load without the center spinner.
		mIsFirst  = false;
		prepareLoadData();
	}
	
	public void refreshUI(){
		mCenterProgress.setVisibility(View.INVISIBLE);
		mIPointNumTv.setText(String.valueOf(mTotalIPoint));
		// When an empty-list image URL is set, the image is loaded instead of notifying the
		// adapter.
		if(mEmptyIconUrl != null && !mEmptyIconUrl.equals("")){
			ImageLoader.getInstance().displayImage(mEmptyIconUrl, mEmptyIcon);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		// Load-more is turned off once the adapter's row count reaches count or is zero; for
		// example, with count 30 and 20 per page, it stays on at 20 rows and turns off at 30.
		if (mAdapter.getCount() == mTotalCount || mAdapter.getCount() == 0) {
			mIPointListView.setPullLoadEnable(false);
		}else{
			mIPointListView.setPullLoadEnable(true);
		}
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
