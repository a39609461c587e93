/*
 * Binds activity entries, each a string map read by the keys "pic", "bd_logo" and "content", to
 * list rows showing a picture, a brand logo and a description. Both images load through the shared
 * ImageLoader instance. Each getView call also checks a stored preference, and while it is still
 * true the call shows a guide popup anchored at the bottom of the row layout and then stores
 * false. New data is either appended for paging or replaces the list for a refresh, and both paths
 * call notifyDataSetChanged.
 */
package com.telberex.ishare.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.util.PreferencesUtil;
import com.telberex.ishare.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 活动JsonData适配器
 */
public class ActivityAdapter extends BaseAdapter {
	/**
	 * Starts empty, not null, so getCount returns 0 until data arrives.
	 */
	private List<HashMap<String, String>> mListData = null;
	private Context mContext = null;
	PopupWindow popuWindow ;
	View view;

	public ActivityAdapter(Context context) {
		this.mContext = context;
		mListData = new ArrayList<HashMap<String, String>>();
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
		// A recycled view carries its holder in its tag, so the lookups run only once for each
		// inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_page_item, null);

			holder.mActivityViewIv = (ImageView) convertView
					.findViewById(R.id.activity_pic);

			holder.activity_brand_img = (ImageView) convertView
					.findViewById(R.id.activity_brand_img);

			holder.mActivityDesTv = (TextView) convertView
					.findViewById(R.id.activity_description);
			holder.relativelayout1 = (RelativeLayout) convertView.findViewById(R.id.relativelayout1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setGoodsData(holder, position);
		// The flag is read on every getView call; after the first popup it is false and later
		// calls skip this block.
		if(checkIsFirst()){
			Log.i("www", "----------------");
			view = ((Activity)mContext).getLayoutInflater().inflate(
					R.layout.huodong_guide, null);
			popuWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Tapping the guide itself dismisses it.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (popuWindow.isShowing()) {
						popuWindow.dismiss();
					}
				}
			});
			// 设置popuwindow外窗口可触摸
			popuWindow.setOutsideTouchable(true);
			// The color 0x0000 has zero alpha, so the popup background is fully transparent.
			ColorDrawable cd = new ColorDrawable( 0x0000);
			popuWindow.setBackgroundDrawable(cd);
			// 显示位置
			popuWindow.showAtLocation(holder.relativelayout1, Gravity.BOTTOM, 0, 0);
			popuWindow.setFocusable(true);
			popuWindow.update();
			// Saved only after the popup is shown, so the guide appears once across launches.
			PreferencesUtil.saveBoolean(mContext, "is_first_huodong", false);

		}
		return convertView;
	}

	public void setGoodsData(ViewHolder holder, int position) {
		HashMap<String, String> mPostionData = mListData.get(position);
		Log.i("www", "mPostionData:"+mPostionData);
		// Reset before loading so a recycled row does not keep the previous row's picture while
		// the new one loads.
		holder.mActivityViewIv.setImageResource(R.drawable.goods_loading);

		ImageLoader.getInstance().displayImage(
				StringUtil.getPictureUrlPath(mPostionData.get("pic")),
				holder.mActivityViewIv);

		ImageLoader.getInstance().displayImage(
				StringUtil.getPictureUrlPath(mPostionData.get("bd_logo")),
				holder.activity_brand_img);

		holder.mActivityDesTv.setText(mPostionData.get("content"));
	}

	/**
	 * Appends a page of results; use addRefreshData to replace the whole list.
	 */
	public void addLoadData(List<HashMap<String, String>> data) {
		mListData.addAll(data);
		notifyDataSetChanged();
	}

	public void addRefreshData(List<HashMap<String, String>> data) {
		mListData.clear();
		mListData.addAll(data);
		notifyDataSetChanged();
	}
	//判断第一次显示pop
	public boolean checkIsFirst() {
		return PreferencesUtil.getBoolean(mContext, "is_first_huodong", true);
	}

	/**
	 * 活动列表item的ViewHolder类，用于装载item组件
	 */
	class ViewHolder {
		ImageView mActivityViewIv;
		TextView mActivityDesTv;
		ImageView activity_brand_img;
		RelativeLayout relativelayout1;

	}
}
