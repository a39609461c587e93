/*
 * Searches products by keyword, tag or filter and shows the results in pages, and also shows and
 * clears the user's search history kept on the server. Control starts in onCreate: skip_type 2
 * opens the search panel and fetches the history, and any other type goes straight to
 * prepareLoadProducts, which posts a request for page 1. Each result request carries a
 * SearchProductsResponseHandler whose onFinish hands the body to processLoadProductsData.
 * loadProducts parses the rows, and the adapter is either replaced (REFRESH) or appended to
 * (LOAD_MORE). The URL builders and response processing read the shared fields mCurrentPage,
 * mCurrentOrder, mCurrentLoadType and the filter values at call time, so callers set them before
 * each request.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.adapter.SearchSearchProductsListAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.SearchBean;
import com.telberex.ishare.model.User;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.telberex.ishare.view.RefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商品查詢列表搜索页面
 */
public class SearchProductsActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		RefreshGridView.RefreshListViewListener {

	/** 筛选返回结果 */
	public static final int FILTER_REQUEST_CODE = 1;
	/** 刷新加载 */
	public static final int REFRESH = 3;
	/** 上拉加载 */
	public static final int LOAD_MORE = 2;

	/** 当前加载类型 */
	private int mCurrentLoadType = REFRESH;

	/** 搜索框 */
	private Button mSearchHintBtn = null;

	/** 空数据显示 */
	private ImageView mEmptyDataIv = null;

	/** 搜索输入框 */
	private EditText mProductSearchEt = null;

	/** 筛选按钮 */
	private TextView mSearchFilterBtn = null;

	/** 返回按钮 */
	private ImageView mBackBtn = null;

	/** 推荐排序按钮 */
	private Button mRecommendBtn = null;

	/** 价格排序按钮 */
	private Button mPriceBtn = null;

	/** 销量排序按钮 */
	private Button mSaleBtn = null;

	/** 主页内容显示部分 */
	private View mSearchLayout = null;

	/** 结果显示部分 */
	private View mResultLayout = null;

	/** 进度条提示用户正在搜索 */
	private ProgressBar mProductLoadProgress = null;

	/** 商品列表 */
	private RefreshGridView mProductsListView = null;

	/** 商品列表适配器 */
	private SearchSearchProductsListAdapter mProductsListAdapter = null;

	/** 当前搜索结果获取页数 */
	private int mCurrentPage = 1;

	/** 显示结果条目个数 */
	private int mPageSize = 10;

	/** 将当前的搜索结果分页信息提交到第二次页搜索 */
	private String mParam = "";

	/** 推荐排序状态--默认为选中 */
	private boolean mRecommendState = true;

	/** 销量排序状态--默认为未选中 */
	private boolean mSalesState = false;

	/** 价格排序状态 0-未选中，1-从低到高排序，2-从高到低排序 */
	private int mPriceState = 0;

	/** 跳转类型 */
	private int mSkipType = -1;

	/** 结果总条目数 */
	private int mTotalCount = 0;

	/** 结果总页数 */
	private int mTotalPage = 0;

	/** 当前搜索的排序键值 */
	private String mCurrentOrder = "hot";

	/** 判断第一次主页加载 */
	private boolean mIsFirstLoaded = false;

	/** 当前的搜索品牌 */
	private String mCurrentBrandId = "";

	/** 最高价格 */
	private String mMaxPrice = "";

	/** 最低价格 */
	private String mMinPrice = "";

	/** 价格位置 */
	private int mPricePosition = 0;

	/** 当前搜索字段 */
	private String mCurrentSearchText = "";

	/** 搜索结果为空时显示的图片地址 */
	private String mEmptyUrl = null;

	private Animation mAnimationIn = null;

	private Animation mAnimationOut = null;

	/**
	 * 1 when opened with skip_type 2, where initViews already fetched the history, so tapping the
	 * search box must not fetch it again; 0 otherwise.
	 */
	public int AGARIN = 0;

	/** 搜索历史列表 */
	List<SearchBean> mSearchBean = new ArrayList<SearchBean>();

	/** 判断是否是再次来到该页面的搜索过历史--1,是 */
	private int isTag = 0;

