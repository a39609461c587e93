/*
 * Shows one product, identified by the bp_id extra, and runs its purchase flow. Each network call
 * uses a SingleGoodsResponseHandler tagged with a request type, and onSuccess dispatches on that
 * type. The detail load chains into the similar-goods load. The order button loads stock, whose
 * colour/size list feeds a choose dialog. The chosen items go to the local database cart when
 * offline or are posted to the server cart otherwise, with a detour through the address screen
 * that resubmits the stored selection. mGoodsInfo stays null until details load, and the
 * bottom-bar actions check it first.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.adapter.PopGridAdapter;
import com.telberex.ishare.adapter.SingleGoodsDetailsAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.CartGoods;
import com.telberex.ishare.db.DaoFactory;
import com.telberex.ishare.fragment.FragmentUtil;
import com.telberex.ishare.model.Goods;
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.telberex.ishare.view.BadgeView;
import com.telberex.ishare.view.GoodsDetailBottomView;
import com.telberex.ishare.view.OnGoodsBottomClickListener;
import com.telberex.ishare.view.ToCartChooseDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 单品详情：大图、价格、品牌，详情/评论/推荐度，相似商品；喜欢、咨询、分享，选择颜色尺寸后加入购物车
 * (登录时加入服务器购物车，未登录时加入本地临时购物车)。
 */
public class SingleGoodsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnGoodsBottomClickListener {

	/**
	 * HTTP request types for SingleGoodsResponseHandler; TO_ADDRESS_REQUEST below is a separate
	 * activity request code.
	 */
	private static final int LOAD_DETAIL_REQUEST = 0;

	private static final int LOAD_SIMILAR_REQUEST = 1;

	private static final int LOAD_STOCK_REQUEST = 2;

	private static final int ADD_CART_REQUEST = 3;

	private static final int TO_ADDRESS_REQUEST = 1;

	private String mBpId = null;

	private String mTag = null;		// "1" 来自推送，返回时进入首页

	private String mPublisher = null;	// 分享者，加入购物车时带上

	private HashMap<String, String> mGoodsInfo = null;	// 商品详情

	/**
	 * Set only on the logged-in path, so onActivityResult can resend the same selection after an
	 * address is entered.
	 */
	private List<HashMap<String, String>> mTempSelectedData = null;	// 最近选择的颜色尺寸

	private ProgressBar mCenterProgress = null;

	private ImageView mGoodsIv = null;

	private TextView mPriceTv = null;

	private TextView mBrandTv = null;

	private GridView mSimilarGv = null;

	private Button mCartBtn = null;

	private BadgeView mBadgeView = null;

	private ExpandableListView mDetailListView = null;

	private SingleGoodsDetailsAdapter mDetailAdapter = null;

	private PopGridAdapter mSimilarAdapter = null;

