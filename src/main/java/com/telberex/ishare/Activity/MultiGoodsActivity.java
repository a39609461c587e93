/*
 * Shows one post that lists several products and lets the user buy them. onCreate sets up the
 * views, then prepareLoadData sends a GET request. MultiGoodsReponseHandler routes the reply by
 * request type to processLoadMulti, which parses the message, publisher and products into fields,
 * and refreshUI then fills the header, the large image and the thumbnail grid. The cart icon posts
 * every product id; processMoreDetail turns the reply into color and size choices shown by
 * showMoreDetailDialog, and the choice goes to a local database cart when the user is offline or
 * to the server otherwise. The center progress bar also serves as a busy flag that several
 * handlers check.
 */
package com.telberex.ishare.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telberex.ishare.adapter.GoodsDetailAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.CartGoods;
import com.telberex.ishare.db.DaoFactory;
import com.telberex.ishare.model.Goods;
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.BitmapUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.EllipsizingTextView;
import com.telberex.ishare.view.GoodsDetailBottomView;
import com.telberex.ishare.view.OnGoodsBottomClickListener;
import com.telberex.ishare.view.ZoomImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements the click, grid-item and bottom-bar listener interfaces itself, so this one object
 * receives every button click plus the like, comment, share and subscribe callbacks of
 * GoodsDetailBottomView.
 */
public class MultiGoodsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		OnGoodsBottomClickListener {

	/**
	 * empty list
	 */
	public static final int EMPTY_LIST = 1;

	/**
	 * 最多大致7列
	 */
	public static final int COLUMN_NUM = 7;

	/**
	 * 多图广播图片的view
	 */
	private ImageView mMultiView = null;
	/**
	 * 多图广播购物车图标
	 */
	private TextView goods_cart_img = null;
	/**
	 * 放置item图片的GridView
	 */
	private GridView mMultiGridView = null;
	/**
	 * 返回按钮
	 */
	private Button mBackBtn = null;

	private ProgressBar mCenterProgress = null;

	private TextView mPublishDate = null;

	private TextView mNickName = null;

	private TextView mLikeNumTv = null;
	/**
	 * 媒体的头像
	 */
	private ImageView mPublisherHeadIcon = null;

	private EllipsizingTextView mContentTv = null;

	private LinearLayout mGoodsListLayout = null;

	private ViewGroup mShareBgLayout = null;

	private ImageView mShareWeiboIv = null;

	private ImageView mShareWeixinIv = null;

	/**
	 * xml里面定义了一些捕捉点赞，评论，分享，收藏点击事件的接口
	 */
	private GoodsDetailBottomView mBottomView = null;

	private DialogInterface mDialog = null;

	private PopupWindow mPopupWindow = null;

	private ViewGroup mMainLayout = null;

	/**
	 * brand_name,bp_name,pic_url,i_price
	 */
	private HashMap<String, HashMap<String, String>> mMapInfo = null;

	private HashMap<String, String> mGoodMessage = null;

	private List<HashMap<String, String>> mProducts = null;

	private HashMap<String, String> mUser = null;

	/**
	 * Request types passed to MultiGoodsReponseHandler; its onSuccess compares against the
	 * literals 0, 1 and 2, so these values must stay as they are.
	 */
	private static final int LOAD_MULTI_REQUEST = 0;

	private static final int LOAD_MORE_DETAIL_REQUEST = 1;

	private static final int ADD_CART_REQUEST = 2;

	private List<Goods> mMoreDetailList = null;

	private Bitmap mMultiBitmap = null;

	/**
	 * Sent with the detail request; neither value changes in this class, so the request always
	 * asks for page 1 with 20 entries.
	 */
	private int mCurrentPage = 1;

	private int mPageCount = 20;

	/**
	 * Whole parsed reply of the detail request; onCommentClick adds msg_id to it and hands it to
	 * the bottom view.
	 */
	private HashMap<String, String> mResultMap = null;
	
