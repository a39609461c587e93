/*
 * Shows a paged list of topics with a cart badge, a side-menu button and a search box in the top
 * bar. onRefresh resets to page 1 and onLoadMore moves to the next page; both call
 * setActivityData, which sends a GET and hands the current load type to an
 * ActivityResponseHandler. When the request ends, the handler passes the body to
 * processActivityData, which parses it, replaces or appends adapter rows, and calls refreshUI to
 * stop the list indicator and set whether more pages can load. mCurrentPage, mTotalPage and
 * mCurrentLoadType are shared by all these steps.
 */
package com.telberex.ishare.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telberex.ishare.Activity.ActivityDetailActivity;
import com.telberex.ishare.Activity.BaseActivity;
import com.telberex.ishare.Activity.SearchProductsActivity;
import com.telberex.ishare.Activity.WebViewActivity;
import com.telberex.ishare.adapter.ActivityAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.DaoFactory;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.BadgeView;
import com.telberex.ishare.view.Refresh_HD_ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class ActivityFragment extends Fragment implements Refresh_HD_ListView.RefreshListViewListener1,
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Sent as the skip_type extra when the search box opens the search screen.
	 */
	public static final int SKIP_SEARCH = 2;

	/**
	 * Load types decide whether a response replaces rows through addRefreshData or appends them
	 * through addLoadData, and which list indicator refreshUI stops.
	 */
	protected static final int REFRESH = 1;

	protected static final int LOAD_MORE = 2;

	private BadgeView mBadgeView;
	private Context context;
	/** button左 */
	private Button btnLeft;
	/** button右 */
	private Button btnRigth;
	/** 搜索框 */
	private EditText editText;
	/**
	 * Set by onRefresh or onLoadMore just before each request and copied into that request's
	 * handler, so the response is handled with the type it was sent with.
	 */
	private int mCurrentLoadType = REFRESH;

	private Refresh_HD_ListView mActivityListView = null;

	private View mActivityView = null;

	private ActivityAdapter mAdapter = null;

	/**
	 * mCurrentPage is the 1-based page to request, mPageCount the page size, and mTotalPage the
	 * parsed page_count, which stays 0 until a response parses.
	 */
	private int mCurrentPage = 1;
	private int mPageCount = 10;
	private int mTotalPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so initViews and the first load run
		// only once per fragment instance.
		if (mActivityView == null) {
			mActivityView = inflater.inflate(R.layout.activity_page, container, false);
			context = getActivity();
			initViews();
		}
		ViewGroup parent = (ViewGroup) mActivityView.getParent();
		// A cached view can still be attached to its old container, and a view can have only one
		// parent, so it is detached before being returned.
		if (parent != null) {
			parent.removeView(mActivityView);
		}
		return mActivityView;
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		mActivityListView = (Refresh_HD_ListView) mActivityView.findViewById(R.id.activity_list);
		mAdapter = new ActivityAdapter(getActivity());
		mActivityListView.setAdapter(mAdapter);
		mActivityListView.setRefreshListViewListener(this);
		mActivityListView.setOnItemClickListener(this);
		btnLeft = (Button) mActivityView.findViewById(R.id.btn_back_common);
		btnRigth = (Button) mActivityView.findViewById(R.id.btn_rigth_common);
		editText = (EditText) mActivityView.findViewById(R.id.et_top_title_search);
		editText.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRigth.setOnClickListener(this);

		// Runs after the list listener is registered, so the list's load callbacks reach this
		// fragment from the first fetch.
		firstLoad();
	}

	/**
	 * 第一次导入
	 */
	public void firstLoad() {
		mActivityListView.startLoadMore();
	}

	public void setActivityData() {
		// The endpoint path gets the page number and page size, for example "2" and "10" for the
		// second page.
		String url = StringUtil.getUrlPath("json_brand2/topic_list",
				String.valueOf(mCurrentPage), String.valueOf(mPageCount));
		IShareClient.get(url, new ActivityResponseHandler(mCurrentLoadType));
		Log.i("www", "~~~~~~~~~~~~~~"+ url);
	}

	/*
	 * 设置购物车角标数
	 */
	public void initCartButton() {
		// For an offline user the count is read from the local cart DAO and stored on the User
		// singleton before the badge uses it.
		if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
			int count = DaoFactory.getCartGoodsDao().getGoodsCount();
			User.getInstance().setCartCount(count);
		}
		// The badge is created once on the cart button; later calls only update its text and show
		// it again.
		if (mBadgeView == null) {
			mBadgeView = new BadgeView(getActivity(), btnRigth);
			mBadgeView.setText(String.valueOf(User.getInstance().getCartCount()));
			mBadgeView.setTextSize(getResources().getDimension(R.dimen.badge_view_textsize));
			mBadgeView.setBadgeMargin(getResources().getInteger(R.integer.badgeViewMargin));
			mBadgeView.show();
		} else {
			mBadgeView.setText(String.valueOf(User.getInstance().getCartCount()));
			mBadgeView.show();
		}
		// A zero count hides the badge right after it is shown.
		if (User.getInstance().getCartCount() == 0) {
			mBadgeView.hide();
		}
	}

	/** 更新角标 */
	@Override
	public void onResume() {
		super.onResume();
		initCartButton();

	}

	/** 响应控件点击事件 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_back_common) {
			// The host activity must be a BaseActivity, because the left button calls its toggle.
			BaseActivity mainActivity = (BaseActivity) getActivity();
			mainActivity.toggle();
		} else if (viewId == R.id.btn_rigth_common) {//购物车
			FragmentUtil.getCartInfo(getActivity());
		} else if (viewId == R.id.et_top_title_search) {
			Intent intent = new Intent(getActivity(), SearchProductsActivity.class);
			intent.putExtra("skip_type", SKIP_SEARCH);
			startActivity(intent);
		}
	}

	public void processActivityData(String content, int loadType) {
		List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		if (map != null) {
			// page_count sets the limit that refreshUI checks before allowing more loads.
			mTotalPage = Integer.parseInt(map.get("page_count"));
			datas = SaxJson.getListMap4JsonArray(map.get("data"),null);
			Log.i("www", "datas:"+ datas);
			if (loadType == REFRESH) {
				mAdapter.addRefreshData(datas);
			} else {
				mAdapter.addLoadData(datas);
			}
		} else {
			// If the body does not parse, the page step made by onLoadMore is undone, so the next
			// load-more asks for the same page again (for example, 3 goes back to 2).
			mCurrentPage = mCurrentPage > 1 ? mCurrentPage - 1 : 1;
		}
		refreshUI(loadType);

	}

	public void refreshUI(int loadType) {
		if (loadType == REFRESH) {
			mActivityListView.stopRefresh();
		} else {
			mActivityListView.stopLoadMore();
			// Turns pull-to-refresh back on, because onLoadMore turns it off while the list is
			// still empty.
			mActivityListView.setPullRefreshEnable(true);
		}

		// 设置已全部加载
		if (mTotalPage > mCurrentPage && mTotalPage != 0) {
			mActivityListView.setPullLoadEnable(true);
		} else {
			mActivityListView.setPullLoadEnable(false);
		}
	}

	/** 上拉加载 */
	@Override
	public void onLoadMore() {
		mCurrentLoadType = LOAD_MORE;
		// With no rows yet, the page stays as it is, so page 1 is fetched, and pull-to-refresh is
		// blocked until that response arrives.
		if (mAdapter.getCount() != 0) {
			mCurrentPage++;
		} else {
			mActivityListView.setPullRefreshEnable(false);
		}
		setActivityData();
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		mCurrentLoadType = REFRESH;
		// A refresh always starts again from page 1, and its rows replace the current ones.
		mCurrentPage = 1;
		setActivityData();

	}

	/** item点击事件的监听 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position is shifted down by one before indexing the adapter, so position 1
		// reads the adapter's first item.
		HashMap<String, String> currentData = (HashMap) mAdapter.getItem(position - 1);
		String topicUrl = currentData.get("topic_url").trim();
		Intent intent = null;
		// A topic_url that is empty after trimming opens the detail screen with topic_id and the
		// content field as title; any other URL opens in the web view.
		if (topicUrl.equals("")) {
			intent = new Intent(getActivity(), ActivityDetailActivity.class);
			intent.putExtra("topic_id", currentData.get("topic_id"));
			intent.putExtra("title", currentData.get("content"));
			Log.i("www", "topic_id"+ currentData.get("topic_id")) ;
			Log.i("www", "title"+ currentData.get("content")) ;
		} else {
			intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("type", getString(R.string.activities_text));
			intent.putExtra("url", topicUrl);
		}
		startActivity(intent);
	}

	/**
	 * Keeps the load type given when the request was made. onSuccess stores the body and onFinish,
	 * which runs after both success and failure, passes it on, so a failed request is processed
	 * with an empty string.
	 */
	class ActivityResponseHandler extends AsyncHttpResponseHandler {
		
		private int loadType;
		private String content;

		public ActivityResponseHandler(int type) {
			
			loadType = type;
			content = "";
		}

		@Override
		public void onFinish() {
			processActivityData(content, loadType);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			content = new String(responseBody);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	}
}
