/*
 * Binds a list of goods maps to item views that show a small picture from "mid" and a name. A null
 * list shows no items. Every bind sets both the image and the text, so a recycled view always
 * shows the current item.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.util.StringUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 物流详情里订单的商品：每格显示商品图片 "mid" 和名称 "name"
 */
public class LogisticsDetailaAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<HashMap<String, String>> mListData = null;

	public LogisticsDetailaAdapter(Context context, List<HashMap<String, String>> listData) {
		mContext = context;
		mListData = listData;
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
		if (convertView == null) {
			// Inflated with no parent, so the item layout's root width and height attributes are
			// not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.single_goods_details_pop_item, null);
		}
		HashMap<String, String> data = mListData.get(position);
		// The "mid" key is turned into a full picture path first and loaded with the small-goods
		// image options.
		ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(data.get("mid")),
				(ImageView) convertView.findViewById(R.id.pop_item_img), ImageOptionsHelper.mSmallGoodsImageOptions);
		((TextView) convertView.findViewById(R.id.pop_item_tv)).setText(data.get("name"));
		return convertView;
	}
}