	private GoodsDetailBottomView mBottomView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_goods);
		mBpId = getIntent().getStringExtra("bp_id");
		mTag = getIntent().getStringExtra("tag");
		mPublisher = getIntent().getStringExtra("publisher");
		initViews();
		mCenterProgress.setVisibility(View.VISIBLE);
		IShareClient.get(StringUtil.getUrlPath("json_brand/product_detail", mBpId),
				new SingleGoodsResponseHandler(LOAD_DETAIL_REQUEST));
	}

	public void initViews() {
		((TextView) findViewById(R.id.top_bar_title)).setText("商品详情");
		findViewById(R.id.top_bar_left_btn).setOnClickListener(this);
		mCartBtn = (Button) findViewById(R.id.top_bar_right_btn);
		mCartBtn.setOnClickListener(this);
		mCenterProgress = (ProgressBar) findViewById(R.id.center_progress);
		mGoodsIv = (ImageView) findViewById(R.id.single_goods_show);
		mPriceTv = (TextView) findViewById(R.id.single_goods_price);
		mBrandTv = (TextView) findViewById(R.id.single_goods_brand);
		mSimilarGv = (GridView) findViewById(R.id.similar_goods_list);
		mSimilarAdapter = new PopGridAdapter(this);
		mSimilarGv.setAdapter(mSimilarAdapter);
		mSimilarGv.setOnItemClickListener(this);

		// 大图、价格和相似商品作为列表头，随详情一起滚动
		View header = findViewById(R.id.single_goods_header);
		((ViewGroup) header.getParent()).removeView(header);
		mDetailListView = (ExpandableListView) findViewById(R.id.single_goods_details);
		mDetailListView.addHeaderView(header);
		mDetailAdapter = new SingleGoodsDetailsAdapter(this);

		mBottomView = (GoodsDetailBottomView) findViewById(R.id.goods_detail_bottom);
		mBottomView.setOnGoodsBottomClickListener(this);
		mBottomView.setupViews(GoodsDetailBottomView.SINGLE_GOODS);
	}

	public void processDetail(String content) {
		mGoodsInfo = SaxJson.getMap4JsonObject(content);
		if (mGoodsInfo == null) {
			ShowUtil.shortShow("加载数据失败");
			return;
		}
		// The id is added to the server map, so the same map handed to the adapter, addComment and
		// Goods.setOtherInfo carries it.
		mGoodsInfo.put("bp_id", mBpId);
		ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mGoodsInfo.get("thumb")),
				mGoodsIv, ImageOptionsHelper.mBigGoodsImageOptions);
		mPriceTv.setText("¥" + mGoodsInfo.get("i_price"));
		mBrandTv.setText(mGoodsInfo.get("brand_name"));
		mBottomView.setIsSelfLike("1".equals(mGoodsInfo.get("liked")));
		mBottomView.refreshUI();
		// 评论数据在refreshUI里解析，之后才能交给列表
		mDetailAdapter.refreshUI(mGoodsInfo);
		// The adapter is attached and group 0 expanded only the first time details load.
		if (mDetailListView.getExpandableListAdapter() == null) {
			mDetailListView.setAdapter(mDetailAdapter);
			mDetailListView.expandGroup(0);
		}
		// Similar goods are requested only after details parsed successfully.
		IShareClient.get(StringUtil.getUrlPath("json_brand2/get_similar_list/", mBpId),
				new SingleGoodsResponseHandler(LOAD_SIMILAR_REQUEST));
	}

	public void processStock(String content) {
		List<HashMap<String, String>> colorSize = SaxJson.getListMap4JsonArray(content, null);
		// An empty stock list means sold out, and no dialog is shown.
		if (colorSize.isEmpty()) {
			ShowUtil.shortShow("该商品已售罄，暂不支持购买！");
			return;
		}
		// The single product is wrapped in a list because ToCartChooseDialog takes a list.
		Goods goods = new Goods();
		goods.setOtherInfo(mGoodsInfo);
		goods.setColorSize(colorSize);
		List<Goods> goodsList = new ArrayList<Goods>();
		goodsList.add(goods);
		showChooseDialog(goodsList);
	}

	public void showChooseDialog(List<Goods> goodsList) {
		final ToCartChooseDialog chooseDialog = new ToCartChooseDialog(this, goodsList);
		View view = chooseDialog.setView();
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		view.findViewById(R.id.tv_add_to_cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<HashMap<String, String>> maps = chooseDialog.getSelectedGoodsInfo();
				// A null selection means colour or size is missing; the dialog stays open with a
				// hint.
				if (maps == null) {
					ShowUtil.shortShow(getString(R.string.choose_color_size));
					return;
				}
				dialog.dismiss();
				// Only USER_OFF_LINE uses the local cart; every other state posts to the server.
				if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
					addGoods2TempCart(maps);
				} else {
					mTempSelectedData = maps;
					addGoods2Cart();
				}
			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 未登录：存入本地购物车，相同颜色尺寸最多3件 */
	public void addGoods2TempCart(List<HashMap<String, String>> maps) {
		// Map i holds keys with its own index, like item[0][bp_id] in the first map, matching the
		// form layout that addGoods2Cart posts.
		for (int i = 0; i < maps.size(); i++) {
			String item = "item[" + i + "]";
			CartGoods goods = new CartGoods();
			goods.setGoodsId(Integer.parseInt(maps.get(i).get(item + "[bp_id]")));
			goods.setGoodsColor(maps.get(i).get(item + "[color_name]"));
			goods.setGoodsColorId(maps.get(i).get(item + "[color_id]"));
			goods.setGoodsSize(maps.get(i).get(item + "[size_name]"));
			goods.setGoodsSizeId(maps.get(i).get(item + "[size_id]"));
			goods.setGoodsNum(Integer.parseInt(maps.get(i).get(item + "[count]")));
			goods.setGoodsDescription(mGoodsInfo.get("name"));
			goods.setGoodsPic(mGoodsInfo.get("thumb"));
			goods.setGoodsPrice(Float.parseFloat(mGoodsInfo.get("i_price")));
			goods.setGoodsBrand(mGoodsInfo.get("brand_name"));
			goods.setPublisher(mPublisher == null ? "" : mPublisher);

			int count = DaoFactory.getCartGoodsDao().getSameGoodsNum(goods.getGoodsId(),
					goods.getGoodsColorId(), goods.getGoodsSizeId());
			// Stored and new quantities for the same bp_id, colour and size together may not
			// exceed 3. For example, 2 stored plus 2 new is rejected; 2 plus 1 updates the row to
			// 3; 0 stored inserts a new row. A rejected item is skipped, the loop continues, and
			// the cart page still opens.
			if (count + goods.getGoodsNum() > 3) {
				ShowUtil.shortShow("相同颜色尺寸最多只能添加3件");
			} else if (count > 0) {
				DaoFactory.getCartGoodsDao().updateGoodsNum(count + goods.getGoodsNum(),
						goods.getGoodsId(), goods.getGoodsColorId(), goods.getGoodsSizeId());
			} else {
				DaoFactory.getCartGoodsDao().insert(goods);
			}
		}
		startActivity(new Intent(this, CartTempDetailActivity.class));
	}

	/** 已登录：提交到服务器购物车 */
	public void addGoods2Cart() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Each map uses distinct item[i] keys, so merging them gives one indexed form without
		// collisions.
		for (int i = 0; i < mTempSelectedData.size(); i++) {
			hashMap.putAll(mTempSelectedData.get(i));
		}
		// When a publisher is known, it is appended as a path argument.
		String url = (mPublisher == null) ? StringUtil.getUrlPath("json_brand/add_cart_more_product_jump")
				: StringUtil.getUrlPath("json_brand/add_cart_more_product_jump", mPublisher);
		// The progress dialog is dismissed in the handler's onFinish.
		ShowUtil.progressShow(this, "", getString(R.string.loading));
		IShareClient.post(url, new RequestParams(hashMap), new SingleGoodsResponseHandler(ADD_CART_REQUEST));
	}

	public void processAddCart(String content) {
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);
		if (map == null) {
			return;
		}
		// need_jump "1" takes priority: it opens jump_url and returns without showing the message.
		if ("1".equals(map.get("need_jump"))) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", map.get("jump_url"));
			intent.putExtra("type", getString(R.string.goods_pay));
			startActivity(intent);
			return;
		}
		if ("1".equals(map.get("type"))) {
			startActivity(new Intent(this, CartDetailActivity.class));
		} else if ("no_user_logist_info".equals(map.get("reason"))) {
			startActivityForResult(new Intent(this, ReceiveAddressActivity.class), TO_ADDRESS_REQUEST);
		}
		ShowUtil.shortShow(map.get("msg"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 填好收货地址后重新提交上次的选择
		if (requestCode == TO_ADDRESS_REQUEST && resultCode == RESULT_OK && mTempSelectedData != null) {
			addGoods2Cart();
		}
	}

	@Override
	public void onLikeClick(View view) {
		if (mGoodsInfo != null) {
			mBottomView.likeGoods(StringUtil.getUrlPath("json_brand/brand_product_like", mBpId), mBpId);
		}
	}

	@Override
	public void onCommentClick(View view) {
		if (mGoodsInfo != null) {
			mBottomView.addComment(mGoodsInfo);
		}
	}

	@Override
	public void onShareClick(View view) {
		if (mGoodsInfo == null) {
			return;
		}
		new AlertDialog.Builder(this).setItems(new String[] { "分享到新浪微博", "分享到微信" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							mBottomView.share2Weibo(mBpId, StringUtil.getPictureUrlPath(mGoodsInfo.get("thumb")),
									mGoodsInfo.get("share_url"));
						} else if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
							startActivity(new Intent(SingleGoodsActivity.this, LoginActivity.class));
						} else {
							mBottomView.share2Weixin(mBpId, mGoodsInfo.get("thumb"), mGoodsInfo.get("share_url"),
									mGoodsInfo.get("name"));
						}
					}
				}).show();
	}

	/** 底部的订购按钮：取库存(颜色尺寸)后选择加入购物车 */
	@Override
	public void onSubscribeClick(View view) {
		// The centre spinner doubles as a busy flag: repeated taps are ignored while it is
		// visible.
		if (mGoodsInfo != null && mCenterProgress.getVisibility() != View.VISIBLE) {
			mCenterProgress.setVisibility(View.VISIBLE);
			IShareClient.get(StringUtil.getUrlPath("json_brand/product_stock", mBpId),
					new SingleGoodsResponseHandler(LOAD_STOCK_REQUEST));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_bar_left_btn) {
			goBack();
		} else if (id == R.id.top_bar_right_btn) {
			FragmentUtil.getCartInfo(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SingleGoodsActivity.class);
		// A similar item opens another instance of this activity for that bp_id.
		intent.putExtra("bp_id", ((HashMap<?, ?>) mSimilarAdapter.getItem(position)).get("bp_id").toString());
		startActivity(intent);
	}

	public void goBack() {
		// With tag "1", MainActivity is opened before finishing; any other tag only finishes.
		if ("1".equals(mTag)) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through goBack, so the tag rule applies to it too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Offline, the badge number comes from the local cart DAO. Logged in, the value stored in
		// User is kept, as set by CartDetailActivity.processCart.
		if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
			User.getInstance().setCartCount(DaoFactory.getCartGoodsDao().getGoodsCount());
		}
		// The badge is created once, on the first resume.
		if (mBadgeView == null) {
			mBadgeView = new BadgeView(this, mCartBtn);
			mBadgeView.setTextSize(getResources().getDimension(R.dimen.badge_view_textsize));
			mBadgeView.setBadgeMargin(getResources().getInteger(R.integer.badgeViewMargin));
		}
		mBadgeView.setText(String.valueOf(User.getInstance().getCartCount()));
		// A zero count hides the badge instead of showing "0".
		if (User.getInstance().getCartCount() == 0) {
			mBadgeView.hide();
		} else {
			mBadgeView.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver held by the detail adapter before the activity is torn down.
		mDetailAdapter.unregisterReceiver();
		super.onDestroy();
	}

	/**
	 * type为LOAD_DETAIL_REQUEST、LOAD_SIMILAR_REQUEST、LOAD_STOCK_REQUEST或ADD_CART_REQUEST
	 */
	class SingleGoodsResponseHandler extends AsyncHttpResponseHandler {

		private int mType;

		public SingleGoodsResponseHandler(int type) {
			mType = type;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The body is decoded with the platform default charset.
			String content = new String(responseBody);
			if (mType == LOAD_DETAIL_REQUEST) {
				processDetail(content);
			} else if (mType == LOAD_SIMILAR_REQUEST) {
				mSimilarAdapter.refreshUi(SaxJson.getListMap4JsonArray(content, null));
				SystemUtil.setGridViewHeight(mSimilarGv);
			} else if (mType == LOAD_STOCK_REQUEST) {
				processStock(content);
			} else if (mType == ADD_CART_REQUEST) {
				processAddCart(content);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Failures of the similar-goods load are silent; every other type shows a toast.
			if (mType != LOAD_SIMILAR_REQUEST) {
				ShowUtil.shortShow("加载数据失败");
			}
		}

		@Override
		public void onFinish() {
			// The similar load never shows the centre spinner, so it leaves it alone. The progress
			// dialog from addGoods2Cart is dismissed after every request type.
			if (mType != LOAD_SIMILAR_REQUEST) {
				mCenterProgress.setVisibility(View.INVISIBLE);
			}
			ShowUtil.progressDismiss();
		}
	}
}
