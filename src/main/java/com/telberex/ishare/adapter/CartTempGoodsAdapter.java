/*
 * Feeds an ExpandableListView with a temporary cart: group titles are plain strings, and each
 * child is a CartGoods whose getters fill one goods row. Callers must call setGroupData(List)
 * before setChildData(List), because the latter builds one false flag per child from the group
 * count. Checkboxes and the totals row are set invisible on every bind, yet the check bookkeeping
 * is still kept. CheckClickListener flips mIsGroupChecked and mIsChildChecked and calls
 * notifyDataSetChanged, and the view methods read the flags back. Rows are recycled through holder
 * objects kept as view tags.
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
import com.telberex.ishare.db.CartGoods;
import com.telberex.ishare.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CartTempGoodsAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater = null;

	/**
	 * Group titles, shown unchanged as each group header's text.
	 */
	private List<String> mGroupData = null; // 数据

	private List<List<CartGoods>> mChildData = null; // 数据

	/**
	 * Same length as mGroupData; recreated all false by setGroupData(List).
	 */
	private boolean[] mIsGroupChecked = null; // 标记组数据是否被选中

	/**
	 * One inner list per group, sized to that group's children; rebuilt all false by
	 * setChildData(List).
	 */
	private List<List<Boolean>> mIsChildChecked = null;; // 标记子数据是否被选中

	/**
	 * 组和子的数据适配器
	 * 
	 * @param context
	 */
	public CartTempGoodsAdapter(Context context) {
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
		// Reuses a recycled row's tagged ChildHolder, so the view lookups happen only when a row
		// is first inflated.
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

		// 临时购物车不显示合计栏和复选框
		childholder.mTotalPayLayout.setVisibility(View.INVISIBLE);
		// Hidden on every bind, whatever the data.
		childholder.goodsCheckBox.setVisibility(View.INVISIBLE);

		// The listener is replaced on each bind because a recycled row can now stand for another
		// position.
		childholder.goodsCheckBox
				.setOnClickListener(new CheckClickListener(groupPosition,
						childPosition));
		// Set explicitly from the flag so a recycled checkbox does not keep its previous item's
		// state.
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
		// Returns 0 until setGroupData has supplied a list.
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
		 com.telberex.ishare.adapter.CartTempGoodsAdapter.GroupHolder mGroupHolder = null;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.cart_temp_detail_group,
					null);
			mGroupHolder = new  com.telberex.ishare.adapter.CartTempGoodsAdapter.GroupHolder();
			mGroupHolder.mBdNameTv = (TextView) convertView
					.findViewById(R.id.group_bd_name);
			mGroupHolder.mGroupCheckBox = (CheckBox) convertView
					.findViewById(R.id.group_check_box);
			mGroupHolder.mPayMode = (TextView) convertView
					.findViewById(R.id.group_pay_mode);
			convertView.setTag(mGroupHolder);
		} else {
			mGroupHolder = ( com.telberex.ishare.adapter.CartTempGoodsAdapter.GroupHolder) convertView.getTag();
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
	 * Replacing the titles resets every group flag to unchecked; call setChildData(List) next so
	 * the child flags match.
	 */
	public void setGroupData(List<String> groupData) {
		mGroupData = groupData;
		// 添加组数据的时候默认状态为不选中
		mIsGroupChecked = new boolean[mGroupData.size()];
	}

	public void setChildData(List<List<CartGoods>> childData) {
		mChildData = childData;
		// 添加所有父项的时候默认子项状态为不选中
		mIsChildChecked = new ArrayList<List<Boolean>>();
		// Iterates by group count, so childData must hold at least one inner list per title.
		for (int i = 0; i < mGroupData.size(); i++) {
			List<Boolean> list = new ArrayList<Boolean>();
			for (int j = 0; j < mChildData.get(i).size(); j++) {
				list.add(false);
			}
			mIsChildChecked.add(list);
		}
	}

	/**
	 * Binds one group header: sets the title and hides both the pay-mode label and the group
	 * checkbox.
	 */
	public void setGroupData(GroupHolder groupHolder, int groupPosition) {
	    groupHolder.mBdNameTv.setText(mGroupData.get(groupPosition));
        groupHolder.mPayMode.setVisibility(View.INVISIBLE);
        groupHolder.mGroupCheckBox.setVisibility(View.INVISIBLE);
		// Child position -1 tells CheckClickListener this is a group toggle.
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
				.get(childPosition).getGoodsDescription());
		ImageLoader.getInstance().displayImage(
				StringUtil.getPictureUrlPath(mChildData.get(groupPosition)
						.get(childPosition).getGoodsPic()), holder.goodsIv);
		holder.goodsSizeTv.setText(mChildData.get(groupPosition)
				.get(childPosition).getGoodsSize());
		// String.valueOf turns the count and price values into text for setText.
		holder.goodsNumTv.setText(String.valueOf(mChildData.get(groupPosition)
				.get(childPosition).getGoodsNum()));
		holder.goodsColorTv.setText(mChildData.get(groupPosition)
				.get(childPosition).getGoodsColor());
		holder.goodsPrice.setText(String.valueOf(mChildData.get(groupPosition)
				.get(childPosition).getGoodsPrice()));
	}

	/**
	 * 对父项和子项中的复选框添加事件
	 * 
	 */

	class CheckClickListener implements View.OnClickListener {

		/**
		 * -1 means unset; group checkboxes pass -1 as the child position.
		 */
		private int mGroupPosition = -1, mChildPosition = -1;

		// 接受按钮的父项和子项位置
		public CheckClickListener(int groupPosition, int childPosition) {
			mGroupPosition = groupPosition;
			mChildPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			// Group click flips the group flag and copies it to every child in that group.
			if (mGroupPosition != -1 && mChildPosition == -1) {
				// 改变父项选定时影响子项
				mIsGroupChecked[mGroupPosition] = !mIsGroupChecked[mGroupPosition]; // 改变组选中状态
				for (int i = 0; i < mChildData.get(mGroupPosition).size(); i++) {
					mIsChildChecked.get(mGroupPosition).set(i,
							mIsGroupChecked[mGroupPosition]); // 改变组中子项状态
				}
			} else if (mGroupPosition != -1 && mChildPosition != -1) {
				// Child click flips one flag. After checking, the group is checked only if all its
				// children now are: with two children, two checked gives true and one checked
				// gives false. After unchecking, the group is cleared.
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
			// Triggers a rebind so the views show the new flags.
			notifyDataSetChanged();
		}
	}

	/**
	 * Views of one group row, kept as the row tag.
	 */
	class GroupHolder {
		TextView mBdNameTv = null;
		TextView mPayMode = null;
		CheckBox mGroupCheckBox = null;
	}

	/**
	 * Views of one child row, kept as the row tag.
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
