/*
 * Shows a history of i-point changes, one row per map. Each map's method value picks the layout.
 * "1" is a gain, shown with the left icon, a goods thumbnail and left-aligned text. Any other
 * value is a use, shown with the right icon and right-aligned text. The msg, count and add_date
 * values fill the texts in both cases.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class IPointHistoryAdapter extends BaseAdapter{

	private List<HashMap<String, String>> mListData = null;
	private LayoutInflater mInflater = null;

	public IPointHistoryAdapter(Context context,
			List<HashMap<String, String>> aListData) {
		mInflater = LayoutInflater.from(context);
		mListData = aListData;
	}

	class ViewHolder {
		// i点历史的图例(左上 增加 右上减少)
		public ImageView leftIcon;
		public ImageView rightIcon;
		// i点历史的商品图例
		public ImageView iPointGoodsIcon;
		// i点历史的信息
		public TextView iPointInfo;
		// i点历史的增加点数
		public TextView iPointNum;
		// i点历史的时间
		public TextView iPointTime;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return mListData != null && !mListData.isEmpty() ? mListData.size() : 0;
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
			convertView = mInflater.inflate(R.layout.i_point_history_item,
					null);
			holder.leftIcon = (ImageView) convertView
					.findViewById(R.id.i_point_history_increase_view);
			holder.rightIcon = (ImageView) convertView
					.findViewById(R.id.i_point_history_reduce_view);
			holder.iPointGoodsIcon = (ImageView) convertView
					.findViewById(R.id.i_point_goods_icon);
			holder.iPointInfo = (TextView) convertView
					.findViewById(R.id.i_point_info);
			holder.iPointNum = (TextView) convertView
					.findViewById(R.id.i_point_num);
			holder.iPointTime = (TextView) convertView
					.findViewById(R.id.i_point_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setView(position, holder);

		return convertView;
	}

	public void setView(int position, ViewHolder holder) {
		// Each row needs a method value, since equals is called on it. Both branches set every
		// icon's visibility and every text's gravity, so a recycled row never keeps the other
		// kind's layout.
		if (mListData.get(position).get("method").equals("1")) {
			holder.rightIcon.setVisibility(View.GONE);
			holder.leftIcon.setVisibility(View.VISIBLE);
			holder.iPointGoodsIcon.setVisibility(View.VISIBLE);

			holder.iPointInfo.setGravity(Gravity.LEFT);
			holder.iPointNum.setGravity(Gravity.LEFT);
			holder.iPointTime.setGravity(Gravity.LEFT);
			
			String str = mListData.get(position).get("bp_thumb");
			// A missing thumbnail, including the literal text null, clears the image instead of
			// starting a load.
			if(str==null || str.equals("") || str.equals("null")){
				holder.iPointGoodsIcon.setImageBitmap(null);
			}else{
				String url = StringUtil.getPictureUrlPath(str);
				// The loading image is shown first so a recycled row does not keep the previous
				// picture while the new one loads.
				holder.iPointGoodsIcon.setImageResource(R.drawable.goods_loading);
				ImageLoader.getInstance().displayImage(url, holder.iPointGoodsIcon);
			}
		} else {
			// INVISIBLE keeps the thumbnail's space in the row, while the unused arrow icon is
			// removed with GONE.
			holder.iPointGoodsIcon.setVisibility(View.INVISIBLE);
			holder.rightIcon.setVisibility(View.VISIBLE);
			holder.leftIcon.setVisibility(View.GONE);
			
			holder.iPointInfo.setGravity(Gravity.RIGHT);
			holder.iPointNum.setGravity(Gravity.RIGHT);
			holder.iPointTime.setGravity(Gravity.RIGHT);
		}
		holder.iPointInfo.setText(mListData.get(position).get("msg"));
		// The prefix follows the same method test: method "1" with count 5 gives 获得5个i点, and any
		// other method with count 5 gives 使用5个i点.
		holder.iPointNum.setText((mListData.get(position).get("method").equals("1") ? "获得" : "使用") + mListData.get(position).get("count")
				+ "个i点");
		holder.iPointTime.setText(mListData.get(position).get("add_date"));
	}

}
