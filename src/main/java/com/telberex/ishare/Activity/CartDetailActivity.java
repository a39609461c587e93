/*
 * Shows the logged-in user's server cart grouped by brand and handles every edit over HTTP. All
 * requests go through request(), which shows the spinner and picks GET or POST.
 * CartHttpResponseHandler.onFinish routes each response by its request type. At start, locally
 * stored goods are merged first, then the cart loads, then it reloads with real-time prices, each
 * rebuilt by processCart. Quantity or pay-mode changes and deletes reload the cart when they
 * succeed. Checkout opens a payment page or the order page, or detours through the address screen
 * and retries.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telberex.ishare.adapter.ArrayWheelAdapter;
import com.telberex.ishare.adapter.CartGoodsAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.CartGoods;
import com.telberex.ishare.db.DaoFactory;
import com.telberex.ishare.model.User;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.WebServerConstants;
import com.telberex.ishare.view.WheelView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 登录用户的购物车：先合并本地临时购物车，再按品牌显示(商品、运费、支付方式)；可修改数量、删除、
 * 切换支付方式，结算后进入在线支付页或订单页。
 */
public class CartDetailActivity extends Activity implements OnClickListener, OnChildClickListener,
		OnGroupClickListener {

	/**
	 * These request types only select a branch in CartHttpResponseHandler.onFinish; they are not
	 * activity request codes.
	 */
	private static final int MERGE_CART_REQUEST = 0;

	private static final int LOAD_CART_REQUEST = 1;

	private static final int REAL_PRICE_REQUEST = 2;

	private static final int MODIFY_CART_REQUEST = 3;

	private static final int DELETE_CART_REQUEST = 4;

	private static final int PAY_BILL_REQUEST = 5;

	/**
	 * Activity request code for ReceiveAddressActivity. It shares the value 1 with
	 * LOAD_CART_REQUEST, but only onActivityResult compares it, while the HTTP types are compared
	 * in the handler.
	 */
	private static final int TO_ADDRESS_REQUEST = 1;

	/** 同一商品最多3件 */
	private static final String[] NUMBERS = { "1", "2", "3" };

	private ProgressBar mProgress = null;

	private View mEmptyLayout = null;

	private View mContentLayout = null;

	private TextView mTotalPayTv = null;

	private ExpandableListView mGoodsListView = null;

	private CartGoodsAdapter mAdapter = null;

	private List<HashMap<String, String>> mGroupData = null;	// 品牌

	/**
	 * Index-aligned with mGroupData: mChildData.get(i) holds the products of brand i, which
	 * onChildClick relies on.
	 */
	private List<List<HashMap<String, String>>> mChildData = null;	// 各品牌的商品

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_temp_detail);
		initViews();
		// 登录前加入本地购物车的商品先合并到服务器购物车
		if (DaoFactory.getCartGoodsDao().getGoodsCount() > 0) {
			mergeTempCart();
		} else {
			loadCart();
		}
	}

	public void initViews() {
		((TextView) findViewById(R.id.noclude_yunfei)).setText("(含运费)");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.pay_btn).setOnClickListener(this);
		findViewById(R.id.look_around).setOnClickListener(this);
		mProgress = (ProgressBar) findViewById(R.id.center_progress);
		mEmptyLayout = findViewById(R.id.empty_layout);
		mContentLayout = findViewById(R.id.content);
		mTotalPayTv = (TextView) findViewById(R.id.total_pay);
		mGoodsListView = (ExpandableListView) findViewById(R.id.goods_detail);
		mGoodsListView.setOnChildClickListener(this);
		mGoodsListView.setOnGroupClickListener(this);
	}

	public void mergeTempCart() {
		List<CartGoods> list = DaoFactory.getCartGoodsDao().queryAll();
		HashMap<String, String> param = new HashMap<String, String>();
		for (int i = 0; i < list.size(); i++) {
			// Each local row becomes flat form keys indexed by list position, such as
			// item[0][bp_id], item[0][count], item[1][bp_id]. A null publisher is sent as an empty
			// string.
			String item = "item[" + i + "]";
			param.put(item + "[bp_id]", String.valueOf(list.get(i).getGoodsId()));
			param.put(item + "[color_id]", list.get(i).getGoodsColorId());
			param.put(item + "[color_name]", list.get(i).getGoodsColor());
			param.put(item + "[size_id]", list.get(i).getGoodsSizeId());
			param.put(item + "[size_name]", list.get(i).getGoodsSize());
			param.put(item + "[count]", String.valueOf(list.get(i).getGoodsNum()));
			param.put(item + "[publisher]", list.get(i).getPublisher() == null ? "" : list.get(i).getPublisher());
		}
		request(StringUtil.getUrlPath("json_brand2/merge_temp_cart"), new RequestParams(param), MERGE_CART_REQUEST);
	}

	public void loadCart() {
		request(StringUtil.getUrlPath("json_brand2/view_cart3_2"), null, LOAD_CART_REQUEST);
	}

	/** params为null时GET，否则POST */
	public void request(String url, RequestParams params, int type) {
		// The spinner is hidden again in the handler's onFinish, which runs after both success and
		// failure.
		mProgress.setVisibility(View.VISIBLE);
		if (params == null) {
			IShareClient.get(url, new CartHttpResponseHandler(type));
		} else {
			IShareClient.post(url, params, new CartHttpResponseHandler(type));
		}
	}

	public void processCart(String content) {
		if (content == null) {
			return;
		}
		// Expects a JSON array of brand objects, each with a products array plus brand_price and
		// fare_price. The total adds both prices per brand: brands at 100.5+10 and 59+0 give
		// 169.5. BigDecimal.valueOf goes through the double's decimal string, so the printed sum
		// avoids binary rounding noise.
		mGroupData = SaxJson.getListMap4JsonArray(content, null);
		mChildData = new ArrayList<List<HashMap<String, String>>>();
		BigDecimal totalPay = BigDecimal.ZERO;
		int count = 0;
		for (int i = 0; i < mGroupData.size(); i++) {
			List<HashMap<String, String>> goods = SaxJson.getListMap4JsonArray(mGroupData.get(i).get("products"), null);
			mChildData.add(goods);
			totalPay = totalPay.add(BigDecimal.valueOf(Double.parseDouble(mGroupData.get(i).get("brand_price"))))
					.add(BigDecimal.valueOf(Double.parseDouble(mGroupData.get(i).get("fare_price"))));
			for (int j = 0; j < goods.size(); j++) {
				// This sums quantities, not rows: rows with count 2 and 1 give 3, which becomes
				// the cart badge number.
				count += Integer.parseInt(goods.get(j).get("count"));
			}
		}
		// The count is stored before the empty check, so an empty cart still resets the badge to
		// 0.
		User.getInstance().setCartCount(count);
		if (mGroupData.isEmpty()) {
			mContentLayout.setVisibility(View.INVISIBLE);
			mEmptyLayout.setVisibility(View.VISIBLE);
			return;
		}
		mEmptyLayout.setVisibility(View.GONE);
		mContentLayout.setVisibility(View.VISIBLE);
		// A fresh adapter is built on every load. Every group is expanded because group taps are
		// consumed for pay mode and never collapse or expand.
		mAdapter = new CartGoodsAdapter(this, CartGoodsAdapter.CART_FORMAL);
		mAdapter.setGroupData(mGroupData);
		mAdapter.setChildData(mChildData);
		mGoodsListView.setAdapter(mAdapter);
		for (int i = 0; i < mGroupData.size(); i++) {
			mGoodsListView.expandGroup(i);
		}
		mTotalPayTv.setText("￥" + totalPay.toPlainString());
	}

	/** 修改数量、支付方式的结果：{type, msg} */
	public void processModify(String content) {
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		if (map != null) {
			ShowUtil.shortShow(map.get("msg"));
			// Only type "1" (success) reloads the cart to show new totals; the message is shown
			// either way.
			if ("1".equals(map.get("type"))) {
				loadCart();
			}
		}
	}

	/** 结算：货到付款进入订单页，在线支付进入支付页；没有收货地址时先填写地址 */
	public void processPayBill(String content) {
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		if (map == null) {
			return;
		}
		if ("1".equals(map.get("type"))) {
			// pay_mode "2" is online payment. A non-empty out_trade_no selects PAY_WAP_ONLINE with
			// that number; otherwise PAY_ONLINE is used with cart_id.
			if ("2".equals(map.get("pay_mode"))) {
				String tradeNo = map.get("out_trade_no");
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", (tradeNo == null || tradeNo.equals("")) ? WebServerConstants.PAY_ONLINE
						+ map.get("cart_id") : WebServerConstants.PAY_WAP_ONLINE + tradeNo);
				intent.putExtra("type", getString(R.string.goods_pay));
				startActivity(intent);
			} else {
				startActivity(new Intent(this, OrderInfoActivity.class));
			}
			// After a successful checkout the badge count is reset to 0 and this screen closes.
			User.getInstance().setCartCount(0);
			finish();
		} else if ("no_user_logist_info".equals(map.get("reason"))) {
			startActivityForResult(new Intent(this, ReceiveAddressActivity.class), TO_ADDRESS_REQUEST);
		}
		ShowUtil.shortShow(map.get("msg"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TO_ADDRESS_REQUEST && resultCode == RESULT_OK) {
			request(StringUtil.getUrlPath("json_brand2/cart_userinfo3_3"), new RequestParams(), PAY_BILL_REQUEST);
		}
	}

	/** 点品牌：选择支付方式 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
		new AlertDialog.Builder(this).setTitle("支付方式")
				.setItems(new String[] { "货到付款", "在线支付" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is 0 or 1 from the two items and is sent as pay mode 1 (cash on
						// delivery) or 2 (online), matching pay_mode "2" in processPayBill.
						request(StringUtil.getUrlPath("json_brand/change_pay_mode",
								mGroupData.get(groupPosition).get("bd_id"), String.valueOf(which + 1)), null,
								MODIFY_CART_REQUEST);
					}
				}).show();
		// 不折叠
		return true;
	}

	/** 点商品：查看、修改数量或删除 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		final HashMap<String, String> goods = mChildData.get(groupPosition).get(childPosition);
		new AlertDialog.Builder(this).setTitle(R.string.choose_operation)
				.setItems(new String[] { getString(R.string.show_detail), getString(R.string.choose_goods_num),
						getString(R.string.delete) }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choices follow the items array: 0 opens the product, 1 changes quantity,
						// anything else deletes.
						if (which == 0) {
							Intent intent = new Intent(CartDetailActivity.this, SingleGoodsActivity.class);
							intent.putExtra("bp_id", goods.get("bp_id"));
							startActivity(intent);
						} else if (which == 1) {
							showNumberWheelView(goods.get("id"));
						} else {
							showDeleteDialog(goods.get("id"));
						}
					}
				}).show();
		return true;
	}

	public void showNumberWheelView(final String cartId) {
		final WheelView wheel = new WheelView(this);
		wheel.setVisibleItems(5);
		// Non-cyclic, so 1 and 3 are hard ends of the wheel.
		wheel.setCyclic(false);
		wheel.setAdapter(new ArrayWheelAdapter<String>(NUMBERS));
		new AlertDialog.Builder(this).setTitle(R.string.choose_goods_num).setView(wheel)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						request(StringUtil.getUrlPath("json_brand/change_cart_count", cartId,
								NUMBERS[wheel.getCurrentItem()]), null, MODIFY_CART_REQUEST);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	public void showDeleteDialog(final String cartId) {
		new AlertDialog.Builder(this).setMessage("确定删除该商品？")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Delete uses the API path builder, and its reply is checked with
						// parseSaxConnectFirst rather than the type/msg map.
						request(StringUtil.getAPIUrlPath("del_cart_confirm", cartId), null, DELETE_CART_REQUEST);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.pay_btn) {
			// Checkout is ignored until a cart with at least one brand has loaded.
			if (mGroupData != null && !mGroupData.isEmpty()) {
				request(StringUtil.getUrlPath("json_brand2/cart_userinfo3_3"), new RequestParams(), PAY_BILL_REQUEST);
			}
		} else if (id == R.id.look_around) {
			finish();
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	/**
	 * 在onSuccess中保存返回内容，在onFinish中按type处理；失败时content为null
	 */
	class CartHttpResponseHandler extends AsyncHttpResponseHandler {

		private int mType;

		private String mContent = null;

		public CartHttpResponseHandler(int type) {
			mType = type;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The body is decoded with the platform default charset.
			mContent = new String(responseBody);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// mContent stays null after a failure, and onFinish still runs afterwards with that
			// null.
			ShowUtil.shortShow("服务器连接失败，请稍后再试");
		}

		@Override
		public void onFinish() {
			// Routing happens here rather than in onSuccess, so the flow continues after failures
			// too. For example, a failed merge still reaches loadCart.
			mProgress.setVisibility(View.INVISIBLE);
			if (mType == MERGE_CART_REQUEST) {
				HashMap<String, String> map = SaxJson.getMap4JsonObject(mContent);
				// 合并成功后清空本地购物车
				if (map != null && "1".equals(map.get("type"))) {
					// Local rows are deleted only when the merge returns type "1", so after a
					// failed merge they stay for the next visit.
					DaoFactory.getCartGoodsDao().deleteAll();
				}
				loadCart();
			} else if (mType == LOAD_CART_REQUEST) {
				processCart(mContent);
				// 再取实时价格
				request(StringUtil.getUrlPath("json_brand2/view_cart_real_time_price3_2"), null, REAL_PRICE_REQUEST);
			} else if (mType == REAL_PRICE_REQUEST) {
				processCart(mContent);
			} else if (mType == MODIFY_CART_REQUEST) {
				processModify(mContent);
			} else if (mType == DELETE_CART_REQUEST) {
				if (mContent != null && SaxJson.parseSaxConnectFirst(mContent) != null) {
					loadCart();
				}
			} else if (mType == PAY_BILL_REQUEST) {
				processPayBill(mContent);
			}
		}
	}
}
