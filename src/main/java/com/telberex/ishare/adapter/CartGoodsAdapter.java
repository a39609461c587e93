/*
 * Feeds an ExpandableListView with cart goods, where each group and each child is a string map
 * read by keys such as "display_name", "pay_mode", "name" and "i_price". Callers must call
 * setGroupData(List) before setChildData(List), because the latter sizes its check flags from the
 * group count. Check state lives in two parallel structures, mIsGroupChecked and mIsChildChecked.
 * CheckClickListener flips them and calls notifyDataSetChanged, and getGroupView and getChildView
 * then redraw from them. The cart type given to the constructor decides whether the rows show
 * checkboxes, or a payment mode and a totals row for each group.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CartGoodsAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater = null;

	private List<HashMap<String, String>> mGroupData = null; // 数据

	private List<List<HashMap<String, String>>> mChildData = null; // 数据

	/**
	 * Indexed like mGroupData; recreated all false whenever setGroupData(List) runs, so earlier
	 * selections are lost.
	 */
	private boolean[] mIsGroupChecked = null; // 标记组数据是否被选中

	/**
	 * One inner list per group, each as long as that group's child list; rebuilt all false by
	 * setChildData(List).
	 */
	private List<List<Boolean>> mIsChildChecked = null;; // 标记子数据是否被选中

	/**
	 * Either CART_TEMP or CART_FORMAL, fixed at construction and checked in getChildView and
	 * setGroupData(GroupHolder, int).
	 */
	private int mCurrentCart = 0;

	public static final int CART_TEMP = 0;

	public static final int CART_FORMAL = 1;

	/**
	 * 组和子的数据适配器
	 * 
	 * @param context
	 * @param type
	 */
	public CartGoodsAdapter(Context context, int type) {
		mCurrentCart = type;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 获得某个父项的某个子项
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildData.get(groupPosition).get(childPosition);
	}

	/**
	 * 获得子项的ID
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * 获得子项显示的view
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Reuses the tagged ChildHolder when the list hands back a recycled row, so the
		// findViewById lookups run only once per inflated row.
		ChildHolder childholder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cart_temp_detail_item,
					null);
			childholder = new ChildHolder();
			childholder.goodsNameTv = (TextView) convertView
					.findViewById(R.id.goods_name);
			childholder.goodsIv = (ImageView) convertView
					.findViewById(R.id.goods_picture);
			childholder.goodsSizeTv = (TextView) convertView
					.findViewById(R.id.goods_size);
			childholder.goodsNumTv = (TextView) convertView
					.findViewById(R.id.goods_num);
			childholder.goodsColorTv = (TextView) convertView
					.findViewById(R.id.goods_color);
			childholder.goodsPrice = (TextView) convertView
					.findViewById(R.id.goods_price);
			childholder.goodsCheckBox = (CheckBox) convertView
					.findViewById(R.id.item_check_box);
			childholder.mTotalPayLayout = (ViewGroup) convertView
					.findViewById(R.id.total_pay_layout);
			childholder.mTotalPayTv = (TextView) convertView
					.findViewById(R.id.total_pay);
			convertView.setTag(childholder);
		} else {
			childholder = (ChildHolder) convertView.getTag();
		}

		// 默认隐藏合计栏
		childholder.mTotalPayLayout.setVisibility(View.INVISIBLE);
		// In the formal cart the item checkbox is hidden and only the last child of each group
		// shows the totals row; for any other cart type the totals row stays hidden and the
		// checkbox keeps its layout visibility.
		if (CART_FORMAL == mCurrentCart) {
			childholder.goodsCheckBox.setVisibility(View.INVISIBLE);
			// 在每一个组中的最后一个子项显示合计栏
			if (isLastChild) {
				childholder.mTotalPayLayout.setVisibility(View.VISIBLE);
			}
		}
		// A new listener is attached on each bind because a recycled row may now stand for a
		// different group and child position.
		childholder.goodsCheckBox
				.setOnClickListener(new CheckClickListener(groupPosition,
						childPosition));
		// Set from the stored flag rather than left alone, since a recycled checkbox still carries
		// the state of the item it showed before.
		if (mIsChildChecked.get(groupPosition).get(childPosition)) {
			childholder.goodsCheckBox.setChecked(true);
		} else {
			childholder.goodsCheckBox.setChecked(false);
		}
		setChildData(childholder, groupPosition, childPosition);
		return convertView;
	}

	/**
	 * 获得某个父项的子项数目
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildData.get(groupPosition).size();
	}

	/**
	 * 获得某个父项
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return mGroupData.get(groupPosition);
	}

	/**
	 * 获得父项的数目
	 */
	@Override
	public int getGroupCount() {
		// Returns 0 before setGroupData has been called, so the list can be attached before data
		// arrives.
		return mGroupData == null ? 0 : mGroupData.size();
	}

	/**
	 * 获得父项的ID
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 获得父项显示的view
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder mGroupHolder = null;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.cart_temp_detail_group,
					null);
			mGroupHolder = new GroupHolder();
			mGroupHolder.mBdNameTv = (TextView) convertView
					.findViewById(R.id.group_bd_name);
			mGroupHolder.mGroupCheckBox = (CheckBox) convertView
					.findViewById(R.id.group_check_box);
			mGroupHolder.mPayMode = (TextView) convertView
					.findViewById(R.id.group_pay_mode);
			convertView.setTag(mGroupHolder);
		} else {
			mGroupHolder = (GroupHolder) convertView.getTag();
		}
		setGroupData(mGroupHolder, groupPosition);
		return convertView;
	}

	/**
	 * 子项是否可选中
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Replacing the groups resets every group flag to unchecked; setChildData(List) must follow so
	 * the child flags match the new groups.
	 */
	public void setGroupData(List<HashMap<String, String>> groupData) {
		mGroupData = groupData;
		// 添加组数据的时候默认状态为不选中
		mIsGroupChecked = new boolean[mGroupData.size()];
	}

	public void setChildData(List<List<HashMap<String, String>>> childData) {
		mChildData = childData;
		// 添加所有父项的时候默认子项状态为不选中
		mIsChildChecked = new ArrayList<List<Boolean>>();
		// Loops over the group count, so childData needs at least one inner list per group, and
		// mGroupData must already be set.
		for (int i = 0; i < mGroupData.size(); i++) {
			List<Boolean> list = new ArrayList<Boolean>();
			for (int j = 0; j < mChildData.get(i).size(); j++) {
				list.add(false);
			}
			mIsChildChecked.add(list);
		}
	}

	/**
	 * Binds one group header; in the formal cart the pay-mode label is shown and the group
	 * checkbox hidden.
	 */
	public void setGroupData(GroupHolder groupHolder, int groupPosition) {
		if (CART_FORMAL == mCurrentCart) {
			groupHolder.mPayMode.setVisibility(View.VISIBLE);
			groupHolder.mGroupCheckBox.setVisibility(View.INVISIBLE);
			// A "pay_mode" of "1" shows cash on delivery and "2" shows online payment; any other
			// value leaves whatever text the label already had.
			if (mGroupData.get(groupPosition).get("pay_mode")
					.equals("1")) {
				groupHolder.mPayMode.setText("支付方式:货到付款");
			} else if (mGroupData.get(groupPosition).get("pay_mode")
					.equals("2")) {
				groupHolder.mPayMode.setText("支付方式:在线支付");
			}
		}
		groupHolder.mBdNameTv.setText(mGroupData.get(groupPosition).get(
				"display_name"));
		// Child position -1 marks this listener as a group toggle in CheckClickListener.onClick.
		groupHolder.mGroupCheckBox
				.setOnClickListener(new CheckClickListener(groupPosition, -1));
		if (mIsGroupChecked[groupPosition]) {
			groupHolder.mGroupCheckBox.setChecked(true);
		} else {
			groupHolder.mGroupCheckBox.setChecked(false);
		}
	}

	public void setChildData(ChildHolder holder, int groupPosition,
			int childPosition) {
		holder.goodsNameTv.setText(mChildData.get(groupPosition)
				.get(childPosition).get("name"));
		ImageLoader.getInstance().displayImage(
				StringUtil.getPictureUrlPath(mChildData.get(groupPosition)
						.get(childPosition).get("thumb")), holder.goodsIv);
		holder.goodsSizeTv.setText(mChildData.get(groupPosition)
				.get(childPosition).get("size_name"));
		holder.goodsNumTv.setText(mChildData.get(groupPosition)
				.get(childPosition).get("count"));
		holder.goodsColorTv.setText(mChildData.get(groupPosition)
				.get(childPosition).get("color_name"));
		holder.goodsPrice.setText(mChildData.get(groupPosition)
				.get(childPosition).get("i_price"));
		// Totals come from the group map, not from the children, and "brand_price" and
		// "fare_price" must be text Float.parseFloat accepts, otherwise it throws
		// NumberFormatException. For example, "12.5" and "3" produce "商品:12.5+运费:3.0=15.5". Every
		// child row gets this text, though only the last child of a formal-cart group displays it.
		float brand_price = Float.parseFloat(mGroupData.get(groupPosition).get(
				"brand_price"));
		float fare_price = Float.parseFloat(mGroupData.get(groupPosition).get(
				"fare_price"));
		float total_price = brand_price + fare_price;
		holder.mTotalPayTv.setText("商品:" + brand_price + "+运费:" + fare_price
				+ "=" + total_price);
	}

	/**
	 * 对父项和子项中的复选框添加事件
	 * 
	 */

	class CheckClickListener implements View.OnClickListener {

		/**
		 * -1 means unset: a group checkbox passes child -1, and a child checkbox passes both
		 * positions.
		 */
		private int mGroupPosition = -1, mChildPosition = -1;

		// 接受按钮的父项和子项位置
		public CheckClickListener(int groupPosition, int childPosition) {
			mGroupPosition = groupPosition;
			mChildPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			// Group click: flip the group flag and copy the new value to every child of that
			// group, so checking a group checks all its goods.
			if (mGroupPosition != -1 && mChildPosition == -1) {
				// 改变父项选定时影响子项
				mIsGroupChecked[mGroupPosition] = !mIsGroupChecked[mGroupPosition]; // 改变组选中状态
				for (int i = 0; i < mChildData.get(mGroupPosition).size(); i++) {
					mIsChildChecked.get(mGroupPosition).set(i,
							mIsGroupChecked[mGroupPosition]); // 改变组中子项状态
				}
			} else if (mGroupPosition != -1 && mChildPosition != -1) {
				// Child click: flip this child. If it was just checked, the group becomes checked
				// only when every child is now checked; for example, with three children and two
				// already checked, checking the third sets the group true. If it was just
				// unchecked, the group is cleared.
				boolean isSelected = mIsChildChecked.get(mGroupPosition).get(
						mChildPosition);
				mIsChildChecked.get(mGroupPosition).set(mChildPosition,
						!isSelected);
				if (!isSelected) {
					boolean flag = true;
					// 改变子项时做出判断，判断子项是否全为选中，如果是，父项选中，否则父项不选中
					for (int i = 0; i < mChildData.get(mGroupPosition).size(); i++) {
						if (!mIsChildChecked.get(mGroupPosition).get(i)) {
							flag = false;
						}
					}
					mIsGroupChecked[mGroupPosition] = flag;
				} else {
					mIsGroupChecked[mGroupPosition] = isSelected ? false : true;
				}
			}
			// Rebinds the rows so both kinds of checkbox show the updated flags.
			notifyDataSetChanged();
		}
	}

	/**
	 * Views of one group row, stored as the row's tag so recycled rows skip the lookups.
	 */
	class GroupHolder {
		TextView mBdNameTv = null;
		TextView mPayMode = null;
		CheckBox mGroupCheckBox = null;
	}

	/**
	 * Views of one child row, stored as the row's tag.
	 */
	class ChildHolder {
		public TextView goodsNameTv;
		public ImageView goodsIv;
		public TextView goodsSizeTv;
		public TextView goodsNumTv;
		public TextView goodsColorTv;
		public TextView goodsPrice;
		public CheckBox goodsCheckBox;
		public ViewGroup mTotalPayLayout;
		public TextView mTotalPayTv;

	}
}
