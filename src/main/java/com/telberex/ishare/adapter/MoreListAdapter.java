/*
 * Shows a fixed menu of names with matching bitmaps, one row per array slot. It also keeps a
 * handle on one row's red-dot view, so callers can show or hide it through setvisible and
 * setInvisible. The names and bitmaps arrays are read at the same index, so the bitmap array must
 * be at least as long as the names array.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telberex.ishare.common.R;

public class MoreListAdapter extends BaseAdapter{
	
	public String[] mItemNames = null;
	private Context mContext = null;
	private Bitmap[] mItemImage = null;
	/**
	 * Red-dot view of the first row, captured in getView when that row is first inflated; both
	 * visibility methods act on it.
	 */
	private ImageView point;
	

	public MoreListAdapter(Context context, String[] iPointNames, Bitmap[] ItemImage){
		mContext = context;
		mItemNames = iPointNames;
		mItemImage = ItemImage;
	}
	
	@Override
	public int getCount() {
		return mItemNames.length;
	}

	@Override
	public Object getItem(int position) {
		return mItemNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/*
	 * 设置红点可以见
	 */
	public void setvisible(){
		
		point.setVisibility(View.VISIBLE);
	}
	
	
	/*
	 * 设置红点不可见
	 */
	public void setInvisible(){
		point.setVisibility(View.INVISIBLE);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.more_list_item, null);
			holder.iItemName = (TextView) convertView.findViewById(R.id.item_name);
			holder.separateLineIv = (ImageView) convertView.findViewById(R.id.separate_line);
			holder.point = (ImageView)convertView.findViewById(R.id.notify_point);//红点
			holder.leftImage = (ImageView)convertView.findViewById(R.id.more_list_item_pic);
			
			// The dot is stored only when a fresh view is inflated for position 0. A recycled view
			// bound to position 0 leaves the stored reference as it was.
			if(position == 0)
				point = holder.point;
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.iItemName.setText(mItemNames[position]);
		holder.leftImage.setImageBitmap(mItemImage[position]);

		// The last row hides its separator line. Every other row sets it back to visible, since a
		// recycled view may carry the hidden state.
		if (position == mItemNames.length - 1) {
			holder.separateLineIv.setVisibility(View.INVISIBLE);
		} else {
			holder.separateLineIv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class ViewHolder{
		public TextView iItemName;
		public ImageView separateLineIv;
		public ImageView leftImage;// 左边的图片
		public ImageView point;

	}
}
