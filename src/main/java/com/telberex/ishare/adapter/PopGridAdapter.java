/*
 * Feeds a grid or list with rows built from string maps, each row showing an image loaded from the
 * map's "mid" value and a caption from its "name" value. The list starts empty. refreshUi replaces
 * the whole list and then asks attached views to redraw.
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
import com.telberex.ishare.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PopGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<HashMap<String, String>> mProductSearchList = null;
	/**
	 * Holds the row's image and text views, so a recycled row can be rebound without searching its
	 * layout again.
	 */
	class ViewHolder{
		ImageView img;
		TextView tv; 
		public ViewHolder(View view) {
			img=(ImageView)view.findViewById(R.id.pop_item_img);
			tv=(TextView)view.findViewById(R.id.pop_item_tv);
		}
		
	}
	
	public PopGridAdapter(Context context){
		mContext=context;
		mProductSearchList = new ArrayList<HashMap<String, String>>();
	}

	@Override
	public int getCount() {
		return mProductSearchList.size();
	}

	@Override
	public Object getItem(int position) {
		return mProductSearchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means no row is being recycled, so a new one is inflated and its
		// holder is stored as the view's tag; otherwise the holder is read back from that tag.
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.single_goods_details_pop_item, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		HashMap<String, String> datas=mProductSearchList.get(position);
		// The raw "mid" value is turned into a full picture URL before the image loader fetches it
		// into the row.
		ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(datas.get("mid")), holder.img);
		holder.tv.setText(datas.get("name"));
		return convertView;
	}
	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to that list show
	 * up on the next redraw.
	 */
	public void refreshUi(List<HashMap<String, String>> datas){
		mProductSearchList=datas;
		notifyDataSetChanged();
	}

}