	/**
	 * Tag from the intent when skip_type is 3, URL-encoded twice by setExtraData before it is put
	 * into the tag endpoint URLs.
	 */
	private String mTagName;
	/**
	 * Paging token from the last successful result response, written in
	 * SearchProductsResponseHandler.onSuccess and placed between slashes by
	 * getMoreLoadProductsInterface.
	 */
	String tempParam;
	private Button clean_btn;
	ListView listView;
	/**
	 * History list adapter, built over mSearchBean in initViews and rebuilt each time searchBean
	 * parses a response.
	 */
	SearchAdapter adapter;
	private RelativeLayout relativeLayout1, relativeLayout2, relativeLayout3;

	/**
	 * Underline indicators for the three sort tabs; each sort method makes exactly one of them
	 * visible.
	 */
	private View view1, view2, view3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setExtraData must run before initViews, because initViews branches on mSkipType to
		// choose between showing history and loading results.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_products);
		this.setExtraData(getIntent());
		initViews();
	}

	/**
	 * 设置页面跳转的额外数据
	 * 
	 * @param intent
	 */
	public void setExtraData(Intent intent) {
		// Defaults to -1 when the extra is absent, which takes the else branch in initViews and
		// loads results at once.
		mSkipType = intent.getIntExtra("skip_type", -1);
		if (mSkipType == 3) {
			mTagName = intent.getStringExtra("tag_name");
			// Applied twice, so each character is escaped and then the escape itself is escaped,
			// e.g. "a b" becomes "a+b" and then "a%2Bb".
			mTagName = URLEncoder.encode(URLEncoder.encode(mTagName));
			SystemUtil.hideInputMethod(SearchProductsActivity.this);
		}
	}

	/**
	 * 初始化页面
	 */
	public void initViews() {
		mSearchHintBtn = (Button) this.findViewById(R.id.search_hint_btn);
		mSearchHintBtn.setOnClickListener(this);

		mBackBtn = (ImageView) this.findViewById(R.id.back);
		mBackBtn.setOnClickListener(this);

		mSearchFilterBtn = (TextView) this.findViewById(R.id.search_filter_btn);
		mSearchFilterBtn.setOnClickListener(this);

		mProductSearchEt = (EditText) this.findViewById(R.id.product_serch);
		mProductSearchEt.setOnClickListener(this);

		mSearchLayout = this.findViewById(R.id.search_layout);
		mResultLayout = this.findViewById(R.id.result_layout);

		mEmptyDataIv = (ImageView) this.findViewById(R.id.empty_data);

		mRecommendBtn = (Button) findViewById(R.id.recommend_sorts_btn);
		mRecommendBtn.setOnClickListener(this);
		// Recommend starts selected, which matches mRecommendState true and mCurrentOrder "hot".
		mRecommendBtn.setSelected(true);

		mPriceBtn = (Button) findViewById(R.id.price_sorts_btn);
		mPriceBtn.setOnClickListener(this);

		mSaleBtn = (Button) findViewById(R.id.sales_sorts_btn);
		mSaleBtn.setOnClickListener(this);

		mProductLoadProgress = (ProgressBar) this
				.findViewById(R.id.center_progress);

		mAnimationIn = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		mAnimationOut = AnimationUtils.loadAnimation(this, R.anim.alpha_out);

		listView = (ListView) findViewById(R.id.listView);
		clean_btn = (Button) findViewById(R.id.clean_btn);
		clean_btn.setOnClickListener(this);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout1.setOnClickListener(this);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout2.setOnClickListener(this);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		relativeLayout3.setOnClickListener(this);
		view1 = (View) findViewById(R.id.view1);
		view2 = (View) findViewById(R.id.view2);
		view3 = (View) findViewById(R.id.view3);

		mProductsListView = (RefreshGridView) this
				.findViewById(R.id.search_product_list);
		mProductsListAdapter = new SearchSearchProductsListAdapter(this);
		mProductsListView.setAdapter(mProductsListAdapter);
		mProductsListView.setRefreshListViewListener(this);
		mProductsListView.setOnItemClickListener(this);
		// Installs the Enter-key listener on the search box, which records and runs a search.
		revampSoftKeyboardButton();
		mProductsListView.removeHeaderView();

		// skip_type 2 opens on the search panel instead of results, and nothing is loaded until
		// the user searches.
		if (mSkipType == 2) {// 首页跳转
			mSearchFilterBtn.setText(getString(R.string.search_text));
			AGARIN = 1;// 首页跳转不执行搜索列表
			// getSearch is asynchronous, so the adapter set just below wraps a still-empty
			// mSearchBean until searchBean fills it and replaces the adapter.
			getSearch();
			adapter = new SearchAdapter(getApplicationContext(), mSearchBean);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(listOnItemClickListener);
		} else {
			AGARIN = 0;// 非由首页跳转过来的,要执行此搜索列表
			// The search box is empty here, so skip_type 3 resolves to the tag endpoint in
			// getProductsInterface.
			prepareLoadProducts();
		}

	}

	/**
	 * 准备，在调用加载商品列表工作
	 */
	public void prepareLoadProducts() {
		String url = null;
		// Form fields for the first-page POST; brand and max price go out as stored, and min price
		// falls back to "0" when empty, so "" becomes "0" and "50" stays "50".
		Map<String, String> param = new HashMap<String, String>();
		// 搜索发送参数：key为搜索信息，min_price为最低价格默认为0，max_price为最高价格默认为空，brand_id为品牌ID默认为空
		param.put("item[key]", mCurrentSearchText);
		param.put("item[brand_id]", mCurrentBrandId);
		param.put("item[min_price]", mMinPrice.equals("") ? "0" : mMinPrice);
		param.put("item[max_price]", mMaxPrice);
		if (!"".equals(mMinPrice) || !"".equals(mMaxPrice)) {
			url = getProductsInterface();
		} else {
			url = getProductsInterface();
		}
		// The progress bar stays up until SearchProductsResponseHandler.onFinish hides it.
		if (mProductLoadProgress.getVisibility() == View.INVISIBLE) {
			mProductLoadProgress.setVisibility(View.VISIBLE);
		}
		// Switches to the results panel; mIsFirstLoaded then lets back from the search panel
		// return here instead of finishing.
		mSearchLayout.setVisibility(View.GONE);
		mResultLayout.setVisibility(View.VISIBLE);
		mSearchFilterBtn.setText(getString(R.string.filter_text));
		mIsFirstLoaded = true;
		// The handler gets the non-null param map, which tells loadProducts to refresh mParam and
		// the totals.
		IShareClient.post(url, new RequestParams(param),
				new SearchProductsResponseHandler(param));
		Log.i("www", "~~~~~~~~~~~~~~~~~~~~" + url);
	}

	/**
	 * 处理加载商品数据
	 * 
	 * @param responseString
	 */
	public void processLoadProductsData(String responseString,
			Map<String, String> param) {
		// Parse first, because loadProducts updates mTotalCount before the count check below.
		List<HashMap<String, String>> list = loadProducts(responseString, param);
		mSearchHintBtn.getVisibility();
		if (mCurrentLoadType == REFRESH) {
			// 加载数据结束，隐藏加载进度条
			mProductLoadProgress.setVisibility(View.INVISIBLE);
			// 刷新完成后，所有数据添加到集合中
			mProductsListAdapter.addRefresh(list);
			// When a refresh returns no rows, the image whose path came in the response's "pic"
			// field is shown, if one was given.
			if (list.isEmpty()) {
				mEmptyDataIv.setVisibility(View.VISIBLE);
				if (mEmptyUrl != null) {
					ImageLoader.getInstance().displayImage(
							StringUtil.getPictureUrlPath(mEmptyUrl),
							mEmptyDataIv);
				}
			} else {
				mEmptyDataIv.setVisibility(View.INVISIBLE);
			}
		} else {
			// 上拉加载，只对原数据集合添加新数据
			mProductsListAdapter.addLoadMore(list);
		}
		mProductsListAdapter.notifyDataSetChanged();
		// Pull-to-load is switched off once the adapter holds every result or none at all.
		// Example: total 23 and pages of 10, 10 and 3 give counts 10, 20 and 23, so it stays on
		// after pages 1 and 2 and goes off after page 3.
		if (mProductsListAdapter.getCount() == mTotalCount
				|| mProductsListAdapter.getCount() == 0) {
			mProductsListView.setPullLoadEnable(false);
		} else {
			mProductsListView.setPullLoadEnable(true);
		}

	}

	/**
	 * 解析返回的字符串为实体类，用于绑定数据
	 * 
	 * @param str
	 * @return
	 */
	public List<HashMap<String, String>> loadProducts(String str,
			Map<String, String> params) {
		List<HashMap<String, String>> productsList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = null;
		// An empty body, which is also what a failed request hands over, undoes the page step
		// taken by onLoadMore, floored at 1: page 3 becomes 2, and page 1 stays 1.
		if (str == null || str.equals("")) {
			mCurrentPage = mCurrentPage > 1 ? mCurrentPage - 1 : 1;
			return productsList;
		}
		map = SaxJson.getMap4JsonObject(str);
		// Only first-page responses carry params, so next-page responses leave the totals from
		// page 1 alone; total_count and page_count are parsed as integers and must be present as
		// numbers.
		if (params != null) {
			mParam = map.get("param") == null ? "" : map.get("param");
			mTotalCount = Integer.parseInt(map.get("total_count"));
			mTotalPage = Integer.parseInt(map.get("page_count"));
		}

		// Rows come from the "data" array as string maps; onItemClick later reads "bp_id" from
		// them.
		productsList = SaxJson.getListMap4JsonArray(str, "data");

		// "pic" is read only when there are no rows, for the empty-result image.
		if (productsList.isEmpty()) {
			mEmptyUrl = map.get("pic");
		}
		return productsList;
	}

	/**
	 * GET with a null map, so loadProducts keeps the totals; the URL uses mCurrentPage, which
	 * onLoadMore has already advanced.
	 */
	public void getNextPageData() {
		String url = getMoreLoadProductsInterface();
		IShareClient.get(url, new SearchProductsResponseHandler(null));
		Log.i("zff", "loadmore---getNextPageData:" + url);
	}

	/**
	 * 获取商品列表的接口地址
	 * 
	 * @return
	 */
	public String getProductsInterface() {
		// Uses the tag endpoint for skip_type 3 with an empty box; otherwise uses the keyword
		// endpoint when the box has text or the skip type is not 2; skip_type 2 with an empty box
		// leaves url null. The empty token between two slashes, e.g. "//hot", marks page 1.
		String url = null;
		if (mSkipType == 3
				&& this.mProductSearchEt.getText().toString().equals("")) {
			url = StringUtil.getUrlPath("json_brand/get_product_by_tag",
					mTagName, String.valueOf(mCurrentPage),
					String.valueOf(mPageSize), "/" + "/" + mCurrentOrder,
					User.getInstance().getPhoneImse());

		} else if (!"".equals(this.mProductSearchEt.getText().toString())
				|| mSkipType != 2) {
			url = StringUtil.getUrlPath("json_brand/search_product",
					String.valueOf(mCurrentPage), String.valueOf(mPageSize),
					"/" + "/" + mCurrentOrder);
		}
		return url;
	}

	/**
	 * 获取更多商品列表的接口地址
	 * 
	 * @return
	 */
	public String getMoreLoadProductsInterface() {
		// Same branch rules as getProductsInterface, but with tempParam in the token slot, e.g.
		// tempParam "abc" and order "few" give "/abc/few".
		String url = null;
		if (mSkipType == 3
				&& this.mProductSearchEt.getText().toString().equals("")) {

			url = StringUtil.getUrlPath("json_brand/get_product_by_tag",
					mTagName, String.valueOf(mCurrentPage),
					String.valueOf(mPageSize), "/" + tempParam + "/"
							+ mCurrentOrder, User.getInstance().getPhoneImse());

		} else if (!"".equals(this.mProductSearchEt.getText().toString())
				|| mSkipType != 2) {
			url = StringUtil.getUrlPath("json_brand/search_product",
					String.valueOf(mCurrentPage), String.valueOf(mPageSize),
					"/" + tempParam + "/" + mCurrentOrder);
		}
		return url;
	}

	/**
	 * 获取商品筛选接口
	 * 
	 * @return
	 */
	public String getPriceInterface() {
		// For skip_type 3 with an empty box, builds the search_product_debug URL from the text,
		// tag and price bounds; otherwise builds the same URL as the first-page keyword search.
		String url = null;
		String SearchText = mProductSearchEt.getText().toString();
		if (mSkipType == 3
				&& "".equals(SearchText)) {
			url = StringUtil.getUrlPath("json_brand/search_product_debug",
					SearchText, mTagName, mMinPrice, mMaxPrice);
		} else if (!"".equals(this.mProductSearchEt.getText().toString())
				|| mSkipType != 2) {
			url = StringUtil.getUrlPath("json_brand/search_product",
					String.valueOf(mCurrentPage), String.valueOf(mPageSize),
					"/" + "/" + mCurrentOrder);
		}
		return url;
	}

	/**
	 * 按搜索条件按顺序进行数据查询
	 */
	public void searchProducts() {
		// Every field the request reads is reset before it is built: page 1, replace mode, and no
		// price or brand filter. The sort order is kept, so the active tab carries over to the new
		// keyword.
		mCurrentLoadType = REFRESH;
		// Pull-to-load stays off until processLoadProductsData decides again from the new counts.
		mProductsListView.setPullLoadEnable(false);

		mCurrentPage = 1;

		// Trimmed, so text made only of spaces counts as empty and shows a toast without sending a
		// request.
		mCurrentSearchText = this.mProductSearchEt.getText().toString().trim();

		mMaxPrice = "";

		mMinPrice = "";

		mCurrentBrandId = "";
		if (mCurrentSearchText.equals("")) {
			ShowUtil.shortShow(getString(R.string.empty_content));
		} else {
			SystemUtil.hideInputMethod(mProductSearchEt);
			prepareLoadProducts();
		}
	}

	/**
	 * 根据推荐搜索结果
	 */
	public void searchProductsByRec() {
		mCurrentLoadType = REFRESH;

		// Acts only when recommend is not already selected, so tapping it again does nothing.
		if (mRecommendState == false) {
			// 选中状态
			mRecommendBtn.setSelected(true);
			mPriceBtn.setSelected(false);
			mSaleBtn.setSelected(false);
			this.mCurrentOrder = "hot";
			this.mSalesState = false;
			this.mPriceState = 0;
			this.mRecommendState = true;
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.INVISIBLE);
			mCurrentPage = 1;
			prepareLoadProducts();
		}

	}

	/**
	 * 根据价格筛选结果
	 */
	public void searchProductsByPrice() {
		mCurrentLoadType = REFRESH;

		// Cycles through 0 to 1 (ascending), 1 to 2 (descending) and 2 back to 1. Recommend and
		// sales both reset the state to 0, so state 0 is the only way in from another tab and the
		// only branch that has to deselect them.
		if (mPriceState == 0) {
			mPriceBtn.setBackgroundResource(R.drawable.sorts_up_selector);
			this.mRecommendBtn.setSelected(false);
			this.mSaleBtn.setSelected(false);
			mPriceState = 1;
			this.mCurrentOrder = "i_price_asc";
		} else if (mPriceState == 1) {
			mPriceBtn.setBackgroundResource(R.drawable.sorts_down_selector);
			mCurrentOrder = "i_price_desc";
			mPriceState = 2;
		} else {
			mPriceBtn.setBackgroundResource(R.drawable.sorts_up_selector);
			mPriceState = 1;
			mCurrentOrder = "i_price_asc";
		}
		// After the chain above the state is always 1 or 2, so every tap reloads from page 1.
		if (mPriceState != 0) {
			mCurrentPage = 1;
			prepareLoadProducts();
		}
		mPriceBtn.setSelected(true);
		mRecommendState = false;
		mSalesState = false;
		view1.setVisibility(View.INVISIBLE);
		view2.setVisibility(View.VISIBLE);
		view3.setVisibility(View.INVISIBLE);

	}

	/**
	 * 根据销量搜索结果
	 */
	public void searchProductsBySales() {
		mCurrentLoadType = REFRESH;

		// Acts only when sales is not selected; price is reset to 0 so that the next price tap
		// starts ascending.
		if (mSalesState == false) {
			mRecommendBtn.setSelected(false);
			mPriceBtn.setSelected(false);
			mSaleBtn.setSelected(true);
			mCurrentOrder = "few";
			this.mRecommendState = false;
			this.mPriceState = 0;
			this.mSalesState = true;
			view1.setVisibility(View.INVISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.VISIBLE);
			mCurrentPage = 1;
			prepareLoadProducts();
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 返回按钮动作
		if (id == R.id.back) {
			// Back from the search panel, once results have loaded, returns to the results instead
			// of closing the screen.
			SystemUtil.hideInputMethod(SearchProductsActivity.this.mProductSearchEt);
			if (mSearchLayout.getVisibility() == View.VISIBLE && mIsFirstLoaded) {
				backUpLevel();
			} else {
				this.finish();
			}
		}

		/** 筛选按钮动作 */
		else if (id == R.id.search_filter_btn) {
			TextView tv = (TextView) v;
			// The filter button also works as the search button, and its label decides which; the
			// label reads as search whenever the search panel is shown.
			if (tv.getText()
					.equals(SearchProductsActivity.this
							.getString(R.string.filter_text))) {
				// 跳转至筛选页面
				Intent intent = new Intent(SearchProductsActivity.this,
						FilterProductActivity.class);
				intent.putExtra("key_word", mCurrentSearchText);
				intent.putExtra("price_position", mPricePosition);
				intent.putExtra("bd_id", mCurrentBrandId);
				startActivityForResult(intent, FILTER_REQUEST_CODE);
			} else {
				// The keyword is posted once here so that it is recorded, and searchProducts then
				// sends the result request. Only the result response is handled by
				// SearchProductsResponseHandler.
				doRecordSearch();
				searchProducts();
			}
		}

		else if (id == R.id.relativeLayout1) {
			searchProductsByRec();
		} else if (id == R.id.relativeLayout2) {
			searchProductsByPrice();
		} else if (id == R.id.relativeLayout3) {
			searchProductsBySales();
		} else if (id == R.id.product_serch) {
			// Each tap on the box opens the search panel; isTag rises on every tap, so history is
			// fetched at most on the first tap, and only when initViews did not fetch it already.
			this.mSearchFilterBtn.setText(getString(R.string.search_text));
			this.mSearchLayout.setVisibility(View.VISIBLE);
			this.mResultLayout.setVisibility(View.GONE);
			isTag++;
			if (isTag < 2) {
				if (AGARIN == 0) {
					getSearch();
				}
			}
		} else if (id == R.id.search_hint_btn) {
			// Opens ChooseGoodsActivity with type 3 and the isTag marker as extras.
			Intent proutIntent = new Intent();
			proutIntent.putExtra("type", 3);
			proutIntent.putExtra("isTag", "istag");
			proutIntent.setClass(SearchProductsActivity.this,
					ChooseGoodsActivity.class);
			startActivity(proutIntent);
		} else if (id == R.id.clean_btn) {
			cleanSearch();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理筛选后返回的数据
		if (resultCode == Activity.RESULT_OK) {
			// Only an OK result from the filter screen is handled; the keyword in
			// mCurrentSearchText is kept, so the filter narrows the last search, and
			// price_position is sent back on the next filter launch.
			if (requestCode == FILTER_REQUEST_CODE) {
				mMaxPrice = data.getStringExtra("max_price");
				mMinPrice = data.getStringExtra("min_price");
				mCurrentBrandId = data.getStringExtra("bd_id");
				mPricePosition = data.getIntExtra("price_position", 0);
				mCurrentPage = 1;
				mCurrentLoadType = REFRESH;
				prepareLoadProducts();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> Adapter, View arg1, int position,
			long arg3) {
		Intent sinlgeIntent = new Intent(this, SingleGoodsActivity.class);
		// The position indexes the product adapter's rows, and the row's bp_id is passed to the
		// single-goods screen.
		HashMap<String, String> hashMap = (HashMap<String, String>) mProductsListAdapter
				.getItem(position);
		sinlgeIntent.putExtra("bp_id", hashMap.get("bp_id"));
		sinlgeIntent.putExtra("isTag", "1");
		startActivity(sinlgeIntent);
	}

	/**
	 * 处理开启页面直接退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Handles only the first press (repeat count 0), and only while the search panel covers
		// loaded results; otherwise the default handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0
				&& (mSearchLayout.getVisibility() == View.VISIBLE && mIsFirstLoaded)) {
			backUpLevel();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 返回上一级
	 */
	public void backUpLevel() {
		mSearchLayout.setVisibility(View.GONE);
		mResultLayout.setVisibility(View.VISIBLE);
		mSearchFilterBtn.setText(R.string.filter_text);
	}

	/**
	 * Pull-down refresh has no effect on this screen.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		mProductLoadProgress.setVisibility(View.VISIBLE);
		// The load type is set before the page step so the response appends; loadProducts steps
		// the page back if the body comes back empty.
		mCurrentLoadType = LOAD_MORE;
		mCurrentPage++;
		getNextPageData();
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

	/*
	 * 记录搜索关键词
	 */
	public void doRecordSearch() {

		String url = null;
		Map<String, String> param = new HashMap<String, String>();
		// The keyword is posted to the keyword endpoint with no token segment ("/" plus the order,
		// e.g. "/hot") and the phone identifier; the empty handler ignores the reply.
		url = StringUtil.getUrlPath("json_brand/search_product",
				String.valueOf(mCurrentPage), String.valueOf(mPageSize), "/"
						+ mCurrentOrder, User.getInstance().getPhoneImse());
		String keywords = mProductSearchEt.getText().toString();
		if (keywords != null && !"".equals(keywords)) {
			param.put("item[key]", keywords);
			IShareClient.post(url, new RequestParams(param),
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
						}
					});
		} else {
			ShowUtil.shortShow("搜索信息不能为空！");
		}

	}

	/**
	 * 获取 历史搜索列表的接口
	 */
	public void getSearch() {
		// GET of the history for this phone identifier; getCodeHandler parses it on success, and a
		// failure leaves the list as it was.
		String getSearchUrl = StringUtil.getUrlPath(
				"json_brand2/push_search_log", User.getInstance()
						.getPhoneImse());
		IShareClient.get(getSearchUrl, new getCodeHandler());
	}

	/**
	 * 解析历史搜索列表
	 * 
	 * @param getUrl
	 */
	public void searchBean(String getUrl) {
		try {
			// The body must be a JSON array of objects with a "content" field. Entries are added
			// to mSearchBean without clearing it, and an empty array hides the clear button. A
			// parse error is printed and the list is left unchanged.
			JSONArray jso = new JSONArray(getUrl);
			if (jso == null || jso.length() == 0) {
				clean_btn.setVisibility(View.GONE);
			} else {
				for (int i = 0; i < jso.length(); i++) {
					SearchBean sb = new SearchBean();
					String context = jso.getJSONObject(i).getString("content");
					sb.setSearchName(context);
					mSearchBean.add(sb);
				}
				clean_btn.setVisibility(View.VISIBLE);
				adapter = new SearchAdapter(getApplicationContext(),
						mSearchBean);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(listOnItemClickListener);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tapping a history entry fills the box and runs searchProducts directly, without the
	 * recording POST that the Enter key and search button send.
	 */
	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String s = mSearchBean.get(position).getSearchName();
			mProductSearchEt.setText(s);
			// 点击搜索
			searchProducts();

		}
	};

	/**
	 * Asks the server to clear this phone's history; CleanHandler updates the UI.
	 */
	public void cleanSearch() {
		String cleanUrl = StringUtil.getAPIUrlPath("clear_search_log", User
				.getInstance().getPhoneImse());
		IShareClient.get(cleanUrl, new CleanHandler());
	}

	class getCodeHandler extends AsyncHttpResponseHandler {

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {

		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			String s = new String(arg2);
			searchBean(s);
		}
	}

	/**
	 * Hides the list and the clear button; mSearchBean keeps its entries, so the rows are hidden,
	 * not removed.
	 */
	public void cleanListView() {
		adapter.notifyDataSetChanged();
		listView.setVisibility(View.GONE);
		clean_btn.setVisibility(View.GONE);
	}

	class CleanHandler extends AsyncHttpResponseHandler {

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {

		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			// The list is hidden on any success, before the state is read; the toast appears only
			// when the parsed body has state "ok".
			cleanListView();
			String backString = SaxJson.parseSaxConnectFirst(arg2);
			if (backString != null) {
				Map<String, String> maps = SaxJson.getMap4JsonObject(backString);
				String state = maps.get("state");

				if (state != null && state.equals("ok")) {
					Toast.makeText(getApplicationContext(), "清除成功!",
							Toast.LENGTH_SHORT).show();
					listView.invalidate();
				}
			}
		}
	}

	/**
	 * Shows at most 10 history rows. It holds the same list object as mSearchBean, and getItem
	 * returns null, so click handling reads mSearchBean by position instead.
	 */
	public class SearchAdapter extends BaseAdapter {
		private Context context;
		private List<SearchBean> searchBeans;// 数据集

		public SearchAdapter(Context context, List<SearchBean> searchBeans) {
			super();
			this.context = context;
			this.searchBeans = searchBeans;
		}

		@Override
		public int getCount() {
			// 设置Listview显示的数据数量，最多10条
			int count = searchBeans.size() <= 10 ? searchBeans.size() : 10;
			return count;

		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is stored as the row's tag so recycled rows skip findViewById.
			ViewHolder viewHolder;
			// 如果缓存convertView为空，则需要创建View
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.search_listview_item, null);
				viewHolder.searchText = (TextView) convertView
						.findViewById(R.id.searchTextView);
				// 将ViewHolder存储在View中（即将控件的引用添加到View中）
				convertView.setTag(viewHolder);
			} else {
				// 因为每个Item会重复使用，已经初始化过，所以只需要从convertView中获取ViewHolder
				viewHolder = (ViewHolder) convertView.getTag();
			}

			SearchBean beans = searchBeans.get(position);

			String name = beans.getSearchName();
			// Blank, null or "null" names leave the text as it was, so a recycled row keeps the
			// text it showed before.
			if (!"".equals(name) && name != null && !"null".equals(name)) {
				viewHolder.searchText.setText(name);
			}

			return convertView;
		}

		class ViewHolder {

			private TextView searchText;

		}

	}

	/**
	 * 商品搜索响应处理类
	 */
	class SearchProductsResponseHandler extends AsyncHttpResponseHandler {

		/**
		 * Starts as "" and is set only in onSuccess, so after a failure onFinish passes "" and
		 * loadProducts treats the reply as empty.
		 */
		private String content;

		private Map<String, String> map;

		public SearchProductsResponseHandler(Map<String, String> map) {
			super();
			this.map = map;
			content = "";
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {

		}

		/**
		 * onFinish runs after both success and failure, so processing here always hides the
		 * progress bar and updates the list.
		 */
		@Override
		public void onFinish() {
			SearchProductsActivity.this.mProductLoadProgress
					.setVisibility(View.INVISIBLE);
			processLoadProductsData(content, map);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			content = new String(arg2);
			// tempParam is captured on every successful reply, including next-page replies,
			// whereas loadProducts updates mParam only for first-page replies.
			if (!"".equals(content) && content != null) {
				HashMap<String, String> hashMap = SaxJson
						.getMap4JsonObject(content);
				tempParam = hashMap.get("param") == null ? "" : hashMap.get("param");
			}
		}
	}

	/**
	 * 软键盘
	 */
	private void revampSoftKeyboardButton() {
		// Acts on Enter key-up only: it hides the keyboard, records the keyword, then searches,
		// and returns true to consume the event; every other key returns false.
		mProductSearchEt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// 回车键抬起时进行查询
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					flag = true;
					colseKey();
					doRecordSearch();
					searchProducts();
				}
				return flag;
			}
		});
	}

	private void colseKey() {
		// Hides the keyboard using the search box's window token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mProductSearchEt.getWindowToken(), 0);
	}
}
