/*
 * Builds the add-to-cart dialog body and tracks, for each goods item, which color and size the
 * user has picked. setView inflates the layout and, for each item, adds a name label, a scrollable
 * row of color radio buttons and a scrollable size row; showSizes fills the size row for the
 * current color, and a color click calls it again. The two index arrays are the shared state:
 * setView and the click handlers write them, and getSelectedGoodsInfo reads them to build the
 * request maps, so it gives a result only after setView has run.
 */
package com.telberex.ishare.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telberex.ishare.common.R;
import com.telberex.ishare.model.Goods;
import com.telberex.ishare.model.GoodsColor;
import com.telberex.ishare.model.GoodsSize;

/**
 * 加入购物车前选择颜色和尺码的对话框内容：每件商品一行，列出颜色和所选颜色的尺码(无货的尺码不可选)。
 * 默认选第一种颜色，只有一个尺码时默认选中它。
 */
public class ToCartChooseDialog {

	private Context mContext;
	private List<Goods> mGoodsList;
	private int[] mColorIndex;				// 每件商品选中的颜色，-1 未选
	private int[] mSizeIndex;				// 每件商品选中的尺码，-1 未选

	public ToCartChooseDialog(Context context, List<Goods> goodsList) {
		mContext = context;
		mGoodsList = goodsList;
		// Both arrays are sized from the list here, and setView indexes them by list position, so
		// the list must keep this size afterward.
		mColorIndex = new int[goodsList.size()];
		mSizeIndex = new int[goodsList.size()];
		Arrays.fill(mColorIndex, -1);
		Arrays.fill(mSizeIndex, -1);
	}

	/** 生成对话框的内容视图(含 tv_add_to_cart、tv_cancel) */
	public View setView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.to_cart_choose_dialog, null);
		LinearLayout list = (LinearLayout) view.findViewById(R.id.ll_to_cart_goods);
		for (int i = 0; i < mGoodsList.size(); i++) {
			Goods goods = mGoodsList.get(i);
			TextView name = new TextView(mContext);
			// An item with no otherInfo map shows an empty name instead of failing.
			name.setText(goods.getOtherInfo() == null ? "" : goods.getOtherInfo().get("name"));
			name.setPadding(0, 16, 0, 8);
			list.addView(name);
			List<String> colors = new ArrayList<String>();
			for (GoodsColor color : goods.getGoodsColorList()) {
				colors.add(color.getColor());
			}
			// The size group is created before the color group so that each color button's
			// listener can refill it.
			RadioGroup sizeGroup = newGroup();
			// The first color is preselected; an item with no colors keeps -1, so showSizes leaves
			// its size row empty and getSelectedGoodsInfo returns null.
			mColorIndex[i] = colors.isEmpty() ? -1 : 0;
			mSizeIndex[i] = -1;
			// Passing sizeGroup marks this as the color group, so the preselected color button is
			// checked without touching mSizeIndex.
			list.addView(wrap(newChoices(newGroup(), colors, null, mColorIndex[i], i, sizeGroup)));
			list.addView(wrap(sizeGroup));
			showSizes(i, sizeGroup);
		}
		return view;
	}

	/** 列出商品 goods 当前颜色的尺码 */
	private void showSizes(int goods, RadioGroup sizeGroup) {
		// Clearing the row and mSizeIndex together means a size picked under the old color never
		// survives a color change.
		sizeGroup.removeAllViews();
		mSizeIndex[goods] = -1;
		if (mColorIndex[goods] < 0) {
			return;
		}
		List<GoodsSize> sizes = mGoodsList.get(goods).getGoodsColorList().get(mColorIndex[goods]).getSizeList();
		List<String> names = new ArrayList<String>();
		List<Boolean> enabled = new ArrayList<Boolean>();
		for (GoodsSize size : sizes) {
			names.add(size.getSizeName());
			// A size whose count string is exactly "0" is shown disabled; any other value,
			// including null, stays enabled.
			enabled.add(!"0".equals(size.getSizeCount()));
		}
		// A size is auto-selected only when there is exactly one size and it is in stock; a single
		// size with count "0" leaves mSizeIndex at -1, so getSelectedGoodsInfo returns null while
		// that item is included.
		newChoices(sizeGroup, names, enabled, sizes.size() == 1 && enabled.get(0) ? 0 : -1, goods, null);
	}

	/** 在 group 里放入选项；sizeGroup 不为 null 时这是颜色组，选中后刷新尺码 */
	private RadioGroup newChoices(RadioGroup group, List<String> texts, List<Boolean> enabled, int checked,
			final int goods, final RadioGroup sizeGroup) {
		for (int j = 0; j < texts.size(); j++) {
			final int index = j;
			RadioButton button = new RadioButton(mContext);
			// Each button needs a distinct id because RadioGroup.check selects by id.
			button.setId(View.generateViewId());
			button.setText(texts.get(j));
			// Color buttons pass null for enabled and so are never disabled.
			button.setEnabled(enabled == null || enabled.get(j));
			group.addView(button);
			if (j == checked) {
				group.check(button.getId());
				// For a size group the preselected index is recorded here, because group.check
				// does not fire the click listener.
				if (sizeGroup == null) {
					mSizeIndex[goods] = j;
				}
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A size click just records the index; a color click re-lists sizes only when
					// the color really changes, so tapping the checked color again keeps the
					// chosen size.
					if (sizeGroup == null) {
						mSizeIndex[goods] = index;
					} else if (mColorIndex[goods] != index) {
						mColorIndex[goods] = index;
						showSizes(goods, sizeGroup);
					}
				}
			});
		}
		return group;
	}

	private RadioGroup newGroup() {
		RadioGroup group = new RadioGroup(mContext);
		group.setOrientation(RadioGroup.HORIZONTAL);
		return group;
	}

	private View wrap(View view) {
		HorizontalScrollView scroll = new HorizontalScrollView(mContext);
		// WRAP_CONTENT width lets a long row extend past the screen and scroll sideways.
		scroll.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return scroll;
	}

	/**
	 * 每件商品的选择，键为 item[i][bp_id]、item[i][color_id]、item[i][color_name]、item[i][size_id]、
	 * item[i][size_name]、item[i][count](为 "1")；有商品未选颜色或尺码时返回 null。
	 */
	public List<HashMap<String, String>> getSelectedGoodsInfo() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < mGoodsList.size(); i++) {
			// All or nothing: one item without a color or size makes the whole result null.
			if (mColorIndex[i] < 0 || mSizeIndex[i] < 0) {
				return null;
			}
			Goods goods = mGoodsList.get(i);
			GoodsColor color = goods.getGoodsColorList().get(mColorIndex[i]);
			GoodsSize size = color.getSizeList().get(mSizeIndex[i]);
			HashMap<String, String> map = new HashMap<String, String>();
			// Keys carry the item's list position, e.g. item 2 gives "item[2][size_id]".
			String key = "item[" + i + "]";
			map.put(key + "[bp_id]", goods.getOtherInfo() == null ? null : goods.getOtherInfo().get("bp_id"));
			map.put(key + "[color_id]", color.getId());
			map.put(key + "[color_name]", color.getColor());
			map.put(key + "[size_id]", size.getSizeId());
			map.put(key + "[size_name]", size.getSizeName());
			// The quantity is fixed at one for each goods item.
			map.put(key + "[count]", "1");
			list.add(map);
		}
		return list;
	}
}
