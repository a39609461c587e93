/*
 * Shows one detail screen for a product, video, topic or recommendation item. The screen kind
 * comes from the "fragmentType" extra. onCreate either loads the detail at once or first replays a
 * saved login through autoLogin, and each path of autoLogin ends in loadData. loadData fetches the
 * endpoint chosen by getUrl through DetailResponseHandler, which parses the reply into the shared
 * hashMapData map; its onFinish then calls loadAllView to fill the cover, publisher, follow
 * button, related products and liker avatars. Like, share and follow taps are ignored until
 * hashMapData exists. Likes change only local state and send a broadcast, while follow sends a
 * request and flips the button when the reply allows it.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.DaoFactory;
import com.telberex.ishare.fragment.FragmentUtil;
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.Logger;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;
import com.telberex.ishare.view.BadgeView;
import com.telberex.ishare.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Handles its own clicks: initView registers this activity on eight views, and onClick routes each
 * tap by view id.
 */
public class SingleGoodsVideoActivity extends Activity implements View.OnClickListener {
	public static final String TAG_SINGLEGOODSVIDEO = "SingleGoodsVideoActivity";
	/**
	 * Request kinds passed to DetailResponseHandler; GET_ALL_SINGLE_DETAIL replaces hashMapData
	 * and rebuilds the views, while CONCERN only reads the reply and may toggle the follow button.
	 */
	private final int GET_ALL_SINGLE_DETAIL = 1001;
	private final int CONCERN = 1002;

