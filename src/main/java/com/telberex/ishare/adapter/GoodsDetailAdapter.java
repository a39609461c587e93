/*
 * Shows a list of goods, each row with a name, a thumbnail and the currently chosen color and
 * size. The user can change that choice through a two-wheel dialog or drop the row. Three parallel
 * lists carry the state: the goods list, plus mCurrentColor and mCurrentSize, which hold one entry
 * per goods at the same index and are seeded by initColorSize. getView binds a row and attaches
 * listeners, showWheelView writes a new choice into the parallel lists, and getSelectedGoodsInfo
 * turns them into numbered request fields. When the last row is dropped, an empty message 1 goes
 * to the handler given through setHandler instead of a list refresh.
 */
package com.telberex.ishare.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.Goods;
import com.telberex.ishare.model.GoodsColor;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.view.OnWheelChangedListener;
import com.telberex.ishare.view.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodsDetailAdapter extends BaseAdapter {

	public static final int MULTI_GOODS_TYPE = 0;
	public static final int SINGLE_GOODS_TYPE = 1;
	/**
	 * Set once from the constructor; SINGLE_GOODS_TYPE hides the remove button on every row.
	 */
	private int mCurrentType = MULTI_GOODS_TYPE;
	private List<Goods> mListData = null;
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	/**
	 * Indexes read from the two wheels when the dialog's OK button is pressed, overwritten on
	 * every confirm.
	 */
	private int mColorIndex = 0;
	private int mSizeIndex = 0;
	private List<String> mCurrentColor = null;
	private List<String> mCurrentSize = null;
	private Handler mHandler = null;

	/**
	 * The color and size lists are only built when the goods list is non-empty; with an empty list
	 * they stay null.
	 */
	public GoodsDetailAdapter(Context context, List<Goods> aListData, int type) {
		mCurrentType = type;
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mListData = aListData;
		if (mListData.size() > 0) {
			initColorSize();
		}
	}

	/**
	 * Seeds one default per goods: the name of its first color, and the size name only when that
	 * first color has exactly one size, otherwise the choose prompt. For example, a first color
	 * with sizes S and M yields the prompt, while one with only M yields M. Each goods needs at
	 * least one color for get(0) to succeed.
	 */
	public void initColorSize() {
		mCurrentColor = new ArrayList<String>();
		mCurrentSize = new ArrayList<String>();
		for (int i = 0; i < mListData.size(); i++) {
			mCurrentColor.add(mListData.get(i).getGoodsColorList().get(0)
					.getColor());

			if (mListData.get(i).getGoodsColorList().get(0).getSizeList()
					.size() == 1) {
				mCurrentSize.add(mListData.get(i).getGoodsColorList().get(0)
						.getSizeList().get(0).getSizeName());
			} else {
				mCurrentSize.add(mContext.getString(R.string.choose_text));
			}
		}
	}

	class ViewHolder {
		public TextView mGoodInfoTv;
		public ImageView mGoodIconIv;
		public TextView mColorTv;
		public TextView mSizeTv;
		public Button mRevocationBtn;
		public ViewGroup mColorSizeLayout;
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.multi_goods_detail_item,
					null);
			holder.mGoodInfoTv = (TextView) convertView
					.findViewById(R.id.good_info);
			holder.mGoodIconIv = (ImageView) convertView
					.findViewById(R.id.good_icon);
			holder.mColorTv = (TextView) convertView
					.findViewById(R.id.good_color);
			holder.mSizeTv = (TextView) convertView.findViewById(R.id.good_size);
			holder.mColorSizeLayout = (ViewGroup) convertView
					.findViewById(R.id.select_bg);
			holder.mRevocationBtn = (Button) convertView
					.findViewById(R.id.revocation_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the single type touches the button; the multi type leaves its visibility as
		// inflated.
		if(mCurrentType == SINGLE_GOODS_TYPE){
			holder.mRevocationBtn.setVisibility(View.GONE);
		}

		// Listeners are created on every bind so that a recycled row captures its current position
		// and holder.
		holder.mColorSizeLayout.setOnClickListener(new OnSelectListener(
				position, holder));
		holder.mRevocationBtn.setOnClickListener(new OnSelectListener(position,
				holder));
		setView(position, holder);
		return convertView;
	}

	public void setView(int position, ViewHolder holder) {
		holder.mGoodInfoTv.setText(mListData.get(position)
				.getOtherInfo().get("name"));
		// The loading image is set first so a recycled row does not keep the previous goods'
		// picture while the new one loads.
		holder.mGoodIconIv.setImageResource(R.drawable.goods_loading);
		ImageLoader.getInstance().displayImage(
				StringUtil.getPictureUrlPath(mListData.get(position)
						.getOtherInfo().get("thumb")), holder.mGoodIconIv);
		holder.mColorTv.setText(mCurrentColor.get(position));
		holder.mSizeTv.setText(mCurrentSize.get(position));
	}

	/**
	 * Builds one map per goods with keys indexed by row, such as item[0][bp_id] and
	 * item[1][color_name], looking up the color and size ids from the chosen names and fixing
	 * count at 1. Returns null as soon as any row still shows the choose prompt, so the caller can
	 * tell that a size has not been picked.
	 */
	public List<HashMap<String, String>> getSelectedGoodsInfo() {

		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < mListData.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("item[" + i + "][bp_id]", mListData.get(i).getOtherInfo()
					.get("bp_id"));
			map.put("item[" + i + "][color_id]",
					mListData.get(i).getIdByColorName(mCurrentColor.get(i)));
			map.put("item[" + i + "][color_name]", mCurrentColor.get(i));
			// The size id has to be looked up under the chosen color, since each color carries its
			// own size list.
			int colorIndex = mListData.get(i).getIndexByColorName(
					mCurrentColor.get(i));
			map.put("item[" + i + "][size_id]",
					mListData.get(i).getGoodsColorList().get(colorIndex)
							.getIdBySizeName(mCurrentSize.get(i)));
			if (mCurrentSize.get(i).equals(
					mContext.getString(R.string.choose_text))) {
				list = null;
				break;
			}
			map.put("item[" + i + "][size_name]", mCurrentSize.get(i));
			map.put("item[" + i + "][count]", "1");
			list.add(map);
		}
		return list;
	}

	/**
	 * Bound to one row: a click on the color/size area opens the chooser, and a click on the
	 * remove button deletes the row.
	 */
	class OnSelectListener implements View.OnClickListener {

		int mPostion;
		ViewHolder holder;

		public OnSelectListener(int postion, ViewHolder holder) {
			mPostion = postion;
			this.holder = holder;

		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.select_bg) {
				showWheelView(mPostion, holder);
			} else if (id == R.id.revocation_btn) {
				// All three lists are removed at the same index to keep them aligned.
				mListData.remove(mPostion);
				mCurrentColor.remove(mPostion);
				mCurrentSize.remove(mPostion);
				if (mListData.size() == 0)
					mHandler.sendEmptyMessage(1);
				else
					notifyDataSetChanged();
			}
		}
	};

	/**
	 * The left wheel lists the goods' color names and the right wheel the size names of the first
	 * color. Moving the left wheel reloads the right one with the new color's sizes and resets it
	 * to the top.
	 */
	public void showWheelView(final int position, final ViewHolder holder) {
		AlertDialog diag = new AlertDialog.Builder(mContext).create();

		diag.setTitle(mContext.getString(R.string.choose_color_size));
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		final WheelView category1 = new WheelView(mContext);
		category1.setVisibleItems(5);
		category1.setCyclic(false);
		category1.setAdapter(new ArrayWheelAdapter<String>(mListData.get(
				position).colorName2Arrary()));

		final WheelView category2 = new WheelView(mContext);
		category2.setVisibleItems(5);
		category2.setCyclic(false);
		category2
				.setAdapter(new ArrayWheelAdapter<String>(mListData
						.get(position).getGoodsColorList().get(0)
						.sizeName2Arrary()));

		// Weights 0.6 and 0.4 split the row width between the color wheel and the size wheel.
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.LEFT;
		params1.weight = 0.6f;
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.weight = 0.4f;
		params2.gravity = Gravity.RIGHT;
		params2.leftMargin = 10;

		ll.addView(category1, params1);
		ll.addView(category2, params2);

		category1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				category2
						.setAdapter(new ArrayWheelAdapter<String>(mListData
								.get(position).getGoodsColorList()
								.get(newValue).sizeName2Arrary()));
				category2.setCurrentItem(0);
			}

		});
		diag.setButton(mContext.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 颜色
						mColorIndex = category1.getCurrentItem();
						// The color name is read back by wheel index from the same array the wheel
						// was filled with, and the size from the chosen color's size array.
						String cat1 = mListData.get(position)
								.colorName2Arrary()[mColorIndex];
						mCurrentColor.set(position, cat1);
						// 尺码
						mSizeIndex = category2.getCurrentItem();
						String cat2 = mListData.get(position)
								.getGoodsColorList().get(mColorIndex)
								.sizeName2Arrary()[mSizeIndex];
						mCurrentSize.set(position, cat2);

						// Only this row's views are updated here; the adapter itself is not
						// notified.
						holder.mColorTv.setText(cat1);
						holder.mSizeTv.setText(cat2);
						dialog.dismiss();
					}
				});
		diag.setButton2(mContext.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		diag.setView(ll);
		diag.show();

	}

	public Handler getHandler() {
		return mHandler;
	}

	public void setHandler(Handler hander) {
		this.mHandler = hander;
	}
}
