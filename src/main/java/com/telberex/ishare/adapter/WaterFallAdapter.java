/*
 * Feeds a two-column waterfall grid of goods pictures. Each row view holds one ImageView. Its
 * width is half the screen less a margin, and its height keeps the picture's own aspect ratio. The
 * image loader then fetches the picture from its URL into that view. The Goods list is owned here
 * and changes only through the add and clear methods.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.Goods;
import com.telberex.ishare.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class WaterFallAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private List<Goods> mList = null;
	
	/**
	 * Column width in pixels, set once at construction. On a 1080-pixel screen it is (1080 - 20) /
	 * 2 = 530.
	 */
	private int mItemWidth;
	
	public WaterFallAdapter(Context context){
		InitItemWidth(context);
		mContext = context;
		mList = new ArrayList<Goods>();
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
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
			convertView = LayoutInflater.from(mContext).
					inflate(R.layout.waterfall_list_item, null);
			holder.imageView = (ImageView)convertView.findViewById(R.id.waterfall_pic);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Size is set on every call, including for reused views, because a recycled view still
		// carries the previous item's height.
		setImageSize(holder.imageView, position);
		
		// Clearing first keeps a recycled view from showing the old picture while the new one
		// loads.
		holder.imageView.setImageDrawable(null);
		ImageLoader.getInstance().displayImage(mList.get(position).getPicUrl(), holder.imageView);
		return convertView;
	}
	
	protected void setImageSize(ImageView imageView, int position){
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.height = calcHeight(imageView, position);
		params.width = mItemWidth;
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
	/**
	 * Neither add method notifies the list, so callers must call notifyDataSetChanged afterwards
	 * for the grid to redraw; clearData does that itself.
	 */
	public void addLoadedItem(List<Goods> datas){
		mList.addAll(datas);
	}
	
	public void addRefreshItem(List<Goods> datas){
		mList.clear();
		mList.addAll(datas);
	}
	
	public void clearData(){
		mList.clear();
		this.notifyDataSetChanged();
	}
	
	class ViewHolder{
		ImageView imageView;
	}
	
	/*
	 * 计算item中图片的高度
	 */
	protected int calcHeight(ImageView imageView, int position){
		// Uses integer arithmetic: a 600 by 900 picture at column width 530 gives 530 * 900 / 600
		// = 795. The picture width must be non-zero or the division throws.
		int width = mList.get(position).getPicWidth();
		int height = mList.get(position).getPicHeight();
		int layoutHeight = mItemWidth * height / width;
		return layoutHeight;
	}
	
	public void InitItemWidth(Context context){
		mItemWidth = (SystemUtil.getScreenWidth(context) - 20) / 2;
	}
	
}
