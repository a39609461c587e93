/*
 * Backs a feed list in which each row is a map of strings, some of whose values (publisher,
 * merchant, products) are JSON text parsed on demand through SaxJson. getView first binds the
 * parts every row shares: avatar, nickname, cover, time, title and like button. It then shows or
 * hides the cover area, the picture grid and the price bar according to the fragment type fixed at
 * construction, and for "main" and "original" also according to the row's own "type". Taps open a
 * user page or SingleGoodsVideoActivity, with extras derived from the same two type values. A like
 * tap from an online user sends a request whose answer is written back into the row before the
 * list is redrawn.
 */
package com.telberex.ishare.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.Activity.LoginActivity;
import com.telberex.ishare.Activity.SingleGoodsVideoActivity;
import com.telberex.ishare.Activity.UserHomePageActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainListAdapter extends BaseAdapter {
	/**
	 * These four values are passed as the "fragmentType" extra only for rows of the "main"
	 * fragment, chosen by the row's "type" value, so the detail screen can tell which kind of
	 * main-feed entry it opened.
	 */
	public static final String MAIN_PRODUCT = "main_list_product";
	public static final String MAIN_TOPIC = "main_list_topic";
	public static final String MAIN_RECOMMEND = "main_list_recommend";
	public static final String MAIN_VIDEO = "main_list_video";
	private FragmentActivity mContext;

	/**
	 * Compared against "main", "original", "like", "bargain", "video", "original_video",
	 * "activity" and "original_recommend". Any other value matches no layout branch, gives the
	 * like request a null url and opens the detail screen with no extras. A null value throws on
	 * the first getView, because equals is called on it.
	 */
	private String mFragmentType;
	/**
	 * Created once in the constructor and refilled in place by refreshAdapterList. getItem hands
	 * out these same map objects, so changes made through them show up in the list.
	 */
	private List<HashMap<String, String>> mListData = null;

	public MainListAdapter(FragmentActivity context, String fragmentType) {
		mContext = context;
		mFragmentType = fragmentType;
		mListData = new ArrayList<HashMap<String, String>>();
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the stored map itself rather than a copy.
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Standard holder pattern: the child views are looked up once per inflated row and kept in
		// the tag, so recycled rows skip every findViewById call.
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_list_fragment_item, null);
			viewHolder.mMainListTime = (TextView) convertView.findViewById(R.id.tv_share_time);
			viewHolder.mMainListTitle = (TextView) convertView.findViewById(R.id.list_fragment_title);
			viewHolder.mMainListUserPhoto = (ImageView) convertView.findViewById(R.id.iv_userphoto);
			viewHolder.mMainListUsername = (TextView) convertView.findViewById(R.id.tv_username);

			viewHolder.mMainListGridview = (GridView) convertView.findViewById(R.id.gv_goods_pic);
			viewHolder.mMainListRelative_video = (RelativeLayout) convertView.findViewById(R.id.fragment_item_video);
			viewHolder.mMainListGoodsPic = (ImageView) convertView.findViewById(R.id.iv_goods_pic);
			viewHolder.mMainListVideo1 = (ImageView) convertView.findViewById(R.id.iv_video_1);
			viewHolder.mMainListVideo2 = (ImageView) convertView.findViewById(R.id.iv_video_2);
			viewHolder.mMainListVideo3 = (ImageView) convertView.findViewById(R.id.iv_video_3);
			viewHolder.mMainListVideo4 = (View) convertView.findViewById(R.id.view_video_4);

			viewHolder.mMainListGoodsPrice = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_item_good_price);
			viewHolder.mMainListMall = (TextView) convertView.findViewById(R.id.tv_main_list_mall);
			viewHolder.mMainListPrice = (TextView) convertView.findViewById(R.id.tv_main_list_price);
			viewHolder.mMainListStock = (TextView) convertView.findViewById(R.id.tv_main_list_stock);
			viewHolder.mMainListLocation = (TextView) convertView.findViewById(R.id.tv_main_list_location);

			viewHolder.mMainListLike = (Button) convertView.findViewById(R.id.btn_fragment_like);
			viewHolder.mMainListDetail = (Button) convertView.findViewById(R.id.btn_fragment_goods_detail);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Listeners are set again on every bind because they capture this call's position. A
		// recycled row that kept an old listener would open the previous row's user.
		viewHolder.mMainListUserPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				toUserHomePageActivity(position);
			}
		});
		viewHolder.mMainListUsername.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				toUserHomePageActivity(position);
			}
		});

		// Every layout branch below sets the visibility of the cover area, grid and price bar
		// explicitly, because a recycled row still carries the state left by its last bind. "like"
		// and "bargain" share one layout and differ only inside setViewMainListGoodsPrice.
		setCommonPublisher(viewHolder, position);
		if (mFragmentType.equals("main") || mFragmentType.equals("original")) {
			setAllView(viewHolder, position);
		} else if (mFragmentType.equals("like")) {
			setBargainView(viewHolder, position);
		} else if (mFragmentType.equals("bargain")) {
			setBargainView(viewHolder, position);

		} else if (mFragmentType.equals("video") || mFragmentType.equals("original_video")) {
			setVideoView(viewHolder, position);
		} else if (mFragmentType.equals("activity")) {
			setActivityView(viewHolder, position);
		} else if (mFragmentType.equals("original_recommend")) {
			hideVideoBackground(viewHolder);
			viewHolder.mMainListRelative_video.setVisibility(View.VISIBLE);
			viewHolder.mMainListGridview.setVisibility(View.GONE);
			viewHolder.mMainListGoodsPrice.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * The publisher value is a JSON object string. Only its username and nickname are passed on,
	 * as extras of the same names.
	 */
	private void toUserHomePageActivity(int position) {
		String publisher = mListData.get(position).get("publisher");
		HashMap<String, String> hashMap = SaxJson.getMap4JsonObject(publisher);
		String userName = SaxJson.getNonNullValue(hashMap, "username");
		String nickName = SaxJson.getNonNullValue(hashMap, "nickname");
		Intent intent = new Intent(mContext, UserHomePageActivity.class);
		intent.putExtra("username", userName);
		intent.putExtra("nickname", nickName);
		mContext.startActivity(intent);
	}

	/**
	 * Cover image without the video overlays, plus the price bar.
	 */
	private void setBargainView(ViewHolder viewHolder, int position) {
		hideVideoBackground(viewHolder);
		viewHolder.mMainListRelative_video.setVisibility(View.VISIBLE);
		viewHolder.mMainListGridview.setVisibility(View.GONE);
		viewHolder.mMainListGoodsPrice.setVisibility(View.VISIBLE);
		setViewMainListGoodsPrice(viewHolder, position);

	}

	/**
	 * The cover area with all four overlay views visible marks the row as a video. The price bar
	 * and grid stay hidden.
	 */
	private void setVideoView(ViewHolder viewHolder, int position) {
		showVideoBackground(viewHolder);
		viewHolder.mMainListRelative_video.setVisibility(View.VISIBLE);
		viewHolder.mMainListGridview.setVisibility(View.GONE);
		viewHolder.mMainListGoodsPrice.setVisibility(View.GONE);
	}

	/**
	 * Topic-style row: a grid of product pictures replaces the single cover. Any grid cell opens
	 * the detail of the whole row, because the tapped cell's pos is ignored.
	 */
	private void setActivityView(ViewHolder viewHolder, final int position) {
		viewHolder.mMainListRelative_video.setVisibility(View.GONE);
		viewHolder.mMainListGridview.setVisibility(View.VISIBLE);
		viewHolder.mMainListGoodsPrice.setVisibility(View.GONE);

		String products = mListData.get(position).get("products");
		// The products value is a JSON array text. The "pic" value of each element is collected in
		// order, and GridViewGoodsPicAdapter shows at most the first six.
		List<HashMap<String, String>> list = SaxJson.getListMapByJSON(products, "");
		ArrayList<String> picturesItem = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			picturesItem.add(list.get(i).get("pic"));
		}
		viewHolder.mMainListGridview.setAdapter(new GridViewGoodsPicAdapter(picturesItem));
		SystemUtil.setGridViewHeight(viewHolder.mMainListGridview);
		viewHolder.mMainListGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				startActivityToSingleVideo(position);
			}
		});
	}

	/**
	 * The four overlay views are shown only for video rows. Each non-video branch that shows the
	 * cover area calls this first, so a recycled video row loses its overlays.
	 */
	public void hideVideoBackground(ViewHolder viewHolder) {
		viewHolder.mMainListVideo1.setVisibility(View.GONE);
		viewHolder.mMainListVideo2.setVisibility(View.GONE);
		viewHolder.mMainListVideo3.setVisibility(View.GONE);
		viewHolder.mMainListVideo4.setVisibility(View.GONE);
	}

	public void showVideoBackground(ViewHolder viewHolder) {
		viewHolder.mMainListVideo1.setVisibility(View.VISIBLE);
		viewHolder.mMainListVideo2.setVisibility(View.VISIBLE);
		viewHolder.mMainListVideo3.setVisibility(View.VISIBLE);
		viewHolder.mMainListVideo4.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the price bar. For "bargain" the mall label is a fixed text; otherwise it is the
	 * merchant's display_name, or an empty string when the row has no "merchant" key. The price
	 * shows i_price followed by the yuan sign, and the location shows the saved "city" preference
	 * followed by a full-width colon.
	 */
	public void setViewMainListGoodsPrice(ViewHolder viewHolder, int position) {
		String display_name = "";
		if (mListData.get(position).containsKey("merchant")) {
			String merchant = mListData.get(position).get("merchant");
			HashMap<String, String> hashMap = SaxJson.getMap4JsonObject(merchant);
			display_name = SaxJson.getNonNullValue(hashMap, "display_name");
		}
		if (mFragmentType.equals("bargain")) {
			viewHolder.mMainListMall.setText("享买特价");
		} else {
			viewHolder.mMainListMall.setText(display_name);
		}

		viewHolder.mMainListPrice.setText(mListData.get(position).get("i_price") + "元");
		viewHolder.mMainListLocation.setText(PreferencesUtil.getString(mContext, "city", "") + "：");
		String str_stock = (String) SaxJson.getNonNullValue(mListData.get(position), "stock");
		// parseBoolean is true only for "true" in any letter case. A missing key or any other text
		// gives false and therefore shows "无货". For example, "TRUE" gives "有货" and "1" gives "无货".
		// "bargain" rows always show "有货".
		boolean stock = Boolean.parseBoolean(str_stock);
		if (mFragmentType.equals("bargain")) {
			viewHolder.mMainListStock.setText("有货");
		} else {
			if (stock) {
				viewHolder.mMainListStock.setText("有货");
			} else {
				viewHolder.mMainListStock.setText("无货");
			}
		}
	}

	/**
	 * Loads the row's "cover" picture into the cover image with the large goods options. This runs
	 * for every row, even those whose cover area is then hidden.
	 */
	public void showCoverPic(ViewHolder viewHolder, int position) {
		String cover = (String) SaxJson.getNonNullValue(mListData.get(position), "cover");
		String coverPath = StringUtil.getPictureUrlPath(cover);
		ImageLoader.getInstance().displayImage(coverPath, viewHolder.mMainListGoodsPic,
				ImageOptionsHelper.mBigGoodsImageOptions);
	}

	/**
	 * Binds everything that does not depend on the layout branch and sets the click handlers that
	 * all branches share. It must run before the branch-specific code in getView, which only
	 * adjusts visibility and fills the extra parts.
	 */
	public void setCommonPublisher(ViewHolder viewHolder, final int position) {
		String publisher = mListData.get(position).get("publisher");
		HashMap<String, String> hashMap = SaxJson.getMap4JsonObject(publisher);
		String userHeadPath = StringUtil.getPictureUrlPath(SaxJson.getNonNullValue(hashMap, "user_head"));
		ImageLoader.getInstance().displayImage(userHeadPath, viewHolder.mMainListUserPhoto,
				ImageOptionsHelper.mHeadImageOptions);
		viewHolder.mMainListUsername.setText(SaxJson.getNonNullValue(hashMap, "nickname"));

		showCoverPic(viewHolder, position);
		viewHolder.mMainListTime.setText(mListData.get(position).get("stream_time"));
		viewHolder.mMainListTitle.setText(mListData.get(position).get("content"));
		viewHolder.mMainListLike.setText(mListData.get(position).get("like_count") + "喜欢");
		// Only an exact "true" (in any letter case) marks the button selected. Both outcomes are
		// set, because a recycled button may still be selected from another row.
		boolean isLike = Boolean.parseBoolean(mListData.get(position).get("user_like_it"));
		if (isLike) {
			viewHolder.mMainListLike.setSelected(true);
		} else {
			viewHolder.mMainListLike.setSelected(false);
		}

		viewHolder.mMainListLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An offline user gets a toast and the login screen sliding in from the bottom,
				// and no request is sent.
				if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
					ShowUtil.shortShow(mContext.getString(R.string.not_login));
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					mContext.overridePendingTransition(R.anim.incoming_bottom_in, R.anim.outgoing_stay_out);
				} else {
					String url = null;
					// The endpoint and the id key both depend on the fragment type. "main" uses
					// "id", "like" and "bargain" use "product_id", "video" and "original_video"
					// use "video_id", "activity" uses "bp_id", and "original" uses "picOrVideoId".
					// For example, a "main" row of type "topic" with id "42" requests
					// getAPIUrlPath("topic/like", "42"). When no branch matches, url stays null
					// but refreshLike is still called.
					String dataType = mListData.get(position).get("type");
					if (mFragmentType.equals("main")) {
						String param = mListData.get(position).get("id");
						if (dataType.equals("product")) {
							url = StringUtil.getAPIUrlPath("product/like", param);
						} else if (dataType.equals("topic")) {
							url = StringUtil.getAPIUrlPath("topic/like", param);
						} else if (dataType.equals("recommend")) {
							url = StringUtil.getAPIUrlPath("recommend/like", param);
						} else if (dataType.equals("video")) {
							url = StringUtil.getAPIUrlPath("video/like", param);
						}
					} else if (mFragmentType.equals("like")) {
						url = StringUtil.getAPIUrlPath("product/like",
								mListData.get(position).get("product_id"));
					} else if (mFragmentType.equals("bargain")) {
						url = StringUtil.getAPIUrlPath("product/like",
								mListData.get(position).get("product_id"));
					} else if (mFragmentType.equals("video") || mFragmentType.equals("original_video")) {
						url = StringUtil.getAPIUrlPath("video/like",
								mListData.get(position).get("video_id"));
					} else if (mFragmentType.equals("activity")) {
						url = StringUtil.getAPIUrlPath("topic/like",
								mListData.get(position).get("bp_id"));
					} else if (mFragmentType.equals("original_recommend")) {
						url = StringUtil.getAPIUrlPath("recommend/like",
								mListData.get(position).get("id"));
					} else if (mFragmentType.equals("original")) {
						String param = mListData.get(position).get("picOrVideoId");
						if (dataType.equals("recommend")) {
							url = StringUtil.getAPIUrlPath("recommend/like", param);
						} else if (dataType.equals("video")) {
							url = StringUtil.getAPIUrlPath("video/like", param);
						}
					}
					refreshLike(url, position);
				}
			}
		});
		// The title, the detail button and the cover area all lead to the same detail screen for
		// this row.
		viewHolder.mMainListTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivityToSingleVideo(position);
			}
		});
		viewHolder.mMainListDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivityToSingleVideo(position);
			}
		});
		viewHolder.mMainListRelative_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivityToSingleVideo(position);
			}
		});
	}

	/**
	 * Builds the detail intent from the same type rules as the like url. "main" rows swap the row
	 * type for one of the MAIN_* constants. "original" rows become "original_recommend" or
	 * "original_video" and also carry original_mark "yes". Every other known fragment type is
	 * passed through as is, together with the id key that type uses.
	 */
	public void startActivityToSingleVideo(int position) {
		Intent intent = new Intent(mContext, SingleGoodsVideoActivity.class);
		String dataType = mListData.get(position).get("type");
		if (mFragmentType.equals("main")) {
			if (dataType.equals("product")) {
				intent.putExtra("fragmentType", MAIN_PRODUCT);
			} else if (dataType.equals("topic")) {
				intent.putExtra("fragmentType", MAIN_TOPIC);
			} else if (dataType.equals("recommend")) {
				intent.putExtra("fragmentType", MAIN_RECOMMEND);
			} else if (dataType.equals("video")) {
				intent.putExtra("fragmentType", MAIN_VIDEO);
			}
			intent.putExtra("id", mListData.get(position).get("id"));
		} else if (mFragmentType.equals("like")) {
			intent.putExtra("fragmentType", mFragmentType);
			intent.putExtra("id", mListData.get(position).get("product_id"));
		} else if (mFragmentType.equals("bargain")) {
			intent.putExtra("fragmentType", mFragmentType);
			intent.putExtra("id", mListData.get(position).get("product_id"));
		} else if (mFragmentType.equals("video") || mFragmentType.equals("original_video")) {
			intent.putExtra("id", mListData.get(position).get("video_id"));
			intent.putExtra("fragmentType", mFragmentType);
		} else if (mFragmentType.equals("activity")) {
			intent.putExtra("fragmentType", mFragmentType);
			intent.putExtra("id", mListData.get(position).get("bp_id"));
		} else if (mFragmentType.equals("original_recommend")) {
			intent.putExtra("fragmentType", mFragmentType);
			intent.putExtra("id", mListData.get(position).get("id"));
		} else if (mFragmentType.equals("original")) {
			if (dataType.equals("recommend")) {
				intent.putExtra("fragmentType", "original_recommend");
			} else if (dataType.equals("video")) {
				intent.putExtra("fragmentType", "original_video");
			}
			intent.putExtra("original_mark", "yes");
			intent.putExtra("id", mListData.get(position).get("picOrVideoId"));
		}
		mContext.startActivity(intent);
	}

	/**
	 * Writes the server's like state into the row that held the position when the request was made,
	 * then redraws the list. A null url or a failed request leaves the row's data as it was.
	 */
	public void refreshLike(String url, final int position) {
		// The row map is captured before the request, so the reply updates the map that was
		// clicked even if refreshAdapterList later replaces the list contents.
		final HashMap<String, String> row = mListData.get(position);
		IShareClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after either onSuccess or onFailure, so the list redraws whether
				// or not the row changed, and the like button takes the stored state again.
				notifyDataSetChanged();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// When parseSaxConnectFirst returns null, nothing is written and no toast is
					// shown. Each getString throws if its key is missing, and any puts made before
					// that point stay in the row. For example, a reply without "msg" still updates
					// both like fields but shows no message.
					String backString = SaxJson.parseSaxConnectFirst(new String(responseBody));
					if (backString != null) {
						JSONObject jsonObject = new JSONObject(backString);
						row.put("user_like_it", jsonObject.getString("user_like_it"));
						row.put("like_count", jsonObject.getString("like_count"));
						ShowUtil.shortShow(jsonObject.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * Inner class, so it can use the outer adapter's context to inflate its cells.
	 */
	class GridViewGoodsPicAdapter extends BaseAdapter {
		ArrayList<String> mList;

		public GridViewGoodsPicAdapter(ArrayList<String> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			// at most six pictures are shown
			return mList.size() <= 6 ? mList.size() : 6;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The image is loaded on every bind, so a recycled cell shows its new picture.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_list_gridview_item_goods_pic,
						null);
			}
			// Looked up on each bind, since the cell holds a single image and keeps no holder.
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_fragment_item_goods);
			String picPic = StringUtil.getPictureUrlPath(mList.get(position));
			ImageLoader.getInstance().displayImage(picPic, imageView, ImageOptionsHelper.mBigGoodsImageOptions);
			return convertView;

		}
	}

	/**
	 * One instance per inflated row, stored as that row's tag. The fields are filled in getView
	 * and then read by every binding method.
	 */
	class ViewHolder {
		public TextView mMainListTime;
		public TextView mMainListTitle;
		public ImageView mMainListUserPhoto;
		public TextView mMainListUsername;

		public GridView mMainListGridview;
		public RelativeLayout mMainListRelative_video;
		public ImageView mMainListGoodsPic;
		public ImageView mMainListVideo1;
		public ImageView mMainListVideo2;
		public ImageView mMainListVideo3;
		/**
		 * Declared as a plain View, unlike the three overlay images above it. The binding code
		 * only toggles its visibility.
		 */
		public View mMainListVideo4;

		public RelativeLayout mMainListGoodsPrice;
		public TextView mMainListMall;
		public TextView mMainListPrice;
		public TextView mMainListStock;
		public TextView mMainListLocation;

		public Button mMainListLike;
		public Button mMainListDetail;
	}

	/**
	 * Keeps the same list object and swaps its contents. It does not call notifyDataSetChanged, so
	 * the caller has to do that for the list to show the new rows.
	 */
	public void refreshAdapterList(List<HashMap<String, String>> datas) {
		mListData.clear();
		mListData.addAll(datas);
	}

	/**
	 * Used by "main" and "original", where rows of different kinds are mixed. A "product" row gets
	 * the bargain-style cover and price bar, "topic" the picture grid, "recommend" a plain cover
	 * and "video" a cover with overlays. For any other type, all three containers keep whatever
	 * visibility the recycled view had.
	 */
	private void setAllView(ViewHolder viewHolder, final int position) {
		String dataType = mListData.get(position).get("type");
		if (dataType.equals("product")) {
			hideVideoBackground(viewHolder);
			viewHolder.mMainListRelative_video.setVisibility(View.VISIBLE);
			viewHolder.mMainListGridview.setVisibility(View.GONE);
			viewHolder.mMainListGoodsPrice.setVisibility(View.VISIBLE);
			setViewMainListGoodsPrice(viewHolder, position);
		} else if (dataType.equals("topic")) {
			viewHolder.mMainListRelative_video.setVisibility(View.GONE);
			viewHolder.mMainListGridview.setVisibility(View.VISIBLE);
			viewHolder.mMainListGoodsPrice.setVisibility(View.GONE);

			// Same picture extraction as setActivityView: the "pic" value of each element in
			// products, capped at six by the grid adapter.
			String products = mListData.get(position).get("products");
			List<HashMap<String, String>> list = SaxJson.getListMapByJSON(products, "");
			ArrayList<String> picturesItem = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				picturesItem.add(list.get(i).get("pic"));
			}
			viewHolder.mMainListGridview.setAdapter(new GridViewGoodsPicAdapter(picturesItem));
			SystemUtil.setGridViewHeight(viewHolder.mMainListGridview);
			viewHolder.mMainListGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					startActivityToSingleVideo(position);
				}
			});
		} else if (dataType.equals("recommend")) {
			hideVideoBackground(viewHolder);
			viewHolder.mMainListRelative_video.setVisibility(View.VISIBLE);
			viewHolder.mMainListGridview.setVisibility(View.GONE);
			viewHolder.mMainListGoodsPrice.setVisibility(View.GONE);
		} else if (dataType.equals("video")) {
			showVideoBackground(viewHolder);
			viewHolder.mMainListRelative_video.setVisibility(View.VISIBLE);
			viewHolder.mMainListGridview.setVisibility(View.GONE);
			viewHolder.mMainListGoodsPrice.setVisibility(View.GONE);
		}
	}
}