	/**
	 * Last variant selection sent to the server, kept so onActivityResult can send it again
	 * through addGoods2Cart(null, null) after the address screen returns.
	 */
	private List<HashMap<String, String>> mTempSelectedData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_goods);

		String goodsId = getIntent().getStringExtra("goods_id");
		
		initViews();
		// initViews must run first, because prepareLoadData shows mCenterProgress, which is only
		// looked up there.
		prepareLoadData(goodsId);
	}

	public void initViews() {
		mMoreDetailList = new ArrayList<Goods>();

		TextView topTitle = (TextView) findViewById(R.id.top_bar_title);
		topTitle.setText(getString(R.string.share_text));

		mBackBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mBackBtn.setBackgroundResource(R.drawable.back_btn_selector);
		mBackBtn.setOnClickListener(this);

		goods_cart_img = (TextView) findViewById(R.id.goods_cart_img);
		goods_cart_img.setOnClickListener(this);

		mPublisherHeadIcon = (ImageView) findViewById(R.id.publisher_head_icon);
		mPublisherHeadIcon.setOnClickListener(this);
		mPublishDate = (TextView) findViewById(R.id.publish_date);
		mNickName = (TextView) findViewById(R.id.publisher_nickname);
		mLikeNumTv = (TextView) findViewById(R.id.like_text);
		mContentTv = (EllipsizingTextView) findViewById(R.id.goods_content);
		mMainLayout = (ViewGroup) findViewById(R.id.main);

		mShareWeiboIv = (ImageView) findViewById(R.id.share_weibo);
		mShareWeiboIv.setOnClickListener(this);

		mShareWeixinIv = (ImageView) findViewById(R.id.share_weixin);
		mShareWeixinIv.setOnClickListener(this);

		mShareBgLayout = (ViewGroup) findViewById(R.id.share_bg);

		mBottomView = (GoodsDetailBottomView) findViewById(R.id.goods_detail_bottom);
		mBottomView.setOnGoodsBottomClickListener(this);
		mBottomView.setupViews(0);

		mMultiView = (ImageView) findViewById(R.id.multi_goods_show);
		mMultiView.setOnClickListener(this);

		mMultiGridView = (GridView) findViewById(R.id.single_goods_list);

		mGoodsListLayout = (LinearLayout) findViewById(R.id.multi_goods_list);

		mCenterProgress = (ProgressBar) findViewById(R.id.center_progress);

	}

	/**
	 * @param goodsId
	 */
	public void prepareLoadData(String goodsId) {
		String url = StringUtil.getUrlPath("json_message/msg_detail",
				goodsId, String.valueOf(mCurrentPage),
				String.valueOf(mPageCount));

		Log.i("www", "--------------url:" + url);

		// Shown here and hidden by the handler's onFinish; click handlers treat a visible bar as a
		// request still in flight.
		mCenterProgress.setVisibility(View.VISIBLE);
		IShareClient.get(url, new MultiGoodsReponseHandler(LOAD_MULTI_REQUEST));

	}

	public void processLoadMulti(String content) {

		// If parsing fails, the fields keep their old values but refreshUI still runs: it shows
		// the main layout and skips the content while mGoodMessage is null.
		mResultMap = SaxJson.getMap4JsonObject(content);
		if (mResultMap != null) {
			mGoodMessage = SaxJson.getMap4JsonObject(mResultMap.get("message"));
			mUser = SaxJson.getMap4JsonObject(mResultMap.get("user"));
			mProducts = SaxJson.getListMap4JsonArray(mResultMap.get("product"),
					null);

			// Rebuilt on every load; a bp_id that appears twice keeps only the info of its last
			// product.
			mMapInfo = new HashMap<String, HashMap<String, String>>();
			for (int i = 0; i < mProducts.size(); i++) {

				HashMap<String, String> specificInfo = new HashMap<String, String>();
				specificInfo.put("bp_name", mProducts.get(i).get("name"));
				specificInfo.put("brand_name",
						mProducts.get(i).get("brand_name"));
				specificInfo.put("pic_url", mProducts.get(i).get("thumb"));
				specificInfo.put("i_price", mProducts.get(i).get("i_price"));
				mMapInfo.put(mProducts.get(i).get("bp_id"), specificInfo);
			}
		}
		refreshUI();

	}

	public void refreshUI() {
		mMainLayout.setVisibility(View.VISIBLE);
		if (mGoodMessage != null) {
			// The large image is requested only when pic is non-empty; the loading placeholder is
			// set first so nothing stale shows while it loads.
			if (!mGoodMessage.get("pic").equals("")) {
				mMultiView.setImageResource(R.drawable.goods_loading);

				ImageLoader.getInstance().displayImage(
						StringUtil.getPictureUrlPath(mGoodMessage.get("pic")),
						mMultiView, ImageOptionsHelper.mBigGoodsImageOptions,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Stored for showBigPic, which does nothing until this callback
								// has run.
								mMultiBitmap = loadedImage;
							}
						});
			}

			ImageLoader.getInstance().displayImage(
					StringUtil.getPictureUrlPath(mUser.get("avatar")),
					mPublisherHeadIcon, ImageOptionsHelper.mHeadImageOptions);

			// Keeps only the text before the first space of publish_date, such as the date part of
			// a "date time" value.
			mPublishDate.setText(mGoodMessage.get("publish_date").split(" ")[0]);
			mNickName.setText(mGoodMessage.get("nickname"));
			// Appends the Chinese text for "people like" to the count.
			mLikeNumTv.setText(mGoodMessage.get("like_count") + "人喜欢");
			mContentTv.setMaxLines(3);
			mContentTv.setText(mGoodMessage.get("content"));

			// The adapter and item listener are set only when there are products; otherwise
			// mGoodsListLayout keeps its layout visibility.
			if (mProducts != null && mProducts.size() != 0) {
				mGoodsListLayout.setVisibility(View.VISIBLE);

				ImageAdapter adapter = new ImageAdapter(this);
				mMultiGridView.setAdapter(adapter);
				mMultiGridView.setOnItemClickListener(this);
			}

			// A liked value of "1" marks the post as liked by the current user; any other value
			// counts as not liked.
			boolean isSelfLike = mGoodMessage.get("liked").equals("1");
			mBottomView.setIsSelfLike(isSelfLike);
			mBottomView.refreshUI();
		}
	}
	
	/**
	 * 把所有bp_id作为bp_id[]参数post
	 */
	public void getMoreDetailInfo() {
		if (mGoodMessage != null) {
			mCenterProgress.setVisibility(View.VISIBLE);
			ArrayList<String> params = new ArrayList<String>();
			// Collects the bp_id of every product in list order; the reply comes back through
			// LOAD_MORE_DETAIL_REQUEST to processMoreDetail.
			for (int i = 0; i < mProducts.size(); i++) {
				params.add(mProducts.get(i).get("bp_id"));
			}
			
			RequestParams requestParams = new RequestParams();
			// For example, products 5 and 9 give one array parameter bp_id[] holding both ids.
			requestParams.put("bp_id[]", params);

			String url = StringUtil
					.getUrlPath("json_brand/brand_product_more_detail");
			IShareClient.post(url, requestParams, new MultiGoodsReponseHandler(
					LOAD_MORE_DETAIL_REQUEST));
		}
	}

	public void processMoreDetail(String json) {
		if (json != null && !json.equals("")) {
			List<HashMap<String, String>> maps = SaxJson.getListMap4JsonArray(
					json, null);

			// Each element becomes a Goods that holds the element's fields, and its data field is
			// parsed again as the list of color and size rows.
			for (int i = 0; i < maps.size(); i++) {
				Goods goods = new Goods();

				goods.setOtherInfo(maps.get(i));
				List<HashMap<String, String>> colorSize = SaxJson
						.getListMap4JsonArray(maps.get(i).get("data"), null);

				// A product without color/size data is skipped, and the remaining products are
				// still processed.
				if (colorSize == null || colorSize.isEmpty()) {
					continue;
				}
				goods.setColorSize(colorSize);
				mMoreDetailList.add(goods);
			}

			// The dialog opens only when at least one product had color and size rows; a null or
			// empty reply shows nothing.
			if (mMoreDetailList != null && !mMoreDetailList.isEmpty()) {
				showMoreDetailDialog();
			}
		}

	}

	public void showMoreDetailDialog() {
		// Builds the variant dialog around a ListView driven by GoodsDetailAdapter. mDialog keeps
		// the dialog so that mHandler can close it, and the adapter is given mHandler.
		ListView listView = new ListView(this);
		final GoodsDetailAdapter adapter = new GoodsDetailAdapter(this,
				mMoreDetailList, 0);
		adapter.setHandler(mHandler);
		// A transparent cache color hint and selector keep the list rows from being tinted while
		// scrolling or when pressed.
		listView.setCacheColorHint(0x00000000);
		listView.setSelector(R.color.transparent);
		listView.setAdapter(adapter);
		final Dialog myDialog = new Dialog(this, R.style.dialog);
		mDialog = myDialog;

		final View dialog_view = LayoutInflater.from(this).inflate(
				R.layout.multi_goods_choose_dialog, null);
		LinearLayout ll_listview = (LinearLayout) dialog_view
				.findViewById(R.id.ll_multi_goods_dialog);
		ll_listview.addView(listView);

		myDialog.setContentView(dialog_view);
		myDialog.show();
		TextView tvCancel = (TextView) dialog_view
				.findViewById(R.id.tv_multi_goods_cancel);
		TextView tvAddToCart = (TextView) dialog_view
				.findViewById(R.id.tv_multi_goods_addtocart);
		tvAddToCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline users get the local database cart; any other state goes through the
				// server.
				if(User.getInstance().getState() == UserState.USER_OFF_LINE) {
					addGoods2TempCart(adapter, myDialog);
				} else {
					addGoods2Cart(adapter,myDialog);
				}
				
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
	}
	
	public void addGoods2TempCart(GoodsDetailAdapter adapter, DialogInterface dialog) {
		// A null selection keeps the dialog open and shows a hint to choose a color and size.
		// Otherwise every row is written to the local cart, then CartTempDetailActivity opens and
		// the dialog closes.
		List<HashMap<String, String>> maps = adapter.getSelectedGoodsInfo();
		if(maps == null) {
			notCloseDialog(dialog);
			ShowUtil.shortShow(getString(R.string.choose_color_size));
		}else {
			for(int i = 0; i < maps.size(); i ++) {

				CartGoods	goods = new CartGoods();
				// Keys carry the row index, so row i is read with keys like item[i][color_id]; row
				// 0 uses item[0][color_id].
				goods.setGoodsColor(maps.get(i).get("item["+i+"][color_name]"));
				goods.setGoodsColorId(maps.get(i).get("item["+i+"][color_id]"));
				
				// Name, picture, price and brand come from mMapInfo through the row's bp_id; price
				// must parse as a float and bp_id as an int.
				goods.setGoodsDescription(mMapInfo.get(maps.get(i).get("item["+i+"][bp_id]")).get("bp_name"));
				goods.setGoodsId(Integer.parseInt(maps.get(i).get("item["+i+"][bp_id]")));
				goods.setGoodsNum(1);
				goods.setGoodsPic(mMapInfo.get(maps.get(i).get("item["+i+"][bp_id]")).get("pic_url"));
				goods.setGoodsPrice(Float.parseFloat(mMapInfo.get(maps.get(i).get("item["+i+"][bp_id]")).get("i_price")));
				goods.setGoodsSize(maps.get(i).get("item["+i+"][size_name]"));
				goods.setGoodsSizeId(maps.get(i).get("item["+i+"][size_id]"));
				goods.setGoodsBrand(mMapInfo.get(maps.get(i).get("item["+i+"][bp_id]")).get("brand_name"));
				goods.setPublisher(mGoodMessage.get("publisher") == null ? "" : mGoodMessage.get("publisher"));
				
				// If checkId finds the product id, getSameGoodsNum counts entries with the same
				// color and size. A value of 1 or 2 is raised by one, 0 inserts the goods with
				// quantity 1, and 3 or more only shows a toast saying the same color and size can
				// be added at most three times. For example, 2 becomes 3 and the next add is
				// refused.
				if(DaoFactory.getCartGoodsDao().checkId(goods.getGoodsId())) {
					int count = DaoFactory.getCartGoodsDao().getSameGoodsNum(
							goods.getGoodsId(), goods.getGoodsColorId(),
							goods.getGoodsSizeId());

					if (count > 0 && count < 3) {
						DaoFactory.getCartGoodsDao().updateGoodsNum(count + 1,
								goods.getGoodsId(), goods.getGoodsColorId(),
								goods.getGoodsSizeId());

					} else if (count == 0) {
						DaoFactory.getCartGoodsDao().insert(goods);
					} else if (count >= 3) {
						ShowUtil.shortShow("相同颜色尺寸最多只能添加3件");
					}
			
				} else {
					DaoFactory.getCartGoodsDao().insert(goods);
				}

		}
		// Reached only for a non-null selection, after every row has been handled.
		startActivity(new Intent(this, CartTempDetailActivity.class));
		dialog.dismiss();
	
		}
	}

	/**
	 * adapter和dialog为null时重新提交上次选择的商品
	 */
	public void addGoods2Cart(GoodsDetailAdapter adapter,
			DialogInterface dialog) {
		// With a real adapter and dialog, the current selection is saved to mTempSelectedData and
		// the dialog is dismissed; if nothing was chosen, the dialog stays open with a hint and no
		// request is sent.
		if (adapter != null && dialog != null) {
			mTempSelectedData = adapter.getSelectedGoodsInfo();
			
	
			if (mTempSelectedData == null) {
				notCloseDialog(dialog);
				ShowUtil.shortShow(getString(R.string.choose_color_size));
				return;
			} else {
				dialog.dismiss();
			}
		}

		// The publisher of the post is passed to the URL builder along with the endpoint.
		String url = StringUtil.getUrlPath(
				"json_brand/add_cart_more_product_jump",
				mGoodMessage.get("publisher"));

		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		
		// Rows are merged into one parameter map. Each key carries its row index, so rows do not
		// overwrite each other: item[0][bp_id] and item[1][bp_id] both stay.
		for (int i = 0; i < mTempSelectedData.size(); i++) {
			hashMap.putAll(mTempSelectedData.get(i));
		}
		RequestParams params = new RequestParams(hashMap);
		// This progress dialog is closed by the response handler's onFinish.
		ShowUtil.progressShow(this, "", getString(R.string.loading));
		IShareClient.post(url, params, new MultiGoodsReponseHandler(
				ADD_CART_REQUEST));
	}

	public void processAddCart(String content) {
		HashMap<String, String> map = SaxJson.getMap4JsonObject(content);

		if (map != null) {
			// A type of "1" opens CartDetailActivity. A reason of no_user_logist_info opens
			// ReceiveAddressActivity with request code 1, which onActivityResult waits for. Any
			// parsed reply shows its msg text.
			if (map.containsKey("type") && map.get("type").equals("1")) {
				startActivity(new Intent(this, CartDetailActivity.class));
			} else if (map.containsKey("reason")
					&& map.get("reason").equals("no_user_logist_info")) {
				startActivityForResult(new Intent(this,
						ReceiveAddressActivity.class), 1);
			}
			ShowUtil.shortShow(map.get("msg"));
		}

	}

	/**
	 * 不关闭dialog
	 * 
	 * @param dialog
	 */
	public void notCloseDialog(DialogInterface dialog) {
		// Looks up a field named mShowing declared on the superclass of the dialog's runtime class
		// and sets it to false by reflection. If the lookup or write throws, the stack trace is
		// printed and the dialog is left unchanged.
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置true后mDialog.dismiss()才会关闭dialog
	 * 
	 * @param dialog
	 */
	public void closeDialog(DialogInterface dialog) {
		try {
			// Same lookup as notCloseDialog but writes true; failures are printed and ignored the
			// same way.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case EMPTY_LIST:
				closeDialog(mDialog);
				mDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	// 重写点赞，评论，分享，订阅接口

	@Override
	public void onLikeClick(View v) {
		if (mGoodMessage != null) {
			likeGoods();
		}
	}

	public void likeGoods() {
		String msgId = mGoodMessage.get("id");
		if (msgId != null) {
			String url = StringUtil.getUrlPath("json_message/msg_like", msgId);
			mBottomView.likeGoods(url, msgId);
		}
	}

	@Override
	public void onCommentClick(View v) {
		if (mCenterProgress.getVisibility() != View.VISIBLE
				&& mGoodMessage != null) {
			// Blocked while a request is in flight. The bottom view receives the whole top-level
			// reply plus msg_id.
			mResultMap.put("msg_id", mGoodMessage.get("id"));
			mBottomView.addComment(mResultMap);
		}
	}

	@Override
	public void onShareClick(View v) {

		// Toggles the share panel; any state other than GONE, including INVISIBLE, hides it.
		if (mShareBgLayout.getVisibility() == View.GONE) {
			mShareBgLayout.setVisibility(View.VISIBLE);
		} else {
			mShareBgLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSubscribeClick(View v) {

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.publisher_head_icon) {
			if (mGoodMessage != null) {
				Intent intent = new Intent(this, UserHomePageActivity.class);
				intent.putExtra("username", mGoodMessage.get("publisher"));
				intent.putExtra("nickname", mGoodMessage.get("nickname"));
				startActivity(intent);
			}
		} else if (viewId == R.id.goods_cart_img) {
			// The detail list is cleared first so that opening the dialog again does not repeat
			// products. The request starts only when the bar is INVISIBLE, the state that onFinish
			// leaves it in.
			mMoreDetailList.clear();
			if (mCenterProgress.getVisibility() == View.INVISIBLE) {
				getMoreDetailInfo();
			}

		} else if (viewId == R.id.top_bar_left_btn) {
			finish();
		} else if (viewId == R.id.back_image) {
			// back_image is inside the zoom popup built by showBigPic, which makes this activity
			// its click listener.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}

		} else if (viewId == R.id.multi_goods_show) {
			showBigPic();

		} else if (viewId == R.id.share_weibo) {
			if (mGoodMessage != null) {
				share2Weibo();
			}

		} else if (viewId == R.id.share_weixin) {
			if (mGoodMessage != null) {
				share2Weixin();
			}
		}
	}

	public void showBigPic() {
		// Needs the bitmap from refreshUI's loading callback and no request in flight.
		if (mCenterProgress.getVisibility() != View.VISIBLE
				&& mMultiBitmap != null) {
			final View view = LayoutInflater.from(this).inflate(
					R.layout.image_zoom_layout, null);
			ImageButton back = (ImageButton) view.findViewById(R.id.back_image);

			ZoomImageView iv = (ZoomImageView) view
					.findViewById(R.id.zoom_view);
			iv.setImageBitmap(mMultiBitmap);
			mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			mPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER,
					0, 0);

			// The zoom view takes focus so its key listener receives the back key; returning true
			// consumes the key while the popup is showing.
			iv.setFocusableInTouchMode(true);
			iv.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						return true;
					}
					return false;
				}
			});
			back.setOnClickListener(this);
		}

	}

	public void share2Weibo() {
		if(mGoodMessage != null && !mGoodMessage.isEmpty()) {
		String id = mGoodMessage.get("id");
		String thumbUrl = mGoodMessage.get("thumb");
		if (id != null && thumbUrl != null) {
			// The thumb value goes through StringUtil.getUrlPath before it is passed to the share
			// call.
			thumbUrl = StringUtil.getUrlPath(thumbUrl);
			mBottomView.share2Weibo(id, thumbUrl, mGoodMessage.get("share_url"));
		}
	}
	}

	public void share2Weixin() {
		// Offline users are sent to LoginActivity with a slide-in animation instead of sharing.
		if(User.getInstance().getState() == UserState.USER_OFF_LINE) {
			startActivity(new Intent(this,LoginActivity.class));
			overridePendingTransition(R.anim.incoming_bottom_in,R.anim.outgoing_stay_out);
		} else {
			if(mGoodMessage != null && !mGoodMessage.isEmpty()) {
			String content = mGoodMessage.get("content");
			mBottomView.share2Weixin(content, mGoodMessage.get("thumb"),
					mGoodMessage.get("share_url"),mGoodMessage.get("content"));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes mProducts directly, which matches ImageAdapter because it shows the
		// products in list order.
		Intent intent = new Intent(this, SingleGoodsActivity.class);
		intent.putExtra("bp_id", mProducts.get(position).get("bp_id"));
		intent.putExtra("publisher", mGoodMessage.get("publisher"));
		intent.putExtra("tag", "MultiGoodsActivity");

		startActivity(intent);
	}

	class ImageAdapter extends BaseAdapter {

		private Context mContext = null;

		public ImageAdapter(Context context) {

			mContext = context;
		}

		@Override
		public int getCount() {

			// Zero until processLoadMulti has filled mProducts.
			return mProducts == null ? 0 : mProducts.size();
		}

		@Override
		public Object getItem(int position) {

			return mProducts.get(position).get("thumb");
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// New cells are 40 dp squares converted to pixels; recycled cells keep their size and
			// only get a new image.
			if (convertView == null) {
				imageView = new ImageView(mContext);
				int width = BitmapUtil.dip2px(MultiGoodsActivity.this, 40);
				int height = width;
				imageView.setLayoutParams(new AbsListView.LayoutParams(width,
						height));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				imageView = (ImageView) convertView;
			}
			ImageLoader.getInstance().displayImage(
					StringUtil.getUrlPath(mProducts.get(position)
							.get("thumb")), imageView);

			return imageView;
		}

	}

	class MultiGoodsReponseHandler extends AsyncHttpResponseHandler {

		private int type;

		public MultiGoodsReponseHandler(int type) {
			this.type = type;
		}

		@Override
		public void onFinish() {
			// onFinish follows both success and failure, so the progress bar and progress dialog
			// are hidden either way.
			mCenterProgress.setVisibility(View.INVISIBLE);
			ShowUtil.progressDismiss();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The body is decoded with the platform default charset.
			String content = new String(responseBody);
			if (type == 0) {
				processLoadMulti(content);
			} else if (type == 1) {
				processMoreDetail(content);
			} else if (type == 2) {
				processAddCart(content);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 is the address screen opened by processAddCart. The saved selection is
		// sent again only when the result holds both an address and a name.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				String address = data.getStringExtra("address");
				String name = data.getStringExtra("name");
				if (address != null && name != null) {
					if (mTempSelectedData != null) {
						addGoods2Cart(null, null);
					}
				}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The statistics agent is told of each resume here and of each pause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}
