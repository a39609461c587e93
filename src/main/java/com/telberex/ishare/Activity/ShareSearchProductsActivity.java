/*
 * Lets the user pick up to five products and returns their ids and thumbnails to the calling
 * activity through setResult. Products come from one of two grids: four personal list tabs loaded
 * into mProductGridView_look, or a paged keyword or tag search loaded into mProductsListView. For
 * search, the sort tabs, text box and filter result set fields and call prepareLoadProducts to
 * post page 1. SearchProductsResponseHandler then feeds processLoadProductsData, and onLoadMore
 * fetches later pages using the "param" value from the previous response. Item clicks toggle a
 * selection kept in the parallel idList and picList, and myHandler shows the count. cleanNum
 * empties the selection on every reload.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.adapter.ProductsListAdapter;
import com.telberex.ishare.adapter.ShareBuyListAdapter;
import com.telberex.ishare.adapter.ShareProductsListAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.BuyBean;
import com.telberex.ishare.db.CartGoods;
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

public class ShareSearchProductsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RefreshGridView.RefreshListViewListener
{
	/**
	 * Values of mCurrentLoadType: LOAD_MORE appends the next page to the adapter, REFRESH replaces
	 * its items.
	 */
	public static final int LOAD_MORE = 2;// 加载更多
	public static final int REFRESH = 3;// 刷新
	
	/**
	 * Set only when skip_type is 3; URL-encoded twice and used as a path segment in the tag search
	 * URLs.
	 */
	private String mTagName;//查询tag

	/*----------标签-------------*/
	private RelativeLayout relativeLayout1, relativeLayout2, relativeLayout3;
	private RelativeLayout share_relativeLayout1,share_relativeLayout2,share_relativeLayout3,share_relativeLayout4;
	private View view1, view2, view3;

	private View share_view1,share_view2,share_view3,share_view4;

	private Button mSearchHintBtn = null;
	private ImageView mEmptyDataIv = null;

	private EditText mProductSearchEt = null;// 搜索输入框
	private TextView mSearchFilterBtn = null;// 立刻搜索/筛选
	private ImageView mBackBtn = null;// 返回

	private Button mRecommendBtn = null;// 推荐
	private Button mPriceBtn = null;// 价格
	private Button mSaleBtn = null;// 销量
	/**
	 * 搜索结果显示界面 相关 mSearchLayout,mResultLayout
	 */
	private View mSearchLayout = null;// 搜索界面
	private View mResultLayout = null;// 搜索结果界面

	private ProgressBar mProductLoadProgress = null;// 加载商品进度条

	private RefreshGridView mProductsListView = null;// 商品列表
	private RefreshGridView mProductGridView_look = null;

	private ProductsListAdapter mProductsListAdapter = null;// 商品列表adapter

	/**
	 * Read by processLoadProductsData to choose between replacing and appending; every sort tab,
	 * search and filter result resets it to REFRESH.
	 */
	private int mCurrentLoadType = REFRESH; // 当前加载类型：刷新/加载更多
	/**
	 * Starts at 1; new searches, sort changes and filter results reset it to 1, onLoadMore adds 1
	 * before requesting, and loadProducts takes 1 back when a response is empty.
	 */
	private int mCurrentPage = 1;// 当前页数
	private int mPageSize = 10;// 每页条数
	private String mParam = "";// 品牌查询参数
	/**
	 * Sort tab states. The sort handlers set only one of the three active at a time; mPriceState
	 * is 0 when price is not the active sort, 1 for ascending and 2 for descending.
	 */
	private boolean mRecommendState = true;// 推荐按钮点击状态
	private boolean mSalesState = false;// 销量按钮点击状态
	private int mPriceState = 0;// 价格按钮点击状态 0,1,2默认，正序，倒序
	/**
	 * Read from the skip_type extra, -1 if missing. Value 3 selects tag search while the text box
	 * is empty; value 2 skips the initial result load and leaves a null URL when the box is empty.
	 */
	private int mSkipType = -1;// 跳转到商品列表申明。

	/**
	 * Taken from total_count in first-page responses; compared with the adapter count to decide
	 * whether pull-to-load stays enabled.
	 */
	private int mTotalCount = 0;// 一共有多少条记录
	private int mTotalPage = 0;// 一共有多少逇页

	/**
	 * Sort token placed in search URLs; the tabs set it to "hot", "few", "i_price_asc" or
	 * "i_price_desc".
	 */
	private String mCurrentOrder = "hot";

	/**
	 * Becomes true at the first prepareLoadProducts call. After that, back from the search panel
	 * returns to the results instead of closing.
	 */
	private boolean mIsFirstLoaded = false;

	/**
	 * Filter criteria returned by FilterProductActivity and sent back to it; an empty string means
	 * no limit, and searchProducts clears all of them.
	 */
	private String mCurrentBrandId = "";
	private String mMaxPrice = "";
	private String mMinPrice = "";
	private int mPricePosition = 0;
	private String mCurrentSearchText = "";
	/**
	 * Picture path the server sends with an empty result page; kept so it can be shown again on
	 * later empty refreshes.
	 */
	private String mEmptyUrl = null;
	private Animation mAnimationIn = null;
	private Animation mAnimationOut = null;
	/**
	 * Tags passed to CartHttpResponseHandler, one per personal list tab; all four end in
	 * processGetLookDate.
	 */
	private final int LOAD_LOOK_REQUEST = 1;// 浏览历史
	private final int LOAD_COLLECT_REQUEST = 2;// 我的收藏
	private final int LOAD_BUY_REQUEST = 3;// 我的购买
	private final int LOAD_CAR_REQUEST = 4;// 购物车
	List<HashMap<String, String>> datas;
	public static final int FROM_SHARE_GOODS = 4;

	/**
	 * Request codes used to tell the two startActivityForResult calls apart in onActivityResult.
	 */
	public static final int FILTER_REQUEST_CODE = 1;// 筛选商品
	public static final int Choose_REQUEST_CODE = 5;// 选品

	List<CartGoods> mCartList = new ArrayList<CartGoods>();
	CartGoods cartBean;
	CartGoods cartGoods;
	List<BuyBean> mBuyList = new ArrayList<BuyBean>();// 我的已购买
	BuyBean buyBean;
	List<BuyBean> mCollectList = new ArrayList<BuyBean>();// 自己的已收藏

	/*---------显示加入数量Text------*/

	TextView add_num_tv;
	TextView sure_add;// 确定按钮
	String goodsid;
	String pic;
	List<CartGoods> numberList = new ArrayList<CartGoods>();
	/**
	 * idList and picList are parallel: picList at index i holds the thumbnail of the product whose
	 * id is at idList index i.
	 */
	ArrayList<String> idList = new ArrayList<String>();// 商品idList
	ArrayList<String> picList = new ArrayList<String>();

	ShareBuyListAdapter shareBuyListAdapter;
	ShareProductsListAdapter shareProductsListAdapter;
	/**
	 * Mirrors idList.size() after each item click; sure_add accepts only 1 to 5.
	 */
	int tempNum;
	String tempId;
	/**
	 * The "param" value of the latest search response, inserted into next-page URLs by
	 * getMoreLoadProductsInterface.
	 */
	String tempParam;

	/* ------handler-------- */
	Handler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_search_products);
		// Must run before initViews, because initViews reads mSkipType to decide whether to load
		// search results at start.
		setExtraData(getIntent());
		initViews();
	}

	/**
	 * 获取页面额外的数据
	 * 
	 * @param intent
	 */
	public void setExtraData(Intent intent) {
		// Defaults to -1 when the caller passes no skip_type, which falls through to plain keyword
		// search.
		mSkipType = intent.getIntExtra("skip_type", -1);
		if (mSkipType == 3) {
			mTagName = intent.getStringExtra("tag_name");
			// The single-argument URLEncoder.encode uses the platform default charset; encoding
			// twice escapes the percent signs produced by the first pass.
			mTagName = URLEncoder.encode(URLEncoder.encode(mTagName));
			SystemUtil.hideInputMethod(ShareSearchProductsActivity.this);
		}
	}

	/**
	 * These lists grow across ChooseGoodsActivity results and are sent back together in
	 * onActivityResult.
	 */
	private ArrayList<String> mBpIds = new ArrayList<String>();
	private ArrayList<String> mProductPath = new ArrayList<String>();

	/**
	 * Binds views and listeners, starts the first personal list load, and then either loads search
	 * results or waits for a search, depending on mSkipType.
	 */
	public void initViews() {
		mSearchHintBtn = (Button) findViewById(R.id.search_hint_btn);
		mSearchHintBtn.setOnClickListener(this);
		mBackBtn = (ImageView) findViewById(R.id.back);
		mBackBtn.setOnClickListener(this);
		// "立刻搜索"/"筛选" 按钮
		mSearchFilterBtn = (TextView) findViewById(R.id.search_filter_btn);
		mSearchFilterBtn.setOnClickListener(this);

		mProductSearchEt = (EditText) findViewById(R.id.product_serch);
		mProductSearchEt.setOnClickListener(this);
		// 搜索界面
		mSearchLayout = findViewById(R.id.search_layout);
		// 搜索结果界面
		mResultLayout = findViewById(R.id.result_layout);

		mEmptyDataIv = (ImageView) findViewById(R.id.empty_data);

		mRecommendBtn = (Button) findViewById(R.id.recommend_sorts_btn);
		mRecommendBtn.setOnClickListener(this);
		// Matches the initial state mRecommendState true and mCurrentOrder "hot".
		mRecommendBtn.setSelected(true);
		mPriceBtn = (Button) findViewById(R.id.price_sorts_btn);
		mPriceBtn.setOnClickListener(this);
		mSaleBtn = (Button) findViewById(R.id.sales_sorts_btn);
		mSaleBtn.setOnClickListener(this);
		// 商品列表加载progressBar
		mProductLoadProgress = (ProgressBar) findViewById(R.id.center_progress);

		// 动画
		mAnimationIn = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		mAnimationOut = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
		// 标签
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout1.setOnClickListener(this);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout2.setOnClickListener(this);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		relativeLayout3.setOnClickListener(this);
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);
		share_relativeLayout1 = (RelativeLayout) findViewById(R.id.share_relativeLayout1);
		share_relativeLayout1.setOnClickListener(this);
		share_relativeLayout2 = (RelativeLayout) findViewById(R.id.share_relativeLayout2);
		share_relativeLayout2.setOnClickListener(this);
		share_relativeLayout3 = (RelativeLayout) findViewById(R.id.share_relativeLayout3);
		share_relativeLayout3.setOnClickListener(this);
		share_relativeLayout4 = (RelativeLayout) findViewById(R.id.share_relativeLayout4);
		share_relativeLayout4.setOnClickListener(this);
		share_view1 = findViewById(R.id.share_view1);
		share_view2 = findViewById(R.id.share_view2);
		share_view3 = findViewById(R.id.share_view3);
		share_view4 = findViewById(R.id.share_view4);
		add_num_tv = (TextView) findViewById(R.id.add_num_tv);
		sure_add = (TextView) findViewById(R.id.sure_add);
		sure_add.setOnClickListener(this);

		shareProductsListAdapter = new ShareProductsListAdapter(this);
		// 商品列表相关
		mProductsListView = (RefreshGridView) findViewById(R.id.result_product_list);
		mProductsListAdapter = new ProductsListAdapter(this);
		mProductsListView.setAdapter(mProductsListAdapter);
		mProductsListView.setRefreshListViewListener(this);
		mProductsListView.setOnItemClickListener(this);
		mProductsListView.setPullLoadEnable(true);

		// Hooks the keyboard Enter key to searchProducts.
		revampSoftKeyboardButton();
		// 默认加载已浏览商品
		mProductGridView_look = (RefreshGridView) findViewById(R.id.search_product_list);
		mProductGridView_look.setOnItemClickListener(this);
		mProductLoadProgress.setVisibility(View.VISIBLE);
		// The initial viewed list asks for page 1 with 200 items; tapping the same tab later asks
		// for mPageSize items.
		String url = StringUtil.getUrlPath("json_brand2/get_use_product_list/view",
				String.valueOf(mCurrentPage), String.valueOf(200),
				User.getInstance().getPhoneImse());
		Log.i("www","已浏览url:"+url);
		IShareClient
				.get(url, new CartHttpResponseHandler(LOAD_LOOK_REQUEST));
		mProductsListView.removeHeaderView();

		// Must come before prepareLoadProducts and any item click, since cleanNum and onItemClick
		// post to myHandler, which initEvent creates.
		initEvent();
		// With skip type 2 the button shows the search label and nothing is requested until the
		// user searches.
		if (mSkipType == 2) {
			mSearchFilterBtn.setText(getString(R.string.search_text));
		} else {
			prepareLoadProducts();
		}
	}

	/**
	 * Clears the selection, builds the POST form from the current criteria, switches to the result
	 * panel, and requests page 1 (or the current page) of search results.
	 */
	public void prepareLoadProducts() {
		cleanNum();
		Map<String, String> map = new HashMap<String, String>();
		map.put("item[key]", mCurrentSearchText);
		map.put("item[brand_id]", mCurrentBrandId);
		// An empty minimum is sent as "0", while an empty maximum is sent as the empty string.
		map.put("item[min_price]", mMinPrice.equals("") ? "0" : mMinPrice);
		map.put("item[max_price]", mMaxPrice);

		String url = "";
		if ("".equals(mMinPrice) && "".equals(mMaxPrice)) {
			url = getProductsInterface();
		} else {
			url = getProductsInterface();
		}
		if (mProductLoadProgress.getVisibility() == View.INVISIBLE) {
			mProductLoadProgress.setVisibility(View.VISIBLE);
		}
		mSearchLayout.setVisibility(View.GONE);
		mResultLayout.setVisibility(View.VISIBLE);
		// The button label doubles as mode state: onClick and onItemClick read it to decide which
		// adapter and action apply.
		mSearchFilterBtn.setText(getString(R.string.filter_text));
		mIsFirstLoaded = true;

		// Passing the form map marks this as a first-page response, so loadProducts updates
		// totals; next-page requests pass null.
		IShareClient.post(url, new RequestParams(map),
				new SearchProductsResponseHandler(map));
		Log.i("www", "~~~~~~~~~~~~~~~~~~~~" + url);
	}

	/**
	 * Turns a search response into list items and updates the adapter, the empty-data image and
	 * pull-to-load.
	 */
	public void processLoadProductsData(String resultProducts,
			Map<String, String> map) {
		List<HashMap<String, String>> productLists = loadProducts(
				resultProducts, map);
		mSearchHintBtn.getVisibility();
		// A refresh replaces the items and shows the empty image if the page had none; load-more
		// only appends.
		if (mCurrentLoadType == REFRESH) {
			mProductLoadProgress.setVisibility(View.INVISIBLE);
			mProductsListAdapter.addRefreshItem(productLists);
			if (productLists.isEmpty()) {
				// 没有数据的时候显示空图片
				mEmptyDataIv.setVisibility(View.VISIBLE);
				if (mEmptyUrl != null) {
					// 使用默认的loader加载图片
					ImageLoader.getInstance().displayImage(
							StringUtil.getPictureUrlPath(mEmptyUrl),
							mEmptyDataIv);
				}
			} else {
				mEmptyDataIv.setVisibility(View.INVISIBLE);
			}
		} else {
			mProductsListAdapter.addLoadMore(productLists);
		}
		mProductsListAdapter.notifyDataSetChanged();
		// Pull-to-load stays on while the adapter holds some but not all of the items. For
		// example, with total 23 and page size 10, counts 10 and 20 keep it on, 23 turns it off,
		// and an empty first page also turns it off.
		if (mProductsListAdapter.getCount() != mTotalCount
				&& mProductsListAdapter.getCount() != 0) {
			mProductsListView.setPullLoadEnable(true);
		} else {
			mProductsListView.setPullLoadEnable(false);
		}
	}

	/**
	 * Parses a response into item maps. An empty or null body returns an empty list and undoes the
	 * page step of a failed load-more.
	 */
	public List<HashMap<String, String>> loadProducts(String resultProducts,
			Map<String, String> map) {
		List<HashMap<String, String>> productlist = new ArrayList<HashMap<String, String>>();
		if (resultProducts != null && !resultProducts.equals("")) {
			HashMap<String, String> map2 = SaxJson
					.getMap4JsonObject(resultProducts);
			// Totals are read only for first-page responses (map non-null). Integer.parseInt
			// throws NumberFormatException if total_count or page_count is absent or not numeric.
			if (map != null) {
				mParam = map2.get("param") == null ? "" : map2.get("param");
				mTotalCount = Integer.parseInt(map2.get("total_count"));// 总记录数
				mTotalPage = Integer.parseInt(map2.get("page_count"));// 总页数
			}
			productlist = SaxJson.getListMap4JsonArray(resultProducts, "data");
			if (productlist.isEmpty()) {
				// 没有商品时记录空数据图片地址
				mEmptyUrl = map2.get("pic");
			}
		} else {
			// Rolls the page back, but not below 1. For example, if the request for page 3 returns
			// nothing, mCurrentPage returns to 2, so the next load-more asks for page 3 again.
			mCurrentPage = mCurrentPage > 1 ? --mCurrentPage : 1;
		}

		return productlist;
	}

	/**
	 * 获取下一页数据跳转。。。
	 */
	public void getNextPageData() {

		// Uses mCurrentPage already incremented by onLoadMore and sends no form map, so only the
		// URL carries the criteria.
		String url = getMoreLoadProductsInterface();
		IShareClient.get(url, new SearchProductsResponseHandler(null));
	}

	/**
	 * 获取商品列表的接口地址
	 */
	public String getProductsInterface() {
		// Picks the first-page URL. Tag search applies when skip type is 3 and the box is empty;
		// keyword search applies otherwise, except with skip type 2 and an empty box, which yields
		// null. The "//" before the order leaves empty the slot that next-page URLs fill with
		// tempParam.
		String url = null;
		if (mSkipType == 3
				&& mProductSearchEt.getText().toString().equals("")) {
			url = StringUtil.getUrlPath("json_brand/get_product_by_tag",
					mTagName, String.valueOf(mCurrentPage),
					String.valueOf(mPageSize), "//" + mCurrentOrder, User
							.getInstance().getPhoneImse());
		}

		else if (!"".equals(mProductSearchEt.getText().toString())
				|| mSkipType != 2) {
			url = StringUtil.getUrlPath("json_brand/search_product",
					String.valueOf(mCurrentPage), String.valueOf(mPageSize),
					"//" + mCurrentOrder);
		}
		return url;
	}

	/**
	 * Same branch choice as getProductsInterface, but the order segment becomes "/" + tempParam +
	 * "/" + order. For example, with param "x" and order "hot" it is "/x/hot" instead of "//hot".
	 */
	public String getMoreLoadProductsInterface() {
		String url = null;
		if (mSkipType == 3
				&& mProductSearchEt.getText().toString().equals("")) {
			url = StringUtil.getUrlPath("json_brand/get_product_by_tag",
					mTagName, String.valueOf(mCurrentPage),
					String.valueOf(mPageSize), "/" + tempParam + "/"
							+ mCurrentOrder, User.getInstance().getPhoneImse());
		} else if (!"".equals(mProductSearchEt.getText().toString())
				|| mSkipType != 2) {
			url = StringUtil.getUrlPath("json_brand/search_product",
					String.valueOf(mCurrentPage), String.valueOf(mPageSize),
					"/" + tempParam + "/" + mCurrentOrder);
		}
		return url;
	}

	/**
	 * 按价格区间搜索的接口地址
	 */
	public String getPriceInterface() {
		// In the tag branch the search text is always empty, and the URL carries the tag and the
		// price bounds; otherwise it builds the same URL as getProductsInterface.
		String url = null;
		String SearchText = mProductSearchEt.getText().toString();
		if (mSkipType == 3 && "".equals(SearchText)) {
			url = StringUtil.getUrlPath(
					"json_brand/search_product_debug", SearchText,
					mTagName, mMinPrice, mMaxPrice);
		} else if (!"".equals(mProductSearchEt.getText().toString())
				|| mSkipType != 2) {
			url = StringUtil.getUrlPath("json_brand/search_product",
					String.valueOf(mCurrentPage), String.valueOf(mPageSize),
					"//" + mCurrentOrder);
		}
		return url;
	}

	/**
	 * Starts a new keyword search from page 1 and drops any brand and price filter. A blank
	 * trimmed text only shows a toast and sends no request.
	 */
	public void searchProducts() {
		mCurrentLoadType = REFRESH;
		// Off while the new first page loads; processLoadProductsData turns it back on if more
		// items remain.
		mProductsListView.setPullLoadEnable(false);
		mCurrentPage = 1;// 每次搜索的时候当前页页数都是为1
		mCurrentSearchText = mProductSearchEt.getText().toString().trim();
		mMaxPrice = "";
		mMinPrice = "";
		mCurrentBrandId = "";

		if (mCurrentSearchText.equals("")) {
			ShowUtil.shortShow(getString(R.string.empty_content));// 搜索内容不能为空
		} else {
			SystemUtil.hideInputMethod(mProductSearchEt);
			prepareLoadProducts();
		}
	}

	public void searchProductsByRec() {
		mCurrentLoadType = REFRESH;
		// Tapping the tab that is already active does nothing, so no duplicate request is sent.
		if (!mRecommendState) {
			mRecommendBtn.setSelected(true);
			mPriceBtn.setSelected(false);
			mSaleBtn.setSelected(false);
			mCurrentOrder = "hot";
			mSalesState = false;
			mPriceState = 0;
			mRecommendState = true;
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.INVISIBLE);
			mCurrentPage = 1;
			prepareLoadProducts();
		}

	}

	public void searchProductsByPrice() {
		mCurrentLoadType = REFRESH;
		// Cycles the price order: state 0 goes to 1 (ascending), 1 goes to 2 (descending), and 2
		// goes back to 1. Only the first tap from another tab clears the other buttons.
		if (mPriceState == 0) {
			mPriceBtn.setBackgroundResource(R.drawable.sorts_up_selector);
			mRecommendBtn.setSelected(false);
			mSaleBtn.setSelected(false);
			mPriceState = 1;
			mCurrentOrder = "i_price_asc";
		} else if (mPriceState == 1) {
			mPriceBtn.setBackgroundResource(R.drawable.sorts_down_selector);
			mCurrentOrder = "i_price_desc";
			mPriceState = 2;
		} else {
			mPriceBtn.setBackgroundResource(R.drawable.sorts_up_selector);
			mPriceState = 1;
			mCurrentOrder = "i_price_asc";
		}

		// After the branches above the state is 1 or 2, so every tap reloads page 1.
		if (mPriceState != 0) {
			mCurrentPage = 1;
			prepareLoadProducts();
		}

		mPriceBtn.setSelected(true);
		mRecommendState = mSalesState = false;
		view1.setVisibility(View.INVISIBLE);
		view2.setVisibility(View.VISIBLE);
		view3.setVisibility(View.INVISIBLE);
	}

	public void searchProductsBySales() {
		mCurrentLoadType = REFRESH;
		// Like the recommend tab, it reloads only when the tab was not already active, and it
		// resets the price cycle to 0.
		if (!mSalesState) {
			mRecommendBtn.setSelected(false);
			mPriceBtn.setSelected(false);
			mSaleBtn.setSelected(true);
			mCurrentOrder = "few";
			mRecommendState = false;
			mPriceState = 0;
			mSalesState = true;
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
		if (id == R.id.back) {

			idList.clear();
			SystemUtil.hideInputMethod(mProductSearchEt);
			// Once results exist, back from the search panel only returns to them; otherwise the
			// activity closes.
			if (mSearchLayout.getVisibility() == View.VISIBLE && mIsFirstLoaded) {
				backUpLevel();
			} else {
				finish();
			}

		} else if (id == R.id.search_filter_btn) {
			// The current label decides the action: with the filter label it opens
			// FilterProductActivity seeded with the current criteria, otherwise it runs a keyword
			// search.
			if (((TextView) v).getText().equals(
					getString(R.string.filter_text))) {
				Intent intent = new Intent(this, FilterProductActivity.class);
				intent.putExtra("key_word", mCurrentSearchText);
				intent.putExtra("price_position", mPricePosition);
				intent.putExtra("bd_id", mCurrentBrandId);
				startActivityForResult(intent, FILTER_REQUEST_CODE);
			} else {
				searchProducts();
			}
		} else if (id == R.id.relativeLayout1) {
			searchProductsByRec();
			// 标签的点击事件
		} else if (id == R.id.relativeLayout2) {
			searchProductsByPrice();
		} else if (id == R.id.relativeLayout3) {
			searchProductsBySales();
		}

		// 搜索layout
		else if (id == R.id.product_serch) {
			// Switches to the search panel without clearing results, so backUpLevel can show them
			// again unchanged.
			mSearchFilterBtn.setText(getString(R.string.search_text));
			mSearchLayout.setVisibility(View.VISIBLE);
			mResultLayout.setVisibility(View.GONE);
		} else if (id == R.id.search_hint_btn) {

			// ChooseGoodsActivity's selection comes back through onActivityResult under
			// Choose_REQUEST_CODE.
			Intent intent = new Intent();
			intent.putExtra("type", 3);
			intent.setClass(ShareSearchProductsActivity.this,
					ChooseGoodsActivity.class);
			startActivityForResult(intent, Choose_REQUEST_CODE);

		}

		else if (id == R.id.sure_add) {// 确认添加选中的商品
			// The label is compared with spaces removed; both modes apply the same 1 to 5 rule.
			// For example, tempNum 6 shows a toast and returns nothing.
			if ("搜索".equals(mSearchFilterBtn.getText().toString().replace(" ",
					""))) {
				if (tempNum <= 0) {

					ShowUtil.shortShow("请至少选择一个商品");

				} else if (tempNum > 5) {
					ShowUtil.shortShow("最多只能添加5个商品");
				}

				else {
					addGoods();
				}
			} else if ("筛选".equals(mSearchFilterBtn.getText().toString()
					.replace(" ", ""))) {
				if (tempNum <= 0) {

					ShowUtil.shortShow("请至少选择一个商品");

				} else if (tempNum > 5) {
					ShowUtil.shortShow("最多只能添加5个商品");
				}

				else {
					addGoods();
				}
			}
		} else if (id == R.id.share_relativeLayout1) {
			// Each personal tab highlights its own indicator, clears the selection, shows the
			// spinner and fetches page 1 of its list. The viewed list uses mPageSize and the phone
			// identifier; the other three use 100 items.
			share_view1.setVisibility(View.VISIBLE);
			share_view2.setVisibility(View.INVISIBLE);
			share_view3.setVisibility(View.INVISIBLE);
			share_view4.setVisibility(View.INVISIBLE);
			cleanNum();
			mProductLoadProgress.setVisibility(View.VISIBLE);
			String url = StringUtil.getUrlPath("json_brand2/get_use_product_list/view",
					"1", String.valueOf(mPageSize),
					 User.getInstance().getPhoneImse());
			Log.i("www","已浏览url:"+url);
			IShareClient
					.get(url, new CartHttpResponseHandler(LOAD_LOOK_REQUEST));

		} else if (id == R.id.share_relativeLayout2) {
			share_view2.setVisibility(View.VISIBLE);
			share_view1.setVisibility(View.INVISIBLE);
			share_view3.setVisibility(View.INVISIBLE);
			share_view4.setVisibility(View.INVISIBLE);
			cleanNum();
			mProductLoadProgress.setVisibility(View.VISIBLE);
			String url = StringUtil.getUrlPath("json_brand2/get_use_product_list/like",
					"1", "100");
			Log.i("www","已收藏url:"+url);
			IShareClient
					.get(url, new CartHttpResponseHandler(LOAD_COLLECT_REQUEST));
		} else if (id == R.id.share_relativeLayout3) {
			share_view3.setVisibility(View.VISIBLE);
			share_view2.setVisibility(View.INVISIBLE);
			share_view1.setVisibility(View.INVISIBLE);
			share_view4.setVisibility(View.INVISIBLE);
			cleanNum();
			mProductLoadProgress.setVisibility(View.VISIBLE);
			String url = StringUtil.getUrlPath("json_brand2/get_use_product_list/order",
					"1", "100");
			Log.i("www","已购买url:"+url);
			IShareClient
					.get(url, new CartHttpResponseHandler(LOAD_BUY_REQUEST));

		} else if (id == R.id.share_relativeLayout4) {
			share_view4.setVisibility(View.VISIBLE);
			share_view2.setVisibility(View.INVISIBLE);
			share_view3.setVisibility(View.INVISIBLE);
			share_view1.setVisibility(View.INVISIBLE);
			cleanNum();
			mProductLoadProgress.setVisibility(View.VISIBLE);
			String url = StringUtil.getUrlPath("json_brand2/get_use_product_list/cart",
					"1", "100");
			IShareClient
					.get(url, new CartHttpResponseHandler(LOAD_CAR_REQUEST));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == FILTER_REQUEST_CODE) {
			// Applies the filter result and reloads page 1 as a refresh.
			mMaxPrice = data.getStringExtra("max_price");
			mMinPrice = data.getStringExtra("min_price");
			mCurrentBrandId = data.getStringExtra("bd_id");
			mPricePosition = data.getIntExtra("price_position", 0);
			mCurrentPage = 1;
			mCurrentLoadType = REFRESH;
			prepareLoadProducts();

		} else if (resultCode == RESULT_OK && requestCode == Choose_REQUEST_CODE) {
			// 在这里获取选择商品界面传输的数据 需要添加的时候放入到shareProductActivity里面
			int count = data.getStringArrayListExtra("bp_id").size();
			ArrayList<String> tempIdList = data
					.getStringArrayListExtra("bp_id");
			ArrayList<String> tempPicList = data
					.getStringArrayListExtra("thumb");
			Log.i("www", "tempIdList:" + tempIdList.size());
			Intent intent = new Intent();
			intent.putExtra("SSP", "cg");

			if (tempIdList == null || tempIdList.size() == 0) {
			} else {

				// Appends to mBpIds and mProductPath, which keep items from earlier results. The
				// extras are set to those same lists, so the returned intent holds every collected
				// item.
				for (int i = 0; i < count; i++) {
					mBpIds.add(tempIdList.get(i));
					mProductPath.add(tempPicList.get(i));
					intent.putStringArrayListExtra("mBpIds", mBpIds);
					intent.putStringArrayListExtra("mProductPath", mProductPath);
				}
				// -1 equals RESULT_OK. The "SSP" extra is "cg" here and "ssp" in addGoods, so the
				// caller can tell which path produced the selection.
				setResult(-1, intent);
				finish();
			}
		}

	}

	// 部分变换数据(展示性异步请求)
	public void processGetLookDate(String json) {
		Log.i("www", "content:" + json);
		// The empty-string test comes first, so a null body from a failed request also takes this
		// branch.
		if ("".equals(json) || json == null) {
			ShowUtil.shortShow("暂无数据...");
			mProductLoadProgress.setVisibility(View.INVISIBLE);
		} else {
			// Even an empty list is applied, so the previous tab's items are cleared. The adapter
			// is re-attached after every response.
			datas = SaxJson.getListMap4JsonArray(json, "data");
			Log.i("www", "datas:" + datas);
			if (datas.isEmpty() || datas == null) {
				ShowUtil.shortShow("暂无数据...");
				shareProductsListAdapter.addRefreshItem(datas);
				mProductGridView_look.setAdapter(shareProductsListAdapter);
			} else {
				shareProductsListAdapter.addRefreshItem(datas);
				mProductGridView_look.setAdapter(shareProductsListAdapter);
			}

			mProductLoadProgress.setVisibility(View.INVISIBLE);
		}

	}

	// ------ListItem点击方法---------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, String> datasPosition = null;
		// The label decides which adapter the position belongs to. The item's "isselect" value
		// toggles between "1" and "2", and any other value becomes "1".
		if ("搜索".equals(mSearchFilterBtn.getText().toString().replace(" ", ""))) {
			datasPosition = (HashMap<String, String>) shareProductsListAdapter
					.getItem(position);
			String tags = datasPosition.get("isselect");
			if ("1".equals(tags)) {
				datasPosition.put("isselect", "2");
			} else {
				datasPosition.put("isselect", "1");
			}
			shareProductsListAdapter.refreshItem(datasPosition, position);
			shareProductsListAdapter.notifyDataSetChanged();
		}

		else if ("筛选".equals(mSearchFilterBtn.getText().toString()
				.replace(" ", ""))) {
			datasPosition = (HashMap<String, String>) mProductsListAdapter
					.getItem(position);
			String tags = datasPosition.get("isselect");
			if ("1".equals(tags)) {
				datasPosition.put("isselect", "2");
			} else {
				datasPosition.put("isselect", "1");
			}
			mProductsListAdapter.refreshItem(datasPosition, position);
			mProductsListAdapter.notifyDataSetChanged();

		}

		// The product id and thumbnail come from the clicked item's "bp_id" and "thumb" entries.
		goodsid = datasPosition.get("bp_id");
		pic = datasPosition.get("thumb");

		// Toggles the id in the selection. Its thumbnail is removed by the id's index before the
		// id itself, which keeps picList aligned with idList.
		if (!idList.contains(goodsid)) {

			idList.add(goodsid);
			picList.add(pic);
			Log.i("www", idList.toString());
		}

		else {
			picList.remove(idList.indexOf(goodsid));
			idList.remove(goodsid);
		}
		Log.i("www", "当前有" + "对象：" + idList.size() + "个");
		tempNum = idList.size();
		// The count label is updated through myHandler rather than set directly.
		myHandler.sendEmptyMessage(1);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTapped = false;
		// Follows the same rule as the on-screen back button; repeated key events from a held key
		// are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 // 防止重复响应back键盘事件
				&& mSearchLayout.getVisibility() == View.VISIBLE
				&& mIsFirstLoaded) {
			backUpLevel();
			isTapped = true;
		} else {
			isTapped = super.onKeyDown(keyCode, event);
		}
		return isTapped;
	}

	/**
	 * Returns to the last results without reloading them.
	 */
	public void backUpLevel() {
		mSearchLayout.setVisibility(View.GONE);
		mResultLayout.setVisibility(View.VISIBLE);
		mSearchFilterBtn.setText(R.string.filter_text);
	}

	/**
	 * Left empty, so a pull-to-refresh gesture sends no request.
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * The page is advanced before the request; loadProducts rolls it back if the response is
	 * empty.
	 */
	@Override
	public void onLoadMore() {
		mProductLoadProgress.setVisibility(View.VISIBLE);
		mCurrentLoadType = LOAD_MORE;
		++mCurrentPage;// 当前页数+1
		getNextPageData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics library can track the visible time of this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 
	 * 
	 * 异步搜索商品信息
	 * 
	 */
	class SearchProductsResponseHandler extends AsyncHttpResponseHandler {
		/**
		 * Non-null only for first-page requests; loadProducts checks it to decide whether to read
		 * totals.
		 */
		private Map<String, String> map;
		private String content;

		public SearchProductsResponseHandler(Map<String, String> map) {
			this.map = map;
			this.content = "";
		}

		/**
		 * onFinish runs after both success and failure. On failure content stays "", so the list
		 * receives no items and a load-more page is rolled back.
		 */
		@Override
		public void onFinish() {
			mProductLoadProgress.setVisibility(View.INVISIBLE);
			processLoadProductsData(content, map);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// Decoded with the platform default charset.
			content = new String(responseBody);
			if (!"".equals(content) && content != null) {
				HashMap<String, String> map2 = SaxJson
						.getMap4JsonObject(content);
				// The "param" key must be present in every non-empty response; its value is used
				// for the next-page URL.
				tempParam = map2.get("param").toString();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {

		}
	}

	/**
	 * Enter on key-up hides the keyboard and searches and consumes the event; every other key
	 * event returns false and passes through.
	 */
	private void revampSoftKeyboardButton() {
		mProductSearchEt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isChanged = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					colseKey();
					searchProducts();
					isChanged = true;
				} else {
					isChanged = false;
				}

				return isChanged;
			}
		});
	}

	private void colseKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// 隐藏软件盘
		imm.hideSoftInputFromWindow(
				ShareSearchProductsActivity.this.mProductSearchEt
						.getWindowToken(), 0);
	}

	// ------handle处理机制-----
	public void initEvent() {
		// Created on the main thread from onCreate, so the label update runs on the UI thread.
		// Only what == 1 is handled, and it shows idList.size().
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					add_num_tv.setText(String.valueOf(idList.size()));
				}
			}

		};
	}

	/**
	 * content stays null unless onSuccess runs, so a failed request reaches processGetLookDate as
	 * null, which shows the no-data toast.
	 */
	class CartHttpResponseHandler extends AsyncHttpResponseHandler {
		String content = null;
		int type;

		public CartHttpResponseHandler(int type) {
			this.type = type;
			this.content = null;
		}

		@Override
		public void onFinish() {
			// All four list types are shown the same way by processGetLookDate.
			if (type == LOAD_CAR_REQUEST) {
				processGetLookDate(content);
			} else if (type == LOAD_COLLECT_REQUEST) {
				processGetLookDate(content);
			} else if (type == LOAD_BUY_REQUEST) {
				processGetLookDate(content);
			} else if (type == LOAD_LOOK_REQUEST) {
				processGetLookDate(content);
			}
			ShowUtil.progressDismiss();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			content = new String(responseBody);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {

		}
	}

	/**
	 * Empties the selection and resets the count label. Reloads call it because the item positions
	 * no longer match the old selection, and it needs myHandler to exist already.
	 */
	public void cleanNum() {
		idList.clear();
		picList.clear();
		tempNum = 0;
		myHandler.sendEmptyMessage(1);
	}

	public void addGoods() {
		// Does nothing while a load is in progress (spinner visible). Otherwise it returns the
		// selected ids and thumbnails with "SSP" set to "ssp" and closes; -1 equals RESULT_OK.
		if (mProductLoadProgress.getVisibility() != View.VISIBLE) {
			Intent intent = new Intent();
			intent.putExtra("SSP", "ssp");
			for (int i = 0; i < idList.size(); i++) {
				Log.i("www", "放入的id:" + idList.get(i));
				intent.putStringArrayListExtra("bp_id", idList);
				intent.putStringArrayListExtra("thumb", picList);
			}
			setResult(-1, intent);
			finish();
		}

	}
}
