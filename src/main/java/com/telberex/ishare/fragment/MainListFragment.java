/*
 * Shows one paged list of items fetched from a server, where the fragment type passed to
 * newInstance decides both the query built in getUrl and how like broadcasts are matched to rows.
 * Pull-to-refresh and load-more callbacks from the list view set the page counter and the
 * remembered scroll row, then setLoadData sends a GET whose handler replaces or appends to datas
 * and whose onFinish redraws through refreshUI. For the "like" type a second POST merges stock
 * values into the same datas and redraws again. A broadcast receiver, registered in onCreate and
 * removed in onDestroy, finds a row by id and asks the adapter to update its like state.
 */
package com.telberex.ishare.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telberex.ishare.adapter.MainListAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 首页列表Fragment
 */
public class MainListFragment extends Fragment implements RefreshListView.RefreshListViewListener,
		AdapterView.OnItemClickListener {
	public static final int REQUEST_LOGIN = 2001;

	/**
	 * Argument keys written by newInstance and read back in onCreate; both sides must use the same
	 * constants.
	 */
	private static final String FRAGMENTTYPE = "fragment_type";

	private static final String URL = "url";

	private static final String AUTOLOAD = "auto_load";
	/**
	 * Inflated once and kept across view re-creation, so onCreateView can hand back the same
	 * hierarchy with its loaded rows.
	 */
	private View listFragmentView;
	private ProgressBar progressBar;
	private RefreshListView listView;
	private MainListAdapter mAdapter;
	/** 本页码 */
	private int mCurrentPage = 1;
	/** 每页行数 */
	private int mPageCount = 5;
	/** 总页数 */
	private int mTotalPage = 0;

	/**
	 * Row the list jumps to after each redraw: the row count before a load-more, so the user stays
	 * where they were, or 0 after a refresh.
	 */
	private int selectionNum = 0;

	/** 显示的填充数据 */
	private List<HashMap<String, String>> datas = new ArrayList();
	private String url;
	private String fragmentType;

	/**
	 * Load kinds passed through setLoadData to the response handlers: REFRESH replaces datas,
	 * LOAD_MORE appends to it.
	 */
	protected static final int REFRESH = 1;

	protected static final int LOAD_MORE = 2;

	private boolean autoLoad;

	/**
	 * Reads datas and fragmentType when a broadcast arrives, so it relies on onCreate having set
	 * fragmentType.
	 */
	private LikeReceiverRefresh likeReceiverRefresh = new LikeReceiverRefresh();

	/** 省——市-区 */
	private String province;
	private String city;
	private String district;

	/**
	 * 实例化一个本Fragment
	 */
	public static MainListFragment newInstance(String url, String fragment_type, boolean auto_load) {
		// Values go in the argument Bundle so they survive the system re-creating the fragment;
		// onCreate reads them back.
		MainListFragment fragment = new MainListFragment();
		Bundle args = new Bundle();
		args.putString(URL, url);
		args.putString(FRAGMENTTYPE, fragment_type);
		args.putBoolean(AUTOLOAD, auto_load);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fragmentType must be set here before any load or broadcast, since getUrl and the
		// receiver call equals on it.
		if (getArguments() != null) {
			url = getArguments().getString(URL);
			fragmentType = getArguments().getString(FRAGMENTTYPE);
			autoLoad = getArguments().getBoolean(AUTOLOAD);
		}
		// Paired with unregisterReceiver in onDestroy, so the receiver lives as long as the
		// fragment, not just its view.
		getActivity().registerReceiver(likeReceiverRefresh, new IntentFilter("com.telberex.goods.likes"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (listFragmentView == null) {
			listFragmentView = inflater.inflate(R.layout.fragment_main_list, container, false);
			initViews();
		}
		// A reused view may still be attached to the previous container, and a view can have only
		// one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) listFragmentView.getParent();
		if (parent != null) {
			parent.removeView(listFragmentView);
		}
		return listFragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped while datas is empty, that is before the first load has returned rows.
		if (datas.size() != 0) {
			mAdapter.refreshAdapterList(datas);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(likeReceiverRefresh);
	}

	/** 初始化视图 */
	private void initViews() {
		progressBar = (ProgressBar) listFragmentView.findViewById(R.id.fragment_list_progress);
		// Stays visible until the first request ends; setLoadData's onFinish hides it after
		// success or failure.
		progressBar.setVisibility(View.VISIBLE);
		listView = (RefreshListView) listFragmentView.findViewById(R.id.main_list);

		mAdapter = new MainListAdapter(getActivity(), fragmentType);
		listView.setRefreshListViewListener(this);
		listView.setOnItemClickListener(this);
		// Location is read before any load, since getUrl for "main" and loadStock both send
		// province, city and district.
		getLocation();

		// Fragments created with autoLoad false wait until firstLoad is called from outside.
		if (autoLoad) {
			firstLoad();
		}
	}

	public void firstLoad() {
		// Does nothing before onCreateView has built the list, or once rows are loaded; it starts
		// through the list view's startLoadMore rather than calling setLoadData itself.
		if (datas.size() == 0 && listView != null) {
			listView.startLoadMore();
		}
	}

	/**
	 * Builds the request URL from the base url, current page and page size; "main" adds the stored
	 * location, "like" puts the device ID from TelephonyManager first, and the six plain types
	 * send page and size only. Any other type returns null. For example "main" on page 3 with 5
	 * rows passes "3", "5", then province, city and district.
	 */
	public String getUrl() {
		String mUrl = null;
		if (fragmentType.equals("main")) {
			mUrl = StringUtil.getAPIUrlPath(url, String.valueOf(mCurrentPage), String.valueOf(mPageCount), province,
					city, district);
		} else if (fragmentType.equals("like")) {
			TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			String phoneCode = tm.getDeviceId();
			mUrl = StringUtil.getAPIUrlPath(url, phoneCode, String.valueOf(mCurrentPage), String.valueOf(mPageCount));
		} else if (fragmentType.equals("bargain") || fragmentType.equals("video") || fragmentType.equals("activity")
				|| fragmentType.equals("original") || fragmentType.equals("original_recommend")
				|| fragmentType.equals("original_video")) {
			mUrl = StringUtil.getAPIUrlPath(url, String.valueOf(mCurrentPage), String.valueOf(mPageCount));
		}
		return mUrl;
	}

	/**
	 * Sends one GET for the current page; on success page_count goes into mTotalPage and the
	 * "items" list replaces or extends datas. onFinish runs after success or failure, so the
	 * progress bar is hidden and refreshUI called either way.
	 */
	private void setLoadData(final int loadType) {
		String mUrl = getUrl();
		IShareClient.get(mUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Log.i("zff", content);
				List<HashMap<String, String>> loadNewData = null;
				// A null parse result leaves datas and mTotalPage as they were, and refreshUI then
				// redraws the old rows.
				String backString = SaxJson.parseSaxConnectFirst(content);
				if (backString != null) {
					mTotalPage = Integer.parseInt(SaxJson.getMap4JsonObject(backString).get("page_count"));
					loadNewData = SaxJson.getListMapByJSON(backString, "items");
					if (loadType == REFRESH) {
						// When the first new row has the same content as the current first row the
						// user is told the data is already newest; the rows are still replaced.
						if (datas.size() != 0 && loadNewData.size() != 0) {
							if (loadNewData.get(0).get("content").equals(datas.get(0).get("content"))) {
								ShowUtil.shortShow("已经是最新数据了");
							}
						}
						datas.clear();
						datas.addAll(loadNewData);
					} else if (loadType == LOAD_MORE) {
						datas.addAll(loadNewData);
					}
				}

				// Stock lookup runs only for the like list and only when a list was parsed; it
				// redraws again when it ends.
				if (fragmentType.equals("like") && loadNewData != null) {
					loadStock(loadNewData);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressBar.setVisibility(View.GONE);
				refreshUI(loadType);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e("zff", "load failed: " + statusCode, error);
				// A failed load-more undoes the page increment made in onLoadMore, so page 3
				// failing goes back to 2 and the next load-more asks for 3 again.
				if (loadType == LOAD_MORE && mAdapter.getCount() != 0 && mCurrentPage > 1) {
					mCurrentPage--;
				}
			}
		});
	}

	/**
	 * Joins the product_id of the newly loaded rows into a comma list, so ids 7, 9 and 12 become
	 * "7,9,12", and posts it with the stored location. The reply maps product id to stock, and
	 * every row in datas, including earlier pages, whose product_id is a key gets a "stock" entry.
	 */
	public void loadStock(List<HashMap<String, String>> loadNewData) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < loadNewData.size(); i++) {
			if (i == loadNewData.size() - 1) {
				stringBuffer.append(loadNewData.get(i).get("product_id"));
			} else {
				stringBuffer.append(loadNewData.get(i).get("product_id") + ",");
			}
		}

		String url = StringUtil.getAPIUrlPath("stocks");
		RequestParams requestParams = new RequestParams();
		requestParams.put("province", province);
		requestParams.put("city", city);
		requestParams.put("area", district);
		requestParams.put("product_ids", stringBuffer.toString());
		IShareClient.post(url, requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String backString = SaxJson.parseSaxConnectFirst(new String(responseBody));
				if (backString != null) {
					HashMap<String, String> hashMap = SaxJson.getMap4JsonObject(backString);
					for (int i = 0; i < datas.size(); i++) {
						String productionId = datas.get(i).get("product_id");
						if (hashMap.containsKey(productionId)) {
							datas.get(i).put("stock", hashMap.get(productionId));
						}
					}
				}
			}

			@Override
			public void onFinish() {
				// Redraws after success or failure, so the list still appears without stock values
				// when this request fails, and returns to the remembered row.
				super.onFinish();
				mAdapter.refreshAdapterList(datas);
				listView.setAdapter(mAdapter);
				listView.setSelection(selectionNum);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * Pushes datas to the adapter and sets it on the list again; setSelection at the end returns
	 * to selectionNum. A refresh stops the header; a load-more stops the footer and re-enables
	 * pull-to-refresh, which onLoadMore may have turned off.
	 */
	public void refreshUI(int loadType) {
		mAdapter.refreshAdapterList(datas);
		listView.setAdapter(mAdapter);
		if (loadType == REFRESH) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
			listView.setPullRefreshEnable(true);
		}

		// With 4 pages, page 3 keeps load-more on and page 4 turns it off; the last-page notice
		// shows only if rows are loaded.
		if (mTotalPage > mCurrentPage && mTotalPage != 0) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
			if (datas.size() != 0) {
				ShowUtil.shortShow("已经加载到最后一页");
			}
		}
		// 设置listView跳转到之前所在的行
		listView.setSelection(selectionNum);
	}

	@Override
	public void onLoadMore() {
		// The page advances only when rows are already showing; the first load stays on page 1 and
		// blocks pull-to-refresh until refreshUI turns it back on.
		if (mAdapter.getCount() != 0) {
			mCurrentPage++;
		} else {
			listView.setPullRefreshEnable(false);
		}
		// 保存此时的listView的item数目。以方便进行ListView的跳转
		selectionNum = datas.size();
		setLoadData(LOAD_MORE);
	}

	@Override
	public void onRefresh() {
		mCurrentPage = 1;// 每次刷新都要设置Page为1
		// Scroll back to the top, since a refresh replaces all rows.
		selectionNum = 0;
		setLoadData(REFRESH);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Each value falls back to an empty string when nothing is stored under its key.
	 */
	public void getLocation() {
		province = PreferencesUtil.getString(getActivity(), "province", "");
		city = PreferencesUtil.getString(getActivity(), "city", "");
		district = PreferencesUtil.getString(getActivity(), "district", "");
	}

	/**
	 * 可以监听点赞的广播
	 */
	class LikeReceiverRefresh extends BroadcastReceiver {
		/**
		 * Finds the row the broadcast's id refers to, only when the broadcast type fits this
		 * fragment's type: main rows match on id with the endpoint picked by each row's type, like
		 * and bargain on product_id, the video lists on video_id, activity on bp_id,
		 * original_recommend on id, and original on picOrVideoId. The loop keeps the last match.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals("com.telberex.goods.likes")) {
					String type = intent.getStringExtra("type");// 发送广播的类型，与listView的 一样要分辨首页同样是点赞主题和图片的广播。
					String id = intent.getStringExtra("id");
					String url = null;
					int position = -1;
					if (type != null && !type.equals("") && id != null && !id.equals("")) {
						// "main" matches with contains, so any type containing it passes; every
						// other type must be equal.
						if (type.contains("main") && fragmentType.equals("main")) {
							for (int i = 0; i < datas.size(); i++) {
								String mainType = datas.get(i).get("type");
								if (mainType.equals("product")) {
									if (datas.get(i).get("id").equals(id)) {
										position = i;
										url = StringUtil.getAPIUrlPath("product/like", id);
									}
								} else if (mainType.equals("topic")) {
									if (datas.get(i).get("id").equals(id)) {
										position = i;
										url = StringUtil.getAPIUrlPath("topic/like", id);
									}
								} else if (mainType.equals("recommend")) {
									// 点赞图片的展示页面
									if (datas.get(i).get("id").equals(id)) {
										position = i;
										url = StringUtil.getAPIUrlPath("recommend/like", id);
									}
								} else if (mainType.equals("video")) {
									// 点赞视屏的展示页面
									if (datas.get(i).get("id").equals(id)) {
										position = i;
										url = StringUtil.getAPIUrlPath("video/like", id);
									}
								}
							}
						} else if (type.equals("like") && fragmentType.equals("like")) {
							for (int i = 0; i < datas.size(); i++) {
								if (datas.get(i).get("product_id").equals(id)) {
									position = i;
									url = StringUtil.getAPIUrlPath("product/like", datas.get(position).get(
											"product_id"));
								}
							}
						} else if (type.equals("bargain") && fragmentType.equals("bargain")) {
							for (int i = 0; i < datas.size(); i++) {
								if (datas.get(i).get("product_id").equals(id)) {
									position = i;
									url = StringUtil.getAPIUrlPath("product/like", datas.get(position).get(
											"product_id"));
								}
							}
						} else if ((type.equals("video") && fragmentType.equals("video"))
								|| (type.equals("original_video") && fragmentType.equals("original_video"))) {
							for (int i = 0; i < datas.size(); i++) {
								if (datas.get(i).get("video_id").equals(id)) {
									position = i;
									url = StringUtil.getAPIUrlPath("video/like", datas.get(position).get("video_id"));
								}
							}
						} else if (type.equals("activity") && fragmentType.equals("activity")) {
							for (int i = 0; i < datas.size(); i++) {
								if (datas.get(i).get("bp_id").equals(id)) {
									position = i;
									url = StringUtil.getAPIUrlPath("topic/like", datas.get(position).get("bp_id"));
								}
							}
						} else if (type.equals("original_recommend") && fragmentType.equals("original_recommend")) {
							for (int i = 0; i < datas.size(); i++) {
								if (datas.get(i).get("id").equals(id)) {
									position = i;
									url = StringUtil.getAPIUrlPath("recommend/like", datas.get(position).get("id"));
								}
							}
						} else if (type.equals("original") && fragmentType.equals("original")) {
							for (int i = 0; i < datas.size(); i++) {
								String mainType = datas.get(i).get("type");
								if (mainType.equals("recommend")) {
									if (datas.get(i).get("picOrVideoId").equals(id)) {
										position = i;
										url = StringUtil.getAPIUrlPath("recommend/like", id);
									}
								} else if (mainType.equals("video")) {
									if (datas.get(i).get("picOrVideoId").equals(id)) {
										position = i;
										url = StringUtil.getAPIUrlPath("video/like", id);
									}
								}
							}
						}
						// Only a matched row reaches the adapter, which gets the like endpoint and
						// the row index.
						if (url != null && position != -1) {
							mAdapter.refreshLike(url, position);
						}
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