	private ImageView singleGoodPic;
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout goodsPic;
	private ImageView userPhoto;
	private TextView username;
	private TextView time;
	private Button btnConcern;
	private TextView goodDetails;
	private GridView relateGoods;
	private ImageView likeBtn;
	private ImageView weixinBtn;
	private ImageView weiboBtn;
	private ImageView btnLeft;
	private ImageView btnRigth;
	private ProgressBar mProgress;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageViewVideoMark;
	private BadgeView mBadgeView;
	private LinearLayout interestPersons;
	/**
	 * Flat string map of the detail reply, null until a reply has parsed; nested fields such as
	 * products, publisher and like_user stay JSON strings and are parsed where they are used.
	 */
	private HashMap<String, String> hashMapData;
	/**
	 * Chooses the endpoint in getUrl, and whether the video mark is shown and a tap on the photo
	 * area opens the player.
	 */
	private String mFragmentType = null;
	/**
	 * When this is "yes", like broadcasts carry type "original" instead of the fragment type.
	 */
	private String originalMark;
	private String single_id;
	private TextView tvTitle;
	/**
	 * The value "2" makes back navigation open MainActivity before finishing, and adds a third "1"
	 * argument to the topic URL.
	 */
	private String tag;
	private RelativeLayout photoOrVideoView;
	/**
	 * Set only in loadAllView and only for the video fragment types; stays null for every other
	 * type.
	 */
	private String video_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_single_goods_video);
		mFragmentType = getIntent().getStringExtra("fragmentType");
		originalMark = getIntent().getStringExtra("original_mark");
		single_id = getIntent().getStringExtra("id");
		tag=getIntent().getStringExtra("tag");
		// Views must be bound before mProgress is shown and before any request starts, because the
		// response callbacks write to these fields.
		initView();
		mProgress.setVisibility(View.VISIBLE);
		// An offline user may have saved credentials; autoLogin tries them and then calls loadData
		// on every path, so the detail loads exactly once either way.
		if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
			autoLogin();
		}else {
			loadData();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		initCartButton();
	}
	private void initView() {
		singleGoodPic = (ImageView) findViewById(R.id.iv_single_goods_video_good_pic);
		photoOrVideoView=(RelativeLayout) findViewById(R.id.rl_photo_video_view);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hs_goods_view);
		goodsPic = (LinearLayout) findViewById(R.id.ll_single_goods_video_goods);
		userPhoto = (ImageView) findViewById(R.id.iv_single_goods_video_photo);
		username = (TextView) findViewById(R.id.tv_single_goods_video_username);
		time = (TextView) findViewById(R.id.tv_single_goods_video_time);
		btnConcern = (Button) findViewById(R.id.btn_single_concern);
		goodDetails = (TextView) findViewById(R.id.tv_single_goods_video_detail);
		relateGoods = (GridView) findViewById(R.id.gv_single_goods_video_goods);
		likeBtn = (ImageView) findViewById(R.id.iv_single_goods_video_like);
		weixinBtn = (ImageView) findViewById(R.id.iv_single_goods_video_weixin);
		weiboBtn = (ImageView) findViewById(R.id.iv_single_goods_video_weibo);
		mProgress = (ProgressBar) findViewById(R.id.center_progress);
		imageView1 = (ImageView) findViewById(R.id.iv_mark1);
		imageView2 = (ImageView) findViewById(R.id.iv_mark2);
		imageViewVideoMark= (ImageView) findViewById(R.id.iv_video_1);
		interestPersons = (LinearLayout) findViewById(R.id.ll_single_goods_video_interest_person);
		btnLeft = (ImageView) findViewById(R.id.iv_left_btn);
		btnRigth = (ImageView) findViewById(R.id.iv_right_btn);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		btnLeft.setOnClickListener(this);
		btnRigth.setOnClickListener(this);
		likeBtn.setOnClickListener(this);
		weixinBtn.setOnClickListener(this);
		weiboBtn.setOnClickListener(this);
		btnConcern.setOnClickListener(this);
		userPhoto.setOnClickListener(this);
		photoOrVideoView.setOnClickListener(this);
	}

	/**
	 * An unmatched fragment type makes getUrl return "", and that empty URL is still passed to the
	 * client.
	 */
	public void loadData(){
		String url = getUrl();
		Log.i("zff", "singleGoodsVideoAcitvity:" + url);
		IShareClient.get(url, new DetailResponseHandler(GET_ALL_SINGLE_DETAIL));
	}

	
	
	
	/**
	 * Builds two views from the same product list: a row of images in goodsPic and a grid backed
	 * by RelativeGoodsAdapter; both open SingleGoodsActivity with the product id as "bp_id".
	 */
	public void showProductionView() {
		photoOrVideoView.setFocusable(true);
		photoOrVideoView.setFocusableInTouchMode(true);
		photoOrVideoView.requestFocus();
		// An empty "products" string adds nothing; a list that fails to parse shows a short toast
		// instead.
		if (!hashMapData.get("products").equals("")) {
			final List<HashMap<String, String>> products = SaxJson
					.getListMapByJSON(hashMapData.get("products"), "");
			if(products == null){
				ShowUtil.shortShow("没有关联商品");
			}else{
			for (int i = 0; i < products.size(); i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.relative_goods, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.relative_goods_iv);
				ImageLoader.getInstance().displayImage(
						StringUtil.getPictureUrlPath(products.get(i).get(
								"pic")), imageView,
						ImageOptionsHelper.mBigGoodsImageOptions);
				// The product id rides on the view tag so the listener can read it back from the
				// tapped view; the "" + concatenation turns a missing id into the text "null".
				imageView.setTag(""
						+ products.get(i).get("product_id"));
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								SingleGoodsVideoActivity.this,
								SingleGoodsActivity.class);
						intent.putExtra("bp_id", (String) v.getTag());
						intent.putExtra("tag","SingleGoodsVideoActivity");
						startActivity(intent);
					}
				});
				goodsPic.addView(view);
			}

			// Grid positions index the same products list, so a tap at position 2 opens the
			// product in products.get(2).
			RelativeGoodsAdapter adapter = new RelativeGoodsAdapter(products);
			relateGoods.setAdapter(adapter);
			relateGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(SingleGoodsVideoActivity.this,
							SingleGoodsActivity.class);
					intent.putExtra("bp_id", products.get(position)
							.get("product_id"));
					intent.putExtra("tag","SingleGoodsVideoActivity");
					startActivity(intent);
				}
			});
			SystemUtil.setGridViewHeight(relateGoods);
		}
		}
	}

	/**
	 * Replays saved credentials in two steps: a POST to user/login, and on success a GET of
	 * login_check_device_token with the same account and password, whose reply fills the User
	 * singleton.
	 */
	public void autoLogin() {
		// No saved account means no login attempt; the detail loads as an offline user.
		if (PreferencesUtil.getString(this, "default_account", "")
				.equals("")) {
			loadData();
		} else {
			final String account = PreferencesUtil.getString(this,
					"default_account", "");
			final String pw = PreferencesUtil.getString(this,
					"default_pw", "");
			String urlNew = StringUtil.getAPIUrlPath("user/login");
			RequestParams requestParams = new RequestParams();
			requestParams.put("username", account);
			requestParams.put("password", pw);
			Log.i("zff", account);
			IShareClient.post(urlNew, requestParams,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String url = StringUtil.getUrlPath(
									"json_profile/login_check_device_token",
									account, pw);
							IShareClient.get(url,
									new AsyncHttpResponseHandler() {

										// onFinish follows either success or failure of the check,
										// so loadData runs once whatever the check returns.
										@Override
										public void onFinish() {
											super.onFinish();
											loadData();
										}

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] responseBody) {
											HashMap<String, String> map = SaxJson
													.getMap4JsonObject(new String(
															responseBody));
											// A null map or msg_type "0" leaves the User
											// untouched; any other msg_type becomes the user
											// state, and the points, nickname, cart count and
											// avatar are copied in.
											if (map == null) {
											} else if (map.get("msg_type")
													.equals("0")) {
											} else {
												User.getInstance().setState(
														UserState.getState(Integer
																.parseInt(map
																		.get("msg_type"))));
												User.getInstance().setIPoint(
														Integer.parseInt(map
																.get("user_ipoint")));
												User.getInstance().setNickName(
														map.get("nickname"));
												User.getInstance()
														.setCartCount(
																Integer.parseInt(map.get("cart_count")));
												User.getInstance()
														.setHeadIconUrl(
																StringUtil
																		.getPictureUrlPath(map
																				.get("avatar")));
											}
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {

										}
									});
						}

						// A failed login still loads the detail, so the screen never stays empty
						// because of login.
						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {
							loadData();
						}
					});
		}
	}
	
	/**
	 * Fits liker avatars into one row: it measures one avatar cell and divides the screen width
	 * less 20 by it. With a cell of 44 and a screen of 1080, num is 1060 / 44 = 24; a like_count
	 * of 30 then shows 23 avatars plus a cell holding "30", while a count of 24 or fewer shows
	 * every liker with a non-empty head image.
	 */
	public void showLikeUserPhotos() {
		View view2 = LayoutInflater.from(this).inflate(R.layout.like_userphotos,
				null);
		// Raw ints used as MeasureSpecs carry mode UNSPECIFIED (the top mode bits are zero), so
		// the measured width is the cell's natural width.
		view2.measure(48, 40);
		int single = view2.getMeasuredWidth();
		int screenWidth = SystemUtil.getScreenWidth(this) - 20;
		int num = screenWidth / single;

		final List<HashMap<String, String>> likeUsers = SaxJson.getListMap4JsonArray(SaxJson.getNonNullValue(hashMapData, "like_user"), "");
		int likeCountNum = 0;
		String likeCount=SaxJson.getNonNullValue(hashMapData, "like_count");
		// A missing or empty like_count stays 0, which always selects the branch that shows the
		// avatars themselves.
		if(!TextUtils.isEmpty(likeCount))
			likeCountNum=Integer.parseInt(likeCount);
		if (likeCountNum > num) {
			// Stopping at num - 1 leaves the last slot of the row for the count cell; the size
			// check also stops early when the list holds fewer users.
			for (int i = 0; likeUsers != null && i < num - 1 && i < likeUsers.size(); i++) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.like_userphotos, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_userphoto);
				String userPhotoPath=StringUtil.getPictureUrlPath(SaxJson.getNonNullValue(likeUsers.get(i), "user_head"));
				ImageLoader.getInstance().displayImage(userPhotoPath, imageView,ImageOptionsHelper.mLikeHeadImageOptions);
				interestPersons.addView(view);
			}
			View viewNum = LayoutInflater.from(this).inflate(
					R.layout.like_userphotos_num, null);
			TextView textView = (TextView) viewNum
					.findViewById(R.id.tv_userphoto_num);
			textView.setText(likeCount +"");
			interestPersons.addView(viewNum);
		} else if (likeUsers != null && likeUsers.size() > 0) {
			for (int i = 0; i < likeUsers.size(); i++) {
				String userPhotoPath=StringUtil.getPictureUrlPath(SaxJson.getNonNullValue(likeUsers.get(i), "user_head"));
				
				View view = LayoutInflater.from(this).inflate(
						R.layout.like_userphotos, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.iv_userphoto);
				ImageLoader.getInstance().displayImage(userPhotoPath, imageView,ImageOptionsHelper.mLikeHeadImageOptions);
				// The image load has already started, but a liker with an empty user_head is not
				// added to the row.
				if(!likeUsers.get(i).get("user_head").equals("")){
				interestPersons.addView(view);
				}
			}

		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Before the detail has parsed, like, share and follow taps return at once; back, cart,
		// avatar and photo taps still work.
		if (hashMapData == null && (id == R.id.iv_single_goods_video_like || id == R.id.iv_single_goods_video_weixin
				|| id == R.id.iv_single_goods_video_weibo || id == R.id.btn_single_concern)) {
			return;
		}
		if (id == R.id.iv_left_btn) {
			Intent mintent = new Intent();
			// Same back rule as onKeyDown: tag "2" opens MainActivity, then the screen always
			// finishes.
			if(tag!=null&&"2".equals(tag)){
				mintent.setClass(SingleGoodsVideoActivity.this, MainActivity.class);
				startActivity(mintent);
			}
			finish();
		} else if (id == R.id.iv_right_btn) {
			FragmentUtil.getCartInfo(this);
		} else if (id == R.id.iv_single_goods_video_like) {
			// needLogin only opens the login screen and never stops the next call; clickLikeBtn
			// and dealConcern check the user state themselves and do nothing offline, while the
			// share screens open either way.
			needLogin();
			clickLikeBtn();
		} else if (id == R.id.iv_single_goods_video_weixin) {
			needLogin();
			share2Weixin(StringUtil.getPictureUrlPath(hashMapData.get("cover")),StringUtil.getUrlPath(hashMapData.get("share_url")));
		} else if (id == R.id.iv_single_goods_video_weibo) {
			needLogin();
			share2Weibo(StringUtil.getPictureUrlPath(hashMapData.get("cover")));
		} else if (id == R.id.btn_single_concern) {
			needLogin();
			dealConcern((Button) v);
		} else if (id == R.id.iv_single_goods_video_photo) {
			String userName = SaxJson.getNonNullValue(hashMapData, "username");
			String nickName = SaxJson.getNonNullValue(hashMapData, "nickname");
			Intent intent = new Intent(this, UserHomePageActivity.class);
			intent.putExtra("username", userName);
			intent.putExtra("nickname", nickName);
			startActivity(intent);
		} else if (id == R.id.rl_photo_video_view) {//点击图片或视频部分
			if(mFragmentType.equals("video")||mFragmentType.equals("original_video")||
					mFragmentType.equals("main_list_video")||mFragmentType.equals("share_detail_video")){
				if(video_id==null||video_id.equals("")){
					ShowUtil.shortShow("没有视频");
					return;
				}
				Intent intent1=new Intent(this,PlayerActivity.class);
			
				intent1.putExtra("id", video_id);
				startActivity(intent1);
			}
		}

	}
	
	/**
	 * Opens LoginActivity with request code 1 and a slide-in-from-bottom transition whenever the
	 * user is offline.
	 */
	public void needLogin() {
		if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
			ShowUtil.shortShow(getString(R.string.not_login));
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.incoming_bottom_in,
					R.anim.outgoing_stay_out);
		}
	}
	
	/**
	 * Toggles the like locally and sends no request here. With like_count "5" and user_like_it
	 * "false", the button becomes selected and the map holds "true" and "6". A broadcast carrying
	 * the type and id then tells other listeners about the change.
	 */
	public void clickLikeBtn() {
		if (User.getInstance().getState() != UserState.USER_OFF_LINE) {
			// 修改本地状态，即刻体现到UI上
			// 发送广播，告诉其他地方点赞
			if (single_id != null) {
				boolean isLike = Boolean.parseBoolean(hashMapData
						.get("user_like_it"));
				int count = Integer.parseInt(hashMapData.get("like_count"));
				if (isLike) {
					likeBtn.setSelected(false);
					hashMapData.put("user_like_it", "false");
					count--;
				} else {
					likeBtn.setSelected(true);
					hashMapData.put("user_like_it", "true");
					count++;
				}
				hashMapData.put("like_count", count + "");
				Intent intent = new Intent("com.telberex.goods.likes");
				// Items opened as originals report type "original" so listeners can match them,
				// whatever the fragment type.
				if (originalMark != null && originalMark.equals("yes")) {
					intent.putExtra("type", "original");
				} else {
					intent.putExtra("type", mFragmentType);
				}
				intent.putExtra("id", single_id);
				sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * The button text serves as the follow state: the add text calls add_concern, the cancel text
	 * calls cancel_concern, and any other text sends nothing. The publisher's username comes from
	 * the nested publisher JSON, and the reply is handled by DetailResponseHandler(CONCERN).
	 */
	public void dealConcern(Button btn) {
		if (User.getInstance().getState() != UserState.USER_OFF_LINE) {
			String mUserName=SaxJson.getNonNullValue(SaxJson.getMap4JsonObject(hashMapData.get("publisher")), "username");
			String url = "";
			if (btn.getText().equals(getString(R.string.add_concern))) {
				url = StringUtil.getUrlPath("json_friend/add_concern",
						mUserName);
			} else if (btn.getText().equals(getString(R.string.cancel_concern))) {
				url = StringUtil.getUrlPath("json_friend/cancel_concern",
						mUserName);
			}
			if (!url.equals("")) {
				mProgress.setVisibility(View.VISIBLE);
				IShareClient.get(url, new DetailResponseHandler(CONCERN));
			}
		}
	}
	
	/**
	 * Passes the cover thumbnail, the item id and share_url exactly as received; the Weixin path
	 * instead runs share_url through StringUtil.getUrlPath.
	 */
	public void share2Weibo(String thumbUrl) {
		Logger.i(thumbUrl);
		Intent intent = new Intent(this, Share2WeiboActivity.class);
		intent.putExtra("thumb", thumbUrl);
		intent.putExtra("id", single_id);
		intent.putExtra("shareUrl", hashMapData.get("share_url"));
		startActivity(intent);
	}
	
	/**
	 * A three-item dialog: item 0 shares to a chat with isFriend "false", item 1 to the timeline
	 * with isFriend "true", and item 2 only dismisses.
	 */
	public void share2Weixin(final String picUrl, final String shareUrl) {
		CharSequence[] items = { getString(R.string.share_weixin_session),
				getString(R.string.share_weixin_timeline),
				getString(R.string.cancel) };
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.weixin))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							Intent intent = new Intent(SingleGoodsVideoActivity.this,WXEntryActivity.class);
							intent.putExtra("isFriend", "false");
							intent.putExtra("picUrl",picUrl);
							intent.putExtra("shareUrl",shareUrl);
							startActivity(intent);
							Log.i("www", "分享到会话");
						} else if (item == 1) {
							Intent intent = new Intent(SingleGoodsVideoActivity.this,WXEntryActivity.class);
							intent.putExtra("isFriend", "true");
							intent.putExtra("picUrl",picUrl);
							intent.putExtra("shareUrl",shareUrl);
							startActivity(intent);
							Log.i("www", "分享到朋友圈");
						} else {
							dialog.dismiss();
						}
					}
				}).create();
		dlg.show();
	}
	
	
	/**
	 * Grid cells for related products; each bind loads the "pic" image and sets the "name" and
	 * "i_price" text from the map at that position.
	 */
	class RelativeGoodsAdapter extends BaseAdapter {
		List<HashMap<String, String>> mProducts;

		public RelativeGoodsAdapter(List<HashMap<String, String>> products) {
			mProducts = products;
		}

		@Override
		public int getCount() {
			return mProducts.size();
		}

		@Override
		public Object getItem(int position) {
			return mProducts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled view is offered; a recycled cell is rebound with the
			// new position's data below.
			if (convertView == null) {
				convertView = LayoutInflater.from(SingleGoodsVideoActivity.this)
						.inflate(R.layout.relative_goods_gridview, null);
			}
				ImageView goodsPic = (ImageView) convertView
						.findViewById(R.id.iv_single_goods_video_good_gridview_pic);
				ImageLoader
						.getInstance()
						.displayImage(
								StringUtil.getPictureUrlPath(mProducts.get(
										position).get("pic")),
								goodsPic,
								ImageOptionsHelper.mBigGoodsImageOptions);
				TextView pro_name = (TextView) convertView
						.findViewById(R.id.tv_single_goods_detail_name);
				TextView pro_price = (TextView) convertView
						.findViewById(R.id.tv_goods_gridview_price);
				pro_name.setText(mProducts.get(position).get("name"));
				pro_price.setText(mProducts.get(position).get("i_price"));
			return convertView;
		}

	}
	
	/**
	 * Offline users get their cart count from the local cart DAO, written into User first;
	 * logged-in users keep the count set at login. The badge is created once on the right button,
	 * refreshed on later calls, and hidden when the count is 0.
	 */
	public void initCartButton() {
		if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
			int count = DaoFactory.getCartGoodsDao().getGoodsCount();
			User.getInstance().setCartCount(count);
		}
		if (mBadgeView == null) {
			mBadgeView = new BadgeView(this, btnRigth); 
			mBadgeView.setText(String.valueOf(User.getInstance().getCartCount())); 
			mBadgeView.setTextSize(getResources().getDimension(R.dimen.badge_view_textsize));
			mBadgeView.setBadgeMargin(getResources().getInteger(R.integer.badgeViewMargin));
			mBadgeView.show();
		} else {
			mBadgeView.setText(String.valueOf(User.getInstance().getCartCount())); 
			mBadgeView.show();
		}
		if(User.getInstance().getCartCount()==0){
			mBadgeView.hide();
		}
	}
	
	/**
	 * Maps groups of fragment types to four endpoints: product, video, topic and recommend. For
	 * example, "main_list_video" with id "42" builds getAPIUrlPath("video", "42"). Any type
	 * outside these groups yields "".
	 */
	public String getUrl() {
		String url = "";
		if (mFragmentType.equals("like") || 
				mFragmentType.equals("bargain")||mFragmentType.equals("main_list_product")) {
			url = StringUtil.getAPIUrlPath("product", single_id);
		} else if (mFragmentType.equals("video") || mFragmentType.equals("original_video") ||
				mFragmentType.equals("main_list_video")||mFragmentType.equals("share_detail_video")) {
			url = StringUtil.getAPIUrlPath("video", single_id);
		} else if (mFragmentType.equals("activity")||mFragmentType.equals("main_list_topic")) {
			if(tag!=null&&"2".equals(tag)){
				url=StringUtil.getAPIUrlPath("topic", single_id,"1");
			}else{
				url=StringUtil.getAPIUrlPath("topic", single_id);
			}
		} else if (mFragmentType.equals("main_list_recommend")||mFragmentType.equals("original_recommend")
				||mFragmentType.equals("share_detail_recommend")) {
			url = StringUtil.getAPIUrlPath("recommend", single_id);
		}
		return url;
	}

	/**
	 * Flips the follow button by its current text; text matching neither string leaves the button
	 * unchanged.
	 */
	public void toggleConcern() {
		if (btnConcern.getText().equals(getString(R.string.cancel_concern))) {
			btnConcern.setText(R.string.add_concern);
			btnConcern.setSelected(false);
			btnConcern.setTextColor(Color.parseColor("#f15e4c"));
		} else if (btnConcern.getText().equals(getString(R.string.add_concern))) {
			btnConcern.setText(R.string.cancel_concern);
			btnConcern.setSelected(true);
			btnConcern.setTextColor(Color.parseColor("#666666"));
		}
	}
	
	/**
	 * Sets the follow button straight from the server flag, using the same text, selection and
	 * color pairs as toggleConcern.
	 */
	public void initConcern(boolean isConcern) {
		if (isConcern) {
			btnConcern.setSelected(true);
			// 设置状态按钮背景
			btnConcern.setText(R.string.cancel_concern);
			btnConcern.setTextColor(Color.parseColor("#666666"));
		} else {
			btnConcern.setSelected(false);
			btnConcern.setText(R.string.add_concern);
			btnConcern.setTextColor(Color.parseColor("#f15e4c"));
		}
	}
	/**
	 * One handler serves both requests; mType picks how onSuccess parses the reply. The library
	 * runs onFinish after onSuccess or onFailure, so the spinner hides and, for the detail
	 * request, the views are built in one place.
	 */
	class DetailResponseHandler extends AsyncHttpResponseHandler {
		private int mType = 0;

		public DetailResponseHandler(int type) {
			mType = type;
		}

		@Override
		public void onFinish() {
			super.onFinish();
			mProgress.setVisibility(View.INVISIBLE);
			// hashMapData stays null when the detail failed to parse, giving a toast and no view
			// build; a follow request only starts once hashMapData exists.
			if (hashMapData == null) {
				ShowUtil.shortShow("加载数据失败");
			} else {
				if (mType == GET_ALL_SINGLE_DETAIL) {
					loadAllView();
				}
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String content = new String(responseBody);
			Log.i("zff", "singleGoodsVideoActivity:"+content);
			if (mType == GET_ALL_SINGLE_DETAIL) {
				// Only a non-null extracted payload replaces hashMapData, so a reply that yields
				// nothing leaves the earlier data in place.
				String backString = SaxJson.parseSaxConnectFirst(content);
				if (backString != null) {
					hashMapData = SaxJson
							.getMap4JsonObject(backString);
					
				}
			} else if (mType == CONCERN) {
				HashMap<String, String> result = SaxJson
						.getMap4JsonObject(content);
				if (result != null && !result.isEmpty()) {
					ShowUtil.shortShow(result.get("msg"));
					// A reply with a "type" field toggles the button only when it is "1"; a reply
					// without one toggles whenever it is non-empty.
					if (result.containsKey("type")) {
						if (result.get("type").equals("1")) {
							toggleConcern();
						}
					} else {
						toggleConcern();
					}
				}
			}
		}

		/**
		 * Hides the spinner early; onFinish still follows and shows the failure toast if no detail
		 * was ever parsed.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			mProgress.setVisibility(View.INVISIBLE);
		}
	}
 	/**
 	 * Fills the screen from hashMapData after the detail request; the product image row stays
 	 * hidden, so related products show only in the grid.
 	 */
 	private void loadAllView() {
		imageView1.setVisibility(View.VISIBLE);
		imageView2.setVisibility(View.VISIBLE);
		btnConcern.setVisibility(View.VISIBLE);
		likeBtn.setVisibility(View.VISIBLE);
		horizontalScrollView.setVisibility(View.GONE);
		if(mFragmentType.equals("video") || mFragmentType.equals("original_video")||
				mFragmentType.equals("main_list_video")||mFragmentType.equals("share_detail_video")){
			imageViewVideoMark.setVisibility(View.VISIBLE);
			video_id=SaxJson.getNonNullValue(hashMapData, "youku_video_id");
			Log.i("zff","hashMapData:"+hashMapData.toString());
		}else{
			imageViewVideoMark.setVisibility(View.INVISIBLE);
		}
		ImageLoader.getInstance().displayImage(
				StringUtil.getPictureUrlPath(hashMapData.get("cover")),
				singleGoodPic, ImageOptionsHelper.mBigGoodsImageOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					// Scales the cover to full screen width and keeps its aspect ratio: a 540×300
					// image on a 1080-wide screen gets a height of 1080 / 540 × 300 = 600.
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						int width = SystemUtil
								.getScreenWidth(SingleGoodsVideoActivity.this
										.getApplication());
						float height = ((float) width / loadedImage.getWidth())
								* loadedImage.getHeight();
						singleGoodPic
								.setLayoutParams(new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										(int) height));

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		HashMap<String, String> publisher = SaxJson.getMap4JsonObject(hashMapData.get("publisher"));
		String userPhotoPath=SaxJson.getNonNullValue(publisher, "user_head");
		String nickName=SaxJson.getNonNullValue(publisher, "nickname");
		ImageLoader.getInstance().displayImage(
				StringUtil.getPictureUrlPath(userPhotoPath), userPhoto,
				ImageOptionsHelper.mHeadImageOptions);
		
		// A missing or empty is_concern shows the user as not followed.
		String isConcern = hashMapData.get("is_concern");
		if (!TextUtils.isEmpty(isConcern)) {
			initConcern(Boolean.parseBoolean(isConcern));
		}else{
			initConcern(false);
		}
		username.setText(nickName);
		time.setText(hashMapData.get("stream_time"));
		goodDetails.setText(hashMapData.get("content"));
		tvTitle.setText(hashMapData.get("content"));
		// parseBoolean gives false for null or any text other than "true", so a missing flag
		// leaves the like button unselected.
		boolean isLike = Boolean.parseBoolean(hashMapData.get("user_like_it"));
		if (isLike) {
			likeBtn.setSelected(isLike);
		} else {
			likeBtn.setSelected(isLike);
		}
		showProductionView();

		showLikeUserPhotos();
	}
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent mintent = new Intent();
				if(tag!=null&&"2".equals(tag)){
					mintent.setClass(SingleGoodsVideoActivity.this, MainActivity.class);
					startActivity(mintent);
				}
				finish();
	    	}
	    	return super.onKeyDown(keyCode, event);  
		}
}
