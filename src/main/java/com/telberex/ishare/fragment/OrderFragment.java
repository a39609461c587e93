/*
 * Shows one type of order as a paged list that can grow by loading more pages. The URL, auto-load
 * flag and order type travel in the fragment arguments and are read in onCreate. The view and
 * adapter are built once and reused when the fragment's view is recreated. A load request passes
 * through prepareLoadData, the asynchronous HTTP callbacks and a type-specific parser into
 * mListData. refreshUI then appends that page to the adapter, empties mListData and turns
 * pull-to-load-more on only while the adapter holds fewer or more items than the server's total.
 * mCurrentPage moves forward in onLoadMore and back when a request or its parsing fails.
 */
package com.telberex.ishare.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.Activity.MainActivity;
import com.telberex.ishare.adapter.OrderAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.ExpandAnimation;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class OrderFragment extends Fragment implements RefreshListView.RefreshListViewListener,
		AdapterView.OnItemClickListener ,View.OnClickListener{

	/**
	 * Root view, inflated once and then cached, so the list and its loaded items survive later
	 * onCreateView calls.
	 */
	private View mOrderView = null;
	private RefreshListView mOrderListView = null;
	private ProgressBar mCenterProgress = null;
	private View mEmptyLayout = null;
	private Button mLookAroundBtn = null;

	private OrderAdapter mAdapter = null;
	/**
	 * Holds only the most recently parsed page; the parsers replace the reference and refreshUI
	 * empties it after handing the items to the adapter.
	 */
	private List<HashMap<String, String>> mListData = null;
	private String mUrl = null;

	private boolean mAutoLoad = false;

	/**
	 * 1-based page index sent with each request; it is moved back after a failure but not below 1.
	 */
	private int mCurrentPage = 1;
	/**
	 * Page size sent with every request.
	 */
	private int mPageCount = 5;
	/**
	 * Server-reported number of orders, compared with the adapter count to decide whether more
	 * pages remain.
	 */
	private int mTotalCount = 0;
	/**
	 * Chooses the URL builder and the response parser, and is passed to the adapter.
	 */
	private int mOrderType = 0;

	public static final int PENDING_ORDER = 0;
	public static final int PROCESSED_ORDER = 1;
	public static final int HISTORY_ORDER = 2;
	public static final int EMPTY_ORDER = 3;

	/**
	 * Lets only one row expand animation run at a time.
	 */
	private boolean mAnimationFinished = true;

	/**
	 * Packs the values into the arguments bundle, which the fragment manager keeps when it
	 * recreates the fragment.
	 */
	public static OrderFragment newInstance(String url, boolean autoLoad,
			int type) {
		OrderFragment _fragment = new OrderFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("auto_load", autoLoad);
		bundle.putInt("type", type);
		_fragment.setArguments(bundle);
		return _fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to an empty URL, no auto-load and type 0 (PENDING_ORDER) when there are no
		// arguments.
		mUrl = getArguments() != null ? getArguments().getString("url") : "";
		mAutoLoad = getArguments() != null ? getArguments().getBoolean(
				"auto_load", false) : false;
		mOrderType = getArguments() != null ? getArguments().getInt("type", 0)
				: 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mOrderView == null) {
			mOrderView = inflater.inflate(R.layout.order_detail, container,
					false);
			initViews();
		}
		// A view can have only one parent, so the cached view is detached from its previous
		// container before it is returned for reuse.
		ViewGroup _parent = (ViewGroup) mOrderView.getParent();
		if (_parent != null)
			_parent.removeView(mOrderView);
		return mOrderView;
	}

	public void initViews() {
		mEmptyLayout = mOrderView.findViewById(R.id.empty_layout);

		mLookAroundBtn = (Button) mOrderView.findViewById(R.id.look_around);
		mLookAroundBtn.setOnClickListener(this);

		mOrderListView = (RefreshListView) mOrderView
				.findViewById(R.id.order_list);
		// Pull-to-load-more starts off; refreshUI turns it on once a page shows that more items
		// remain.
		mOrderListView.setPullRefreshEnable(false);
		mOrderListView.setPullLoadEnable(false);
		mOrderListView.setRefreshListViewListener(this);
		mListData = new ArrayList<HashMap<String, String>>();
		mAdapter = new OrderAdapter(getActivity(), mListData, mOrderType);
		mAdapter.setHandler(mHandler);
		mOrderListView.setAdapter(mAdapter);
		mOrderListView.setOnItemClickListener(this);

		mCenterProgress = (ProgressBar) mOrderView
				.findViewById(R.id.center_progress);
		// Only auto-load tabs fetch here; the other tabs wait for the pager to call firstLoad.
		if (mAutoLoad) {
			firstLoad();
		}
	}

	public void firstLoad() {
		// Fetches only while the adapter is empty and the spinner is hidden, so repeated calls do
		// nothing once data is shown or while a first load is pending.
		if (mAdapter != null && mAdapter.getCount() == 0
				&& mCenterProgress.getVisibility() == View.INVISIBLE) {
			mCenterProgress.setVisibility(View.VISIBLE);
			prepareLoadData();
		}
	}

	/**
	 * History orders build their URL with getAPIUrlPath and all other types use getUrlPath; both
	 * get the current page and the page size.
	 */
	public void prepareLoadData() {
		String _url = null;
		if (mOrderType == HISTORY_ORDER) {
			_url = StringUtil.getAPIUrlPath(mUrl, String.valueOf(mCurrentPage),
					String.valueOf(mPageCount));
		} else {
			_url = StringUtil.getUrlPath(mUrl, String.valueOf(mCurrentPage),
					String.valueOf(mPageCount));
		}

		IShareClient.get(_url, new AsyncHttpResponseHandler() {
			// Stays "" when the request fails, and onFinish then skips parsing.
			String content = "";
			boolean failed = false;

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decodes the body with the platform default charset.
				content = new String(responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				failed = true;
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the spinner is always hidden.
				if (failed) {
					mCenterProgress.setVisibility(View.INVISIBLE);
					mOrderListView.stopLoadMore();
					// The requested page was not loaded, so the index moves back; for example, a
					// failed page 3 leaves 2 and the next load-more asks for 3 again.
					mCurrentPage = mCurrentPage > 1 ? (mCurrentPage - 1) : 1;
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "网络连接失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				if (mOrderType == HISTORY_ORDER) {
					processLoadHistoryOrder(content);
				} else {
					processLoadData(content);
				}
			}

		});
	}

	/**
	 * Expects an "object" member that holds an "items" array and "total_count". The JSON is parsed
	 * twice, once for the count and once for the items. If there is no usable object, the page
	 * index moves back and the UI is refreshed with no new data.
	 */
	public void processLoadHistoryOrder(String content) {
		HashMap<String, String> _result = SaxJson
				.getMap4JsonObject(SaxJson.getNonNullValue(
						SaxJson.getMap4JsonObject(content), "object"));
		if (_result != null) {
			mListData = SaxJson.getListMap4JsonArray(
					SaxJson.getNonNullValue(
							SaxJson.getMap4JsonObject(content), "object"),
					"items");
			mTotalCount = Integer.parseInt(_result.get("total_count"));
		} else {
			mCurrentPage = mCurrentPage > 1 ? (mCurrentPage - 1) : 1;
		}
		refreshUI();
	}

	public void processLoadData(String content) {
		HashMap<String, String> _result = SaxJson.getMap4JsonObject(content);
		if (_result != null) {
			// A response whose "type" is "2" adds nothing, because mListData is still the list
			// left empty by the previous refreshUI.
			if (!_result.containsKey("type") || !_result.get("type").equals("2")) {
				mListData = SaxJson.getListMap4JsonArray(content, "data");
				mTotalCount = Integer.parseInt(_result.get("total_count"));
			}
		} else {
			mCurrentPage = mCurrentPage > 1 ? (mCurrentPage - 1) : 1;
		}
		refreshUI();
	}

	/**
	 * If both this page and the adapter are empty, the empty layout replaces the list. If the page
	 * has items, they are appended and then cleared so the next call cannot add them twice. An
	 * empty page on a list that already has items leaves the list as it is.
	 */
	public void refreshUI() {
		mCenterProgress.setVisibility(View.INVISIBLE);
		if (mListData.isEmpty() && mAdapter.getCount() == 0) {
			mOrderListView.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		} else if (mListData != null && !mListData.isEmpty()) {
			mOrderListView.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.GONE);
			mAdapter.addLoadedItem(mListData);
			mAdapter.notifyDataSetChanged();
			mListData.clear();
		}
		// For example, with a total of 12 and pages of 5, counts of 5 and 10 enable loading more,
		// while 12 disables it; a count of 0 also disables it.
		if (mAdapter.getCount() != mTotalCount && mAdapter.getCount() != 0) {
			mOrderListView.setPullLoadEnable(true);
		} else {
			mOrderListView.setPullLoadEnable(false);
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// With an empty adapter the page index stays the same, so the current page is requested
		// again.
		if (mAdapter.getCount() != 0) {
			mCurrentPage++;
		}
		prepareLoadData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.look_around) {
			// finish() only schedules the end of the activity, so getActivity() still returns it
			// for building the intent.
			getActivity().finish();
			Intent intent = new Intent(getActivity(), MainActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (mAnimationFinished){
			View detail_layout = view.findViewById(R.id.hide_layout);

			// Animates the row's hidden detail layout with a duration argument of 500; the
			// listener blocks further taps until onAnimationEnd.
			Animation an = new ExpandAnimation(detail_layout, 500);
			an.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					mAnimationFinished = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mAnimationFinished = true;
				}
			});
			detail_layout.startAnimation(an);

			if (detail_layout.getParent() != null) {
			}
		}

	}

	/**
	 * Passed to the adapter; message code 3, the same value as EMPTY_ORDER, shows the empty
	 * layout, and other codes are ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				mEmptyLayout.setVisibility(View.VISIBLE);

				break;
			default:
				break;
			}
		}

	};

}
