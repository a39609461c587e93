/*
 * Shows the goods of one order and the courier tracking for the selected item. onCreate reads the
 * order id from the intent and builds the views, then prepareLoadData requests a JSON document for
 * that id. The success callback parses the "bp_ss" array into goods maps. An empty array is
 * treated as expired goods and shows the server's "msg" as a toast; otherwise loadExpressInfo
 * fills the waybill, icon and tracking fields, and refreshUI then binds them. These fields are
 * shared state between the callback, loadExpressInfo and refreshUI, so loadExpressInfo must run
 * before refreshUI reads them.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.adapter.ExpressInfoAdapter;
import com.telberex.ishare.adapter.LogisticsDetailaAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.BitmapUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 商品物流详情界面
 * 
 */
public class LogisticsDetailActivity extends Activity implements ListView.OnItemClickListener, View.OnClickListener {

	private List<HashMap<String, String>> mLogisticsDetailList	= null;			// 物流详情单中的商品信息列表
	private LogisticsDetailaAdapter mAdapter					= null;			// 商品物流详情的适配器
	private ExpressInfoAdapter mExpressInfoAdapter				= null;			// 快递信息的适配器
	private List<HashMap<String, String>> mExpressInfoList		= null;			// 快递信息列表
	private Button mBackBtn										= null;			// 返回按钮
	private GridView mGridView									= null;			// 物流订单中商品列表
	private TextView mNoExpressTv								= null;			// 不存在快递信息时提示
	private ListView mExpressList								= null;			// 快递物流详情列表
	private ImageView mExpressIconIv							= null;			// 快递图标视图
	private TextView mExpressNumTv								= null;			// 快递单号文本视图
	private ProgressBar mLoadingProgress						= null;			// 加载数据时进度条
	private LinearLayout mExpressBrandLayout					= null;			// 快递品牌部分视图
	private ViewGroup mLogisticsLayout							= null;			// 物流订单布局
	private String mNoExpress									= null;			// 不存在快递信息时的提示
	private String mGoodsExpired								= null;			// 已过期的商品提示
	private String mExpressNum									= null;			// 快递单号
	private String mExpressIconUrl								= null;			// 快递图标地址
	private String mLoadingExpressInfo							= null;			// 加载快递信息时提示信息
	private boolean isExpired									= false;		// 是否存在过期的商品
	private boolean hasExpressInfo								= true;			// 是否存在快递信息
	/**
	 * -1 means no order; it is the default when the intent lacks "ishare_order_id", and
	 * prepareLoadData sends no request while it holds this value.
	 */
	private int mOrderId										= -1;			// 订单ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics_detail);
		mOrderId = getIntent().getIntExtra("ishare_order_id", -1);
		initViews();
		prepareLoadData();
	}

	/**
	 * 初始化界面视图
	 */
	public void initViews() {
		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);
		mLogisticsLayout = (ViewGroup) findViewById(R.id.logistics_layout);
		mGridView = (GridView) findViewById(R.id.logistics_goods_list);
		mGridView.setOnItemClickListener(this);
		mNoExpressTv = (TextView) findViewById(R.id.no_express_info);
		mExpressList = (ListView) findViewById(R.id.logistics_detail_list);
		mExpressBrandLayout = (LinearLayout) findViewById(R.id.express_brand_info);
		mExpressIconIv = (ImageView) findViewById(R.id.express_icon);
		mExpressNumTv = (TextView) findViewById(R.id.express_num);
		mLoadingProgress = (ProgressBar) findViewById(R.id.center_progress);
	}

	/**
	 * 准备加载数据
	 */
	public void prepareLoadData() {
		if (mOrderId != -1) {
			mLoadingProgress.setVisibility(View.VISIBLE);
			// The order id is passed to StringUtil.getUrlPath as an extra path argument, so each
			// goods item tapped later gets its own URL.
			String url = StringUtil.getUrlPath("json_brand/express_detail_new", String.valueOf(mOrderId));
			loadLogisticsInfo(url);
		}
	}

	/**
	 * 加载物流信息
	 * 
	 */
	public void loadLogisticsInfo(String url) {
		// Tracking rows from the previous order are emptied before the new request is sent.
		if (mExpressInfoList != null) {
			mExpressInfoList.clear();
		}
		IShareClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				// onFinish runs after either success or failure, so the progress bar shown by
				// prepareLoadData is hidden in both cases.
				mLoadingProgress.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				// A null result leaves the screen unchanged; an empty list is the expired case
				// handled below.
				mLogisticsDetailList = SaxJson.getListMap4JsonArray(content, "bp_ss");
				if (mLogisticsDetailList != null) {
					// 判断是否存在过期的商品
					if (mLogisticsDetailList.isEmpty()) {
						mGoodsExpired = SaxJson.getMap4JsonObject(content).get("msg");
						isExpired = true;
						refreshUI();
					} else {
						isExpired = false;
						loadExpressInfo(content);
						refreshUI();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(LogisticsDetailActivity.this, "物流信息加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 加载快递信息
	 * 
	 * @param json
	 */
	public void loadExpressInfo(String json) {
		HashMap<String, String> map = SaxJson.getMap4JsonObject(json);
		// An empty "waybill_id" means no courier yet; the first string of the "contents" array is
		// then kept as the hint text.
		if (map.get("waybill_id").equals("")) {
			mNoExpress = SaxJson.getArrayString4Json(map.get("contents"))[0];
			hasExpressInfo = false;
		} else {
			hasExpressInfo = true;
			mExpressIconUrl = StringUtil.getPictureUrlPath(map.get("express_pic"));
			mExpressNum = map.get("waybill_id");
			String loadingText = SaxJson.getArrayString4Json(map.get("contents"))[0];
			// Reset so a loading hint from an earlier order does not carry over into this one.
			mLoadingExpressInfo = null;
			// When the first contents string equals the loading_logistics_detail_text resource,
			// tracking is still pending and only that text is shown; otherwise the whole
			// "contents" array is parsed into tracking rows.
			if (loadingText != null && loadingText.equals(getString(R.string.loading_logistics_detail_text))) {
				mLoadingExpressInfo = loadingText;
			} else {
				mExpressInfoList = SaxJson.getListMap4JsonArray(map.get("contents"), null);
			}
		}
	}

	/**
	 * 重新刷新界面
	 */
	public void refreshUI() {
		if (isExpired) {
			mLogisticsLayout.setVisibility(View.INVISIBLE);
			Toast.makeText(this, mGoodsExpired, Toast.LENGTH_SHORT).show();
		} else {
			mLogisticsLayout.setVisibility(View.VISIBLE);
			mNoExpressTv.setVisibility(View.VISIBLE);
			// 设置物流订单的宽度自适应
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
					mLogisticsDetailList.size() * BitmapUtil.dip2px(this, 80), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// The params built above make the grid 80dp wide per goods item (3 items give 240dp,
			// turned into pixels by dip2px), and one column per item keeps all goods in a single
			// row.
			mGridView.setLayoutParams(params);
			mGridView.setNumColumns(mLogisticsDetailList.size());
			mAdapter = new LogisticsDetailaAdapter(this, mLogisticsDetailList);
			mGridView.setAdapter(mAdapter);
			if (!hasExpressInfo) {
				mExpressBrandLayout.setVisibility(View.INVISIBLE);
				mNoExpressTv.setText(mNoExpress);
			} else {
				mExpressBrandLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(mExpressIconUrl, mExpressIconIv);
				mExpressNumTv.setText(mExpressNum);
				// A pending-tracking text keeps the hint visible with that text; without it the
				// hint is hidden and the parsed rows are bound to the list.
				if (mLoadingExpressInfo != null) {
					mNoExpressTv.setText(mLoadingExpressInfo);
				} else {
					mNoExpressTv.setVisibility(View.INVISIBLE);
					mExpressInfoAdapter = new ExpressInfoAdapter(this, mExpressInfoList);
					mExpressList.setAdapter(mExpressInfoAdapter);
				}
			}

		}
	}

	/**
	 * 响应GridView的Item的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A missing "bpo_id" marks a goods order that has not been processed yet.
		String bpoId = mLogisticsDetailList.get(position).get("bpo_id");
		// The old rows are cleared and the adapter notified so the previous tracking disappears
		// before the new one loads.
		if (mExpressInfoList != null) {
			mExpressInfoList.clear();
			mExpressInfoAdapter.notifyDataSetChanged();
		}
		// 若该商品订单尚未处理
		if (bpoId == null) {
			mExpressBrandLayout.setVisibility(View.INVISIBLE);
			mNoExpressTv.setVisibility(View.VISIBLE);
			mNoExpressTv.setText("该商品订单尚未处理，请耐心等待");
		} else {
			// The tapped item's id replaces the order id, and the same load path runs again; a
			// non-numeric id makes parseInt throw NumberFormatException.
			mOrderId = Integer.parseInt(bpoId);
			prepareLoadData();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any click here closes the screen.
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
