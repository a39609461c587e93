/*
 * Shows the locally stored temporary cart as an expandable list of goods grouped by brand, keeps
 * it in step with the server, and lets the user view, edit or delete each item before going on to
 * pay. On start it reads the cart from the local database, then posts every item to a
 * stock-and-price check. The shared response handler passes the reply back, and that step deletes
 * or reprices rows and reloads the list. Editing opens a popup whose colour, size and quantity
 * wheels are filled from a product-detail request, and confirming writes the change to the
 * database. Every change ends in loadTempData, which rebuilds the adapter and the total from the
 * database.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telberex.ishare.adapter.ArrayWheelAdapter;
import com.telberex.ishare.adapter.CartTempGoodsAdapter;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.CartGoods;
import com.telberex.ishare.db.DaoFactory;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.OnWheelChangedListener;
import com.telberex.ishare.view.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class CartTempDetailActivity extends Activity implements OnClickListener,
		OnChildClickListener
{

	/**
	 * Child position of the last clicked row, read by the operation dialog's item listener.
	 */
	private int childId;

	/**
	 * Group position of the last clicked row, paired with childId.
	 */
	private int groupId;

	/**
	 * Operation chooser shown on a child click, built once in initDialog.
	 */
	private Dialog dialog;

	private Dialog dialogLogin;

	/**
	 * The first two constants tell CartTempHttpResponseHandler which parser to run in onFinish.
	 * TO_ADDRESS_REQUEST is the request code for the address screen.
	 */
	private final int SINGLE_GOODS_DETAIL_REQUEST = 0;

	private final int UPDATE_TEMP_GOODS_REQUEST = 1;

	private final int TO_ADDRESS_REQUEST = 2;

	private Button mBactBtn = null;

	private ImageButton mPayBtn = null;

	private ProgressBar mProgress = null;

	private View mEmptyLayout = null;

	private Button mLookAroundBtn = null;

	private TextView mTotalPayTv = null;

	private ViewGroup mContentLayout = null;

	private PopupWindow mDelPopupWindow = null;

	private PopupWindow mModPopupWindow = null;

	private TextView mModifyColorTv = null;

	private TextView mModifySizeTv = null;

	private TextView mModifyNumTv = null;

	/**
	 * Brand names, one per list group, read from the local database.
	 */
	private List<String> mGroupData = null;

	/**
	 * Goods per brand: index i holds the rows for brand i of mGroupData, so both lists must keep
	 * the same length and order.
	 */
	private List<List<CartGoods>> mChildData = null;

	/**
	 * Colour, size and quantity picked in the edit popup. They are seeded from the item and saved
	 * only by updateData.
	 */
	private String mCurrentColor;

	private String mCurrentSize;

	private String mCurrentNumber;

	private ExpandableListView mTempGoodsDetail = null;

	private CartTempGoodsAdapter mTempAdapter = null;

	/**
	 * Colour names from the product-detail reply, in reply order.
	 */
	private String[] mColorArray = null;

	/**
	 * Size names per colour: mSizeArray[c] lists the sizes of mColorArray[c].
	 */
	private String[][] mSizeArray = null;

	/**
	 * Quantity choices per colour and size, running from "1" up to that size's stock count.
	 */
	private String[][][] mNumberArrary = null;

	/**
	 * Size position of the last confirmed colour-and-size choice. Together with mColorIndex it
	 * selects the quantity list.
	 */
	private int mNumberIndex = 0;

	private int mColorIndex = 0;

	/**
	 * Set when a wheel dialog is opened. updateData saves only while it is true and clears it
	 * afterwards.
	 */
	private boolean mFlag = false;

	/**
	 * Maps a colour name to its colour id, so a chosen name can be turned back into an id.
	 */
	private HashMap<String, String> mColorMap = new HashMap<String, String>();

	/**
	 * Maps a colour name to a map from size name to size id.
	 */
	private HashMap<String, HashMap<String, String>> mSizeMap = new HashMap<String, HashMap<String, String>>();

	/**
	 * Passed on to the address screen, and also decides whether "look around" reopens the main
	 * screen.
	 */
	private boolean mFromShake = false;

	private TextView noclude_yunfei;

	/**
	 * Views are bound before loading because loadTempData and the request handler use the progress
	 * bar and the list. The local cart appears at once, and the server check then refreshes it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_temp_detail);

		mFromShake = this.getIntent().getBooleanExtra("is_from_shake", false);
		initViews();
		loadTempData();
		updateTempData();
	}

	/**
	 * Binds views and listeners, keeps every group expanded and builds the operation dialog. It
	 * must run before any load.
	 */
	public void initViews()
	{
		mEmptyLayout = findViewById(R.id.empty_layout);
		mLookAroundBtn = (Button) findViewById(R.id.look_around);
		mLookAroundBtn.setOnClickListener(this);
		mPayBtn = (ImageButton) findViewById(R.id.pay_btn);
		mPayBtn.setOnClickListener(this);
		mBactBtn = (Button) findViewById(R.id.back);
		mBactBtn.setOnClickListener(this);
		mProgress = (ProgressBar) findViewById(R.id.center_progress);
		mTotalPayTv = (TextView) findViewById(R.id.total_pay);
		mContentLayout = (ViewGroup) findViewById(R.id.content);
		mTempGoodsDetail = (ExpandableListView) findViewById(R.id.goods_detail);
		noclude_yunfei = (TextView) findViewById(R.id.noclude_yunfei);
		mTempGoodsDetail.setOnChildClickListener(this);

		setText();

		this.disableExpand();

		initDialog();
	}

	private void setText()
	{
		noclude_yunfei.setText("(" + getResources().getString(R.string.noclude_yunfei) + ")");
	}

	/**
	 * The three entries are added in the order show detail, edit, delete; the positions 0, 1 and 2
	 * in OnItemDialogLisnter depend on that order.
	 */
	@SuppressWarnings("deprecation")
	private void initDialog()
	{
		View v = this.getLayoutInflater().inflate(R.layout.dialog_listview_cart, null);
		dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
		dialog.setContentView(v);
		dialog.setTitle(R.string.choose_operation);
		ListView list = (ListView) v.findViewById(R.id.dialog_cart);
		List<HashMap<String, String>> mListDatas = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("title", getResources().getString(R.string.show_detail));
		mListDatas.add(maps);
		HashMap<String, String> maps1 = new HashMap<String, String>();
		maps1.put("title", getResources().getString(R.string.edit_goods_detail));
		mListDatas.add(maps1);
		HashMap<String, String> maps2 = new HashMap<String, String>();
		maps2.put("title", getResources().getString(R.string.delete));
		mListDatas.add(maps2);

		SimpleAdapter adapter = new SimpleAdapter(this, mListDatas, R.layout.dialog_listview_cart_item,
				new String[]
				{ "title" }, new int[]
				{ R.id.cart_listview_itemTv });
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemDialogLisnter());
	}

	/**
	 * With no brands, the content is hidden and the empty layout is shown. Otherwise the goods of
	 * each brand are queried in brand order and shown. The progress bar is shown and hidden within
	 * this one call.
	 */
	@SuppressWarnings("unchecked")
	public void loadTempData()
	{
		mProgress.setVisibility(View.VISIBLE);
		mGroupData = DaoFactory.getCartGoodsDao().queryBrands();
		if (mGroupData == null || mGroupData.isEmpty())
		{
			mContentLayout.setVisibility(View.INVISIBLE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			// A new list is built on each load so that rows deleted from the database do not
			// linger.
			mChildData = new ArrayList<List<CartGoods>>();
			for (int i = 0; i < mGroupData.size(); i++)
			{
				List<CartGoods> mTempData = DaoFactory.getCartGoodsDao()
						.queryGoodsByBrand(mGroupData.get(i));
				mChildData.add(mTempData);
			}
			refreshGoodsInfo();
		}
		mProgress.setVisibility(View.INVISIBLE);
	}

	/**
	 * Asks the server for the current stock and price of each local item; nothing is sent for an
	 * empty cart. Form fields are indexed per item: two items give item[0][bp_id],
	 * item[0][color_id], item[0][size_id], then item[1][bp_id] and so on.
	 */
	public void updateTempData()
	{
		List<CartGoods> mListData = DaoFactory.getCartGoodsDao().queryAll();
		if (!mListData.isEmpty())
		{
			HashMap<String, String> param = new HashMap<String, String>();
			for (int i = 0; i < mListData.size(); i++)
			{
				param.put("item[" + i + "][bp_id]", String.valueOf(mListData.get(i).getGoodsId()));
				param.put("item[" + i + "][color_id]", mListData.get(i).getGoodsColorId());
				param.put("item[" + i + "][size_id]", mListData.get(i).getGoodsSizeId());
			}
			RequestParams params = new RequestParams(param);
			String url = StringUtil.getUrlPath("json_brand2/check_temp_cart_stock_price");
			// The progress bar stays visible until the handler's onFinish hides it.
			mProgress.setVisibility(View.VISIBLE);
			IShareClient.post(url, params, new CartTempHttpResponseHandler(UPDATE_TEMP_GOODS_REQUEST));
		}
	}

	/**
	 * Each reply entry is matched to a local row by bp_id, colour id and size id. The row is
	 * deleted when uprack_state is "0" or "2" or stock_state is "0"; otherwise its price is set to
	 * the returned price. Null or empty content, which a failed request leaves behind, changes
	 * nothing and skips the reload.
	 */
	public void processUpdateTempCart(String content)
	{
		if (content != null && !content.equals(""))
		{
			List<HashMap<String, String>> mResultList = SaxJson.getListMap4JsonArray(content, null);
			for (int i = 0; i < mResultList.size(); i++)
			{
				if (mResultList.get(i).get("uprack_state").equals("0")
						|| mResultList.get(i).get("stock_state").equals("0") || "2".equals(mResultList.get(i).get("uprack_state")))
				{
					DaoFactory.getCartGoodsDao().deleteGoods(
							Integer.parseInt(mResultList.get(i).get("bp_id")), mResultList.get(i).get("color_id"),
							mResultList.get(i).get("size_id"));
				}
				else
				{
					DaoFactory.getCartGoodsDao().updateGoodsPrice(Float.parseFloat(mResultList.get(i).get("price")),
							Integer.parseInt(mResultList.get(i).get("bp_id")), mResultList.get(i).get("color_id"),
							mResultList.get(i).get("size_id"));
				}
			}
			// Reload so the list and the total reflect the deletions and new prices.
			loadTempData();
		}
	}

	/**
	 * Installs a fresh adapter and recomputes the total as price times quantity over every row.
	 * For example, a row at 49.5 with quantity 2 plus a row at 10.0 with quantity 1 gives
	 * "￥109.0". All groups are then expanded, because a new adapter starts collapsed.
	 */
	@SuppressWarnings("unchecked")
	public void refreshGoodsInfo()
	{
		mTempAdapter = new CartTempGoodsAdapter(this);
		mTempAdapter.setGroupData(mGroupData);
		mTempAdapter.setChildData(mChildData);
		mTempGoodsDetail.setAdapter(mTempAdapter);

		float totalPay = 0;
		for (int i = 0; i < mChildData.size(); i++)
		{
			for (int j = 0; j < mChildData.get(i).size(); j++)
			{
				float f = mChildData.get(i).get(j).getGoodsNum();
				totalPay += mChildData.get(i).get(j).getGoodsPrice() * f;
			}
		}
		mTotalPayTv.setText("￥" + String.valueOf(totalPay));

		expandAll();
	}

	/**
	 * Builds the menu only for child rows. Item ids 1, 2 and 3 map to the same three actions as
	 * the operation dialog.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
		{
			menu.setHeaderTitle(R.string.choose_operation);
			menu.add(0, 1, 0, R.string.show_detail);
			menu.add(0, 2, 0, R.string.edit_goods_detail);
			menu.add(0, 3, 0, R.string.delete);
		}
	}

	/**
	 * Unpacks the group and child positions from the packed position and runs the chosen action on
	 * that item.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		ExpandableListContextMenuInfo info;
		info = (ExpandableListContextMenuInfo) item.getMenuInfo();
		int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
		switch (item.getItemId())
		{
		case 1:
			showDetailGoods(group, child);
			break;
		case 2:
			showModifyDialog(group, child);
			break;
		case 3:
			showDeleteDialog(group, child);
			break;
		default:
			break;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Opens the product screen for the item, passing its product id as a string and its publisher
	 * only when that is non-empty.
	 */
	public void showDetailGoods(int group, int child)
	{
		if (mGroupData.get(group) != null && !mChildData.get(group).isEmpty())
		{
			CartGoods data = (CartGoods) mTempAdapter.getChild(group, child);
			Intent intent = new Intent();
			intent.putExtra("bp_id", String.valueOf(data.getGoodsId()));
			if (data.getPublisher() != null && !data.getPublisher().equals(""))
			{
				intent.putExtra("publisher", data.getPublisher());
			}
			intent.setClass(this, SingleGoodsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Shows a full-screen confirmation popup. Both buttons share one listener that carries the
	 * item position: OK deletes the item, cancel only closes the popup.
	 */
	public void showDeleteDialog(int group, int child)
	{
		View dialogView = LayoutInflater.from(this).inflate(R.layout.goods_delete_confirm_dialog, null);

		Button okBtn = (Button) dialogView.findViewById(R.id.ok_del);
		okBtn.setOnClickListener(new OnDialogBtnClickListener(group, child));
		Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_del);
		cancelBtn.setOnClickListener(new OnDialogBtnClickListener(group, child));

		mDelPopupWindow = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mDelPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mDelPopupWindow.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);
		mDelPopupWindow.update();
	}

	/**
	 * Resets the wheel indices so the quantity wheel starts at the first colour and size, then
	 * fills the popup with the item's values. It then requests the product's colour, size and
	 * stock data; the wheels stay unavailable until that reply is parsed.
	 */
	public void showModifyDialog(int group, int child)
	{
		mNumberIndex = 0;
		mColorIndex = 0;
		View dialogView = LayoutInflater.from(this).inflate(R.layout.goods_modify_dialog, null);
		initModifyView(dialogView, group, child);
		getAvaliableModifyData(group, child);
		mModPopupWindow = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mModPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mModPopupWindow.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);
		mModPopupWindow.update();
	}

	/**
	 * Seeds the pending values from the stored row, so confirming without touching a wheel keeps
	 * them. Every clickable part gets an OnDialogBtnClickListener for this position.
	 */
	public void initModifyView(View dialogView, int group, int child)
	{
		mCurrentColor = mChildData.get(group).get(child).getGoodsColor();
		mCurrentSize = mChildData.get(group).get(child).getGoodsSize();
		mCurrentNumber = String.valueOf(mChildData.get(group).get(child).getGoodsNum());
		ViewGroup colorSizeLayout = (ViewGroup) dialogView.findViewById(R.id.modify_color_size_bg);
		colorSizeLayout.setOnClickListener(new OnDialogBtnClickListener(group, child));
		mModifyColorTv = (TextView) dialogView.findViewById(R.id.modify_color);
		mModifyColorTv.setText(mCurrentColor);
		mModifySizeTv = (TextView) dialogView.findViewById(R.id.modify_size);
		mModifySizeTv.setText(mCurrentSize);
		ViewGroup numLayout = (ViewGroup) dialogView.findViewById(R.id.modify_number_bg);
		numLayout.setOnClickListener(new OnDialogBtnClickListener(group, child));
		mModifyNumTv = (TextView) dialogView.findViewById(R.id.modify_number);
		mModifyNumTv.setText(mCurrentNumber);
		Button okBtn = (Button) dialogView.findViewById(R.id.ok_modify);
		okBtn.setOnClickListener(new OnDialogBtnClickListener(group, child));
		Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_modify);
		cancelBtn.setOnClickListener(new OnDialogBtnClickListener(group, child));
		ImageView deleteIcon = (ImageView) dialogView.findViewById(R.id.modify_del);
		deleteIcon.setOnClickListener(new OnDialogBtnClickListener(group, child));

	}

	/**
	 * Fetches the product detail by product id; onFinish passes the reply to
	 * processModifyDetailData.
	 */
	public void getAvaliableModifyData(int group, int child)
	{
		String brandProductId = String.valueOf(((CartGoods) mTempAdapter.getChild(group, child)).getGoodsId());
		String url = StringUtil.getUrlPath("json_brand/brand_product_detail", brandProductId);
		mProgress.setVisibility(View.VISIBLE);
		IShareClient.get(url, new CartTempHttpResponseHandler(SINGLE_GOODS_DETAIL_REQUEST));
	}

	/**
	 * Each top-level entry of the reply is one colour. Its size_info field is a nested JSON array
	 * of sizes, and each size's count becomes its quantity choices. A size with count 3 gives
	 * {"1","2","3"}, and count 0 gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public void processModifyDetailData(String content)
	{
		List<HashMap<String, String>> maps = SaxJson.getListMap4JsonArray(content, null);
		mColorArray = new String[maps.size()];
		mSizeArray = new String[maps.size()][];
		mNumberArrary = new String[maps.size()][][];
		for (int i = 0; i < maps.size(); i++)
		{
			mColorArray[i] = maps.get(i).get("color_name");
			mColorMap.put(maps.get(i).get("color_name"), maps.get(i).get("color_id"));
			String str = maps.get(i).get("size_info");
			List<HashMap<String, String>> sizeMaps = SaxJson.getListMap4JsonArray(str, null);
			mSizeArray[i] = new String[sizeMaps.size()];
			mNumberArrary[i] = new String[sizeMaps.size()][];
			HashMap<String, String> map = new HashMap<String, String>();
			for (int j = 0; j < sizeMaps.size(); j++)
			{
				mSizeArray[i][j] = sizeMaps.get(j).get("size_name");
				map.put(sizeMaps.get(j).get("size_name"), sizeMaps.get(j).get("size_id"));
				int count = Integer.parseInt(sizeMaps.get(j).get("count"));
				mNumberArrary[i][j] = new String[count];
				for (int m = 0; m < count; m++)
				{
					mNumberArrary[i][j][m] = String.valueOf(m + 1);
				}
			}
			// Sizes are keyed under their colour name, so a size name resolves to an id only
			// within its own colour.
			mSizeMap.put(maps.get(i).get("color_name"), map);
		}
	}

	/**
	 * Shows side-by-side colour and size wheels, with the size wheel starting on the sizes of
	 * colour 0. It returns without showing anything if the detail reply has not been parsed or has
	 * no colours.
	 */
	public void showColorSizeWheelView()
	{
		if (mSizeArray == null || mSizeArray.length == 0)
		{
			return;
		}
		// Marks the edit as touched even if this dialog is then cancelled, so OK in the popup will
		// save.
		mFlag = true;
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.choose_color_size));
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		final WheelView category1 = new WheelView(this);
		category1.setVisibleItems(5);
		category1.setCyclic(false);
		category1.setAdapter(new ArrayWheelAdapter<String>(mColorArray));
		final WheelView category2 = new WheelView(this);
		category2.setVisibleItems(5);
		category2.setCyclic(false);
		category2.setAdapter(new ArrayWheelAdapter<String>(mSizeArray[0]));
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.LEFT;
		lp1.weight = 0.6f;
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp2.weight = 0.4f;
		lp2.gravity = Gravity.RIGHT;
		lp2.leftMargin = 10;
		ll.addView(category1, lp1);
		ll.addView(category2, lp2);
		category1.addChangingListener(new OnWheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				// Swaps in the sizes of the newly selected colour and centres the wheel; five
				// sizes select index 2.
				category2.setAdapter(new ArrayWheelAdapter<String>(mSizeArray[newValue]));
				category2.setCurrentItem(mSizeArray[newValue].length / 2);
			}
		});
		dialog.setButton(this.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Storing both indices here is what points the quantity wheel at the chosen colour
				// and size.
				mCurrentColor = mColorArray[category1.getCurrentItem()].trim();
				mNumberIndex = category2.getCurrentItem();
				mColorIndex = category1.getCurrentItem();
				mCurrentSize = mSizeArray[category1.getCurrentItem()][mNumberIndex].trim();
				mModifyColorTv.setText(mCurrentColor);
				mModifySizeTv.setText(mCurrentSize);
				dialog.dismiss();
			}
		});
		dialog.setButton2(this.getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		dialog.setView(ll);
		dialog.show();
	}

	/**
	 * Lists the quantity choices for the last confirmed colour and size, and stores the picked
	 * value as the pending quantity.
	 */
	public void showNumberWheelView()
	{
		mFlag = true;
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.choose_goods_num));
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		final WheelView category1 = new WheelView(this);
		category1.setVisibleItems(5);
		category1.setCyclic(false);
		// mColorIndex and mNumberIndex come from the last confirmed colour and size selection and are 0
		// until one is made.
		category1.setAdapter(new ArrayWheelAdapter<String>(mNumberArrary[mColorIndex][mNumberIndex]));
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		ll.addView(category1, lp1);
		dialog.setButton(this.getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String cat1 = mNumberArrary[mColorIndex][mNumberIndex][category1.getCurrentItem()].trim();
				mCurrentNumber = cat1;
				mModifyNumTv.setText(cat1);
				dialog.dismiss();
			}
		});
		dialog.setButton2(this.getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		dialog.setView(ll);
		dialog.show();
	}

	/**
	 * Applies the pending edit only after a wheel dialog was opened. The row's old colour and size
	 * ids are kept first, because they are the key used to find the row in the database.
	 */
	public void updateData(int group, int child)
	{
		if (mFlag == true)
		{
			mProgress.setVisibility(View.VISIBLE);
			CartGoods data = (CartGoods) mTempAdapter.getChild(group, child);
			String colorId = data.getGoodsColorId();
			String sizeId = data.getGoodsSizeId();
			data.setGoodsColor(mCurrentColor);
			data.setGoodsColorId(mColorMap.get(mCurrentColor));
			data.setGoodsSize(mCurrentSize);
			// The size id is looked up under the new colour, so the chosen size must exist for
			// that colour in the detail reply.
			data.setGoodsSizeId(mSizeMap.get(mCurrentColor).get(mCurrentSize));
			data.setGoodsNum(Integer.parseInt(mCurrentNumber));

			// Asks for the count stored for a row with the same product and the new colour and
			// size.
			int count = DaoFactory.getCartGoodsDao().getSameGoodsNum(data.getGoodsId(), data.getGoodsColorId(),
					data.getGoodsSizeId());
			// If there is no such row, or the key did not change, the row is updated in place and
			// found by its old key.
			if (count == 0 || (colorId.equals(data.getGoodsColorId()) && sizeId.equals(data.getGoodsSizeId())))
			{
				DaoFactory.getCartGoodsDao().update(data, colorId, sizeId);
			}
			else
			{
				// Otherwise the edit merges into the existing row. A new quantity of 2 with count
				// 1 gives 3, which is allowed: the old row is deleted and the existing row is set
				// to 3. A quantity of 3 with count 1 gives 4, so a toast is shown and nothing is
				// written.
				if ((data.getGoodsNum() + count) > 3)
				{
					ShowUtil.shortShow("相同颜色尺寸最多只能添加3件");
				}
				else
				{
					DaoFactory.getCartGoodsDao().deleteGoods(data.getGoodsId(), colorId, sizeId);
					data.setGoodsNum(data.getGoodsNum() + count);
					DaoFactory.getCartGoodsDao().update(data, data.getGoodsColorId(), data.getGoodsSizeId());
				}
			}
			// Reloading from the database also discards the in-memory changes to data when a merge
			// was refused.
			loadTempData();
			mFlag = false;
		}
	}

	/**
	 * Deletes the row by product, colour and size id, then reloads the list.
	 */
	public void delCartGoods(int group, int child)
	{
		if (mGroupData.get(group) != null && !mChildData.get(group).isEmpty())
		{
			CartGoods data = (CartGoods) mTempAdapter.getChild(group, child);
			DaoFactory.getCartGoodsDao().deleteGoods(data.getGoodsId(), data.getGoodsColorId(), data.getGoodsSizeId());
			loadTempData();
		}
	}

	/**
	 * Dismisses the delete popup only if it is showing; with no popup open, this does nothing.
	 */
	public void closeDeleteDialog()
	{
		if (mDelPopupWindow != null && mDelPopupWindow.isShowing() == true)
		{
			mDelPopupWindow.dismiss();
		}
	}

	/**
	 * Dismisses the edit popup only if it is showing; with no popup open, this does nothing.
	 */
	public void closeModifyDialog()
	{
		if (mModPopupWindow != null && mModPopupWindow.isShowing() == true)
		{
			mModPopupWindow.dismiss();
		}
	}

	/**
	 * Expands every group of the current adapter. It does nothing until both the list view and an
	 * adapter exist.
	 */
	public void expandAll()
	{
		if (mTempGoodsDetail != null && mTempAdapter != null)
		{
			for (int i = 0; i < mTempAdapter.getGroupCount(); i++)
			{
				mTempGoodsDetail.expandGroup(i);
			}
		}
	}

	/**
	 * Consumes every group click by returning true, so groups stay as expandAll left them and
	 * cannot be collapsed.
	 */
	public void disableExpand()
	{
		mTempGoodsDetail.setOnGroupClickListener(new OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				return true;
			}
		});
	}

	/**
	 * Back closes the screen. Pay opens the address screen for a result, passing isUserTemp as
	 * true along with the shake flag. Look around closes the screen and, unless it was opened from
	 * shake, opens the main screen.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.back)
		{
			finish();
		}
		else if (id == R.id.pay_btn)
		{
			Intent intent = new Intent(this, ReceiveAddressActivity.class);
			intent.putExtra("isUserTemp", true);
			intent.putExtra("is_from_shake", mFromShake);
			startActivityForResult(intent, TO_ADDRESS_REQUEST);
		}
		else if (id == R.id.look_around)
		{
			finish();
			if (!mFromShake)
				startActivity(new Intent(this, MainActivity.class));
		}
	}

	/**
	 * One handler is created per request. onSuccess only stores the body; all processing happens
	 * in onFinish, which runs after either success or failure. On failure, content stays null.
	 */
	class CartTempHttpResponseHandler extends AsyncHttpResponseHandler
	{

		int type;

		String content = null;

		public CartTempHttpResponseHandler(int type)
		{
			this.type = type;
			content = null;
		}

		@Override
		public void onFinish()
		{
			// The type given at construction selects which parser receives the stored body.
			if (type == SINGLE_GOODS_DETAIL_REQUEST)
			{
				processModifyDetailData(content);
			}
			else if (type == UPDATE_TEMP_GOODS_REQUEST)
			{
				processUpdateTempCart(content);
			}
			// Both progress indicators are hidden, whichever request finished.
			ShowUtil.progressDismiss();
			mProgress.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		{
			content = new String(responseBody);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		{
		}
	}

	/**
	 * Shared by the delete and edit popups. It holds the item position captured when the popup was
	 * opened.
	 */
	class OnDialogBtnClickListener implements OnClickListener
	{
		int groupPosition;

		int childPosition;

		public OnDialogBtnClickListener(int group, int child)
		{
			this.groupPosition = group;
			this.childPosition = child;
		}

		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.modify_color_size_bg)
			{
				showColorSizeWheelView();
			}
			else if (id == R.id.modify_number_bg)
			{
				showNumberWheelView();
			}
			else if (id == R.id.ok_del)
			{
				delCartGoods(groupPosition, childPosition);
				closeDeleteDialog();
			}
			else if (id == R.id.cancel_del)
			{
				closeDeleteDialog();
			}
			else if (id == R.id.ok_modify)
			{
				updateData(groupPosition, childPosition);
				closeModifyDialog();
			}
			else if (id == R.id.cancel_modify)
			{
				closeModifyDialog();
			}
			else if (id == R.id.modify_del)
			{
				// Closes the edit popup first, then opens the delete confirmation for the same
				// item.
				closeModifyDialog();
				showDeleteDialog(groupPosition, childPosition);
			}
		}
	}

	/**
	 * Key code 4 is KeyEvent.KEYCODE_BACK. RESULT_OK is set before the default back handling
	 * closes the screen, so the caller receives it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == 4)
		{
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When the address screen returns RESULT_OK, this moves on to CartDetailActivity and closes
	 * itself. Any other result leaves the cart open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TO_ADDRESS_REQUEST)
		{
			if (resultCode == RESULT_OK)
			{
				startActivity(new Intent(this, CartDetailActivity.class));
				this.finish();
			}
		}
	}

	/**
	 * Stores the clicked position for the operation dialog and returns false.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		this.childId = childPosition;
		this.groupId = groupPosition;
		dialog.show();
		return false;
	}

	/**
	 * Maps dialog rows to actions using the position stored by onChildClick, then closes the
	 * dialog.
	 */
	private class OnItemDialogLisnter implements OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
		{
			switch (position)
			{
			case 0:
				showDetailGoods(groupId, childId);
				break;

			case 1:
				showModifyDialog(groupId, childId);
				break;

			case 2:
				showDeleteDialog(groupId, childId);
				break;

			default:
				break;
			}
			dialog.dismiss();
		}

	}

}
