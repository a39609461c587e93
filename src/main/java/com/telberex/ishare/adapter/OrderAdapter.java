/*
 * Lists orders as expandable rows and handles their buttons for cancelling and for viewing
 * logistics, details or returns. mOrderType picks the variant: types 0 and 1 read fields such as
 * "bp_info", "add_date" and "bpo_id", while type 2 reads "items", "create_time" and "order_id".
 * The same value sets the button labels, icons and what each button opens. getView fills a row,
 * then attaches ClickListeners that route clicks on the two buttons and the main area by view id.
 * A row's expansion is stored as a "selectState" string in its map, so it survives view recycling,
 * and a confirmed cancel removes the row and tells the Handler from setHandler when none remain.
 */
package com.telberex.ishare.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.Activity.LogisticsDetailActivity;
import com.telberex.ishare.Activity.OrderDetailActivity;
import com.telberex.ishare.Activity.OrderReturnActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.ExpandAnimation;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class OrderAdapter extends BaseAdapter {

	/**
	 * Expected to be 0, 1 or 2. With any other value, rows use the type 0/1 fields, but no state
	 * labels or first-button action are set.
	 */
	private int mOrderType = 0;
	private Context mContext = null;
	private Handler mHandler = null;
	private List<HashMap<String, String>> mListData = null;
	/**
	 * Goods of the row being bound, overwritten on each bind, so it reflects only the last row
	 * filled.
	 */
	private List<HashMap<String, String>> mBpInfoData = null;
	/**
	 * Written by setNewOrderDetail and read by setOrderState for the same row, so the detail call
	 * must come first in getView.
	 */
	private boolean canExchangePro = false;

	public OrderAdapter(Context context, List<HashMap<String, String>> list, int orderType) {
		mContext = context;
		mListData = list;
		mOrderType = orderType;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (mListData == null) ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_detail_item, null);
			holder.goodsIcon = (ImageView) convertView.findViewById(R.id.goods_icon);
			holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
			holder.goodsBuyTime = (TextView) convertView.findViewById(R.id.goods_buy_time);
			holder.goodsOrder = (TextView) convertView.findViewById(R.id.goods_order_num);
			holder.goodsPrice = (TextView) convertView.findViewById(R.id.goods_price);
			holder.goodsCount = (TextView) convertView.findViewById(R.id.goods_count);
			holder.smallIcon = new ArrayList<ImageView>();
			holder.smallIcon.add((ImageView) convertView.findViewById(R.id.pic_first));
			holder.smallIcon.add((ImageView) convertView.findViewById(R.id.pic_second));
			holder.smallIcon.add((ImageView) convertView.findViewById(R.id.pic_third));
			holder.smallIcon.add((ImageView) convertView.findViewById(R.id.pic_fourth));
			holder.orderState = (TextView) convertView.findViewById(R.id.order_state);
			holder.firstItem = (Button) convertView.findViewById(R.id.first_order_item);
			holder.secondItem = (Button) convertView.findViewById(R.id.second_order_item);
			holder.relativeLayoutMain = (LinearLayout) convertView.findViewById(R.id.main_content);
			holder.linearLayoutHide = (LinearLayout) convertView.findViewById(R.id.hide_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 设置初始隐藏状态
		if (Boolean.parseBoolean(mListData.get(position).get("selectState"))) {
			holder.linearLayoutHide.setVisibility(View.VISIBLE);
		} else {
			holder.linearLayoutHide.setVisibility(View.GONE);
		}

		// The order matters: setNewOrderDetail sets canExchangePro, which setOrderState reads next
		// to show or hide the return button.
		if (mOrderType == 2) {
			setNewOrderIcon(position, holder);
			setNewOrderDetail(position, holder);
		} else {
			setOrderIcon(position, holder);
			setOrderDetail(position, holder);
		}

		setOrderState(position, holder);
		// New listeners are made on each bind, so they carry this row's position and holder rather
		// than those of the row the view was recycled from.
		holder.firstItem.setOnClickListener(new ClickListener(holder, position));
		holder.secondItem.setOnClickListener(new ClickListener(holder, position));
		holder.relativeLayoutMain.setOnClickListener(new ClickListener(holder, position));

		return convertView;
	}

	public void setOrderIcon(int position, ViewHolder holder) {
		// Each row's "bp_info" holds a JSON array of goods. When it parses to null or an empty
		// list, the method returns before touching the icons or the name.
		mBpInfoData = SaxJson.getListMap4JsonArray(mListData.get(position).get("bp_info"), null);
		if (mBpInfoData == null || mBpInfoData.size() == 0) {
			return;
		}

		// Clears every image before loading, so a recycled row shows no stale pictures in slots
		// the new order doesn't fill.
		holder.goodsIcon.setImageBitmap(null);
		for (int index = 0; index < holder.smallIcon.size(); index++) {
			holder.smallIcon.get(index).setImageBitmap(null);
		}

		// A single item fills the large icon, and several fill the small slots. The slots are
		// capped at four because the index stops at 3, so six goods show the first four.
		if (mBpInfoData.size() == 1) {
			ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mBpInfoData.get(0).get("bp_mid")), holder.goodsIcon);
		} else {
			for (int index = 0; index < mBpInfoData.size() && index <= 3; index++) {
				ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mBpInfoData.get(index).get("bp_mid")), holder.smallIcon.get(index));
			}
		}
		// The row's title is the first item's name.
		holder.goodsName.setText(mBpInfoData.get(0).get("bp_name"));
	}

	public void setOrderDetail(int position, ViewHolder holder) {
		holder.goodsBuyTime.setText(mContext.getString(R.string.buy_time) + mListData.get(position).get("add_date"));
		holder.goodsOrder.setText(mContext.getString(R.string.order_num) + mListData.get(position).get("bpo_id"));
		holder.goodsPrice.setText(setColor("价格：¥" + mListData.get(position).get("order_money")));
		holder.goodsCount.setText("共" + mListData.get(position).get("order_count") + "件商品");
	}

	public void setNewOrderIcon(int position, ViewHolder holder) {
		// Same steps as setOrderIcon, but reading "items", "cover" and "name".
		mBpInfoData = SaxJson.getListMap4JsonArray(mListData.get(position).get("items"), null);
		if (mBpInfoData == null || mBpInfoData.size() == 0) {
			return;
		}

		holder.goodsIcon.setImageBitmap(null);
		for (int index = 0; index < holder.smallIcon.size(); index++) {
			holder.smallIcon.get(index).setImageBitmap(null);
		}

		if (mBpInfoData.size() == 1) {
			ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mBpInfoData.get(0).get("cover")), holder.goodsIcon);
		} else {
			for (int index = 0; index < mBpInfoData.size() && index <= 3; index++) {
				ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mBpInfoData.get(index).get("cover")), holder.smallIcon.get(index));
			}
		}
		holder.goodsName.setText(mBpInfoData.get(0).get("name"));
	}

	public void setNewOrderDetail(int position, ViewHolder holder) {
		holder.goodsBuyTime.setText(mContext.getString(R.string.buy_time) + mListData.get(position).get("create_time"));
		holder.goodsOrder.setText(mContext.getString(R.string.order_num) + mListData.get(position).get("order_id"));
		holder.goodsPrice.setText(setColor("价格：" + "¥" + mListData.get(position).get("total_cost")));
		holder.goodsCount.setText("共" + mListData.get(position).get("item_count") + "件商品");
		// Stores the flag for setOrderState; a missing value parses as false and hides the return
		// button.
		canExchangePro = Boolean.parseBoolean(mListData.get(position).get("can_exchange_product"));
	}

	public void setOrderState(int position, ViewHolder holder) {
		// Type 0 offers cancel and detail. Type 1 offers logistics and detail, with the state text
		// taken from "contents". Type 2 offers detail plus a return button.
		if (mOrderType == 0) {
			holder.firstItem.setBackgroundResource(R.drawable.cancel_order_selector);
			holder.firstItem.setText(R.string.cancel_order);
			holder.secondItem.setBackgroundResource(R.drawable.order_detail_selector);
			holder.secondItem.setText(R.string.order_detail);
			holder.orderState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pending_order_icon, 0, 0, 0);
			holder.orderState.setText(R.string.pending_order_tips);
		} else if (mOrderType == 1) {
			holder.firstItem.setBackgroundResource(R.drawable.logistics_detail_selector);
			holder.firstItem.setText(R.string.logistics_detail);
			holder.secondItem.setBackgroundResource(R.drawable.order_detail_selector);
			holder.secondItem.setText(R.string.order_detail);
			holder.orderState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.processed_order_icon, 0, 0, 0);
			holder.orderState.setText(mListData.get(position).get("contents"));
		} else if (mOrderType == 2) {
			holder.firstItem.setBackgroundResource(R.drawable.order_detail_selector);
			holder.firstItem.setText(R.string.order_detail);
			// INVISIBLE keeps the button's space, so the row layout doesn't shift between orders.
			if (canExchangePro) {
				holder.secondItem.setVisibility(View.VISIBLE);
			} else {
				holder.secondItem.setVisibility(View.INVISIBLE);
			}
			holder.secondItem.setBackgroundResource(R.drawable.order_return_selector);
			holder.secondItem.setText(R.string.order_return);
			holder.orderState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.history_order_icon, 0, 0, 0);
			holder.orderState.setText(R.string.history_order_tips);
		}
	}

	public void addLoadedItem(List<HashMap<String, String>> datas) {
		// Does not call notifyDataSetChanged, so new rows appear only once the caller does.
		mListData.addAll(datas);
	}

	private SpannableString setColor(String str) {
		SpannableString style = new SpannableString(str);
		// Colours from index 3 to the end. In "价格：¥12" the three-character label keeps its colour
		// and "¥12" turns red.
		style.setSpan(new ForegroundColorSpan(0xFFFF0000), 3, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}

	public void addItemSelectState(List<HashMap<String, String>> data, int position) {
		// Gives every row a "false" state if it has none, then flips the clicked row. A missing
		// state becomes "false" and then "true", and "true" becomes "false".
		for (int i = 0; i < data.size(); i++) {
			HashMap<String, String> HashMap = data.get(i);
			if (!HashMap.containsKey("selectState")) {
				HashMap.put("selectState", "false");
			}
		}
		HashMap<String, String> newHashMap = data.get(position);
		if (Boolean.parseBoolean(newHashMap.get("selectState"))) {
			newHashMap.put("selectState", "false");
		} else {
			newHashMap.put("selectState", "true");
		}
	}

	public void itemClick(final ViewHolder viewHolder, final int position) {
		// 添加状态
		addItemSelectState(mListData, position);
		// Only one expand animation runs at a time. A click during one still flips the stored
		// state but starts no animation.
		if (mAnimationFinished) {
			ExpandAnimation expandAni = new ExpandAnimation(viewHolder.linearLayoutHide, 500);
			expandAni.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mAnimationFinished = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mAnimationFinished = true;
				}
			});
			viewHolder.linearLayoutHide.startAnimation(expandAni);
			if (viewHolder.linearLayoutHide.getParent() != null) {
			}
		}
	}

	/**
	 * Shared by all rows: set false when an animation starts and true when it ends.
	 */
	private boolean mAnimationFinished = true;

	/**
	 * One instance is made per clickable view on each bind.
	 */
	class ClickListener implements View.OnClickListener {
		private int position;
		private ViewHolder viewHolder;

		public ClickListener(ViewHolder viewHolder, int pos) {
			position = pos;
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			// Routes by the clicked view's id; ids that match none of the three do nothing.
			int id = v.getId();
			if (id == R.id.first_order_item) {
				firstItemClick(position);
			} else if (id == R.id.second_order_item) {
				secondItemClick(position);
			} else if (id == R.id.main_content) {
				itemClick(viewHolder, position);
			}
		}
	}

	/**
	 * Type 0 asks to cancel, type 1 opens logistics with the numeric id, and type 2 opens the
	 * detail screen.
	 */
	public void firstItemClick(int position) {
		if (mOrderType == 0) {
			cancelOrder(position);
		} else if (mOrderType == 1) {
			// The id must parse as an int, or parseInt throws NumberFormatException.
			int iShareOrderId = Integer.parseInt(mListData.get(position).get("ishare_order_id"));
			Intent logisticsDetailIntent = new Intent(mContext, LogisticsDetailActivity.class);
			logisticsDetailIntent.putExtra("ishare_order_id", iShareOrderId);
			mContext.startActivity(logisticsDetailIntent);
		} else if (mOrderType == 2) {
			Intent orderDetailIdIntent = new Intent(mContext, OrderDetailActivity.class);
			// Type 2 passes its "order_id" under the "bpo_id" extra key, the same key types 0 and
			// 1 fill from their own "bpo_id" field.
			orderDetailIdIntent.putExtra("bpo_id", mListData.get(position).get("order_id"));
			mContext.startActivity(orderDetailIdIntent);
		}
	}

	public void secondItemClick(int position) {
		// For every type, the second button leads through orderDetailInfo.
		orderDetailInfo(position);
	}

	public void cancelOrder(final int position) {
		final String bpo_id = mListData.get(position).get("bpo_id");
		// A null or empty id shows no dialog. The negative button only dismisses, and the request
		// is sent only on OK.
		if (bpo_id != null && !(bpo_id.equals(""))) {
			new AlertDialog.Builder(mContext).setTitle(R.string.cancel_order).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					requestCancel(position, bpo_id);
				}
			}).setNegativeButton(R.string.cancel, null).show();
		}
	}

	public void requestCancel(final int position, String bpo_id) {
		// The order id is added to the cancel endpoint path. Only the success callback does
		// anything; the failure callback is empty.
		String urlPath = StringUtil.getUrlPath("json_brand2/cancel_order", bpo_id);
		IShareClient.get(urlPath, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body bytes are decoded with the platform's default charset.
				String responseString = new String(responseBody);
				processCancel(responseString, position);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}

	public void processCancel(String responseString, int position) {
		HashMap<String, String> item = SaxJson.getMap4JsonObject(responseString);
		// Only a response whose "type" is "1" removes the row, and its "msg" is shown as a short
		// toast.
		if(item != null && item.containsKey("type") && item.get("type").equals("1")){
			ShowUtil.shortShow(item.get("msg"));

			// Removes by the position captured when the row was bound, then redraws the list.
			mListData.remove(position);
			notifyDataSetChanged();
			if (mListData.isEmpty()) {
				// Message 3 goes to the handler once the last order is gone, so setHandler must
				// have been called before this point.
				mHandler.sendEmptyMessage(3);
			}
		}
	}

	public void orderDetailInfo(int position) {
		// Types 0 and 1 open the detail screen. Type 2 opens the return screen with "order_id" and
		// a "tag" naming this adapter as the caller.
		if (mOrderType == 0 || mOrderType == 1) {
			Intent orderDetailIntent = new Intent(mContext, OrderDetailActivity.class);
			orderDetailIntent.putExtra("bpo_id", mListData.get(position).get("bpo_id"));
			mContext.startActivity(orderDetailIntent);
		} else if (mOrderType == 2) {
			Intent orderReturnIntent = new Intent(mContext, OrderReturnActivity.class);
			orderReturnIntent.putExtra("bpo_id", mListData.get(position).get("order_id"));
			orderReturnIntent.putExtra("tag", "orderAdapter");
			mContext.startActivity(orderReturnIntent);
		}
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	class ViewHolder {
		public ImageView goodsIcon;
		public TextView goodsName;
		public TextView goodsBuyTime;
		public TextView goodsOrder;
		public TextView goodsPrice;
		public TextView goodsCount;
		public List<ImageView> smallIcon;
		public TextView orderState;
		public Button firstItem;
		public Button secondItem;
		public LinearLayout relativeLayoutMain;
		public LinearLayout linearLayoutHide;
	}

}
