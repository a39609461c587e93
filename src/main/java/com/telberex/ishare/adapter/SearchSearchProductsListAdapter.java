/*
 * Shows product search rows with an image, a trimmed name, a price prefixed with a yuan sign, a
 * star rating taken from "brand_product_hot" and a brand logo. Like ProductsListAdapter, it gives
 * each row a default "isselect" of "2" on first bind. addRefresh and addLoadMore change the list
 * without redrawing. The click listener returns a row's "bp_id" and "thumb" to the hosting
 * SearchProductsActivity as RESULT_OK and finishes it.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.Activity.SearchProductsActivity;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchSearchProductsListAdapter extends BaseAdapter {
	private Context mContext;
	private List<HashMap<String, String>> mProductSearchList = null;
	
	public SearchSearchProductsListAdapter(Context context){
		mContext = context;
		mProductSearchList = new ArrayList<HashMap<String, String>>();
	}
	
	@Override
	public int getCount() {
		return mProductSearchList == null ? 0 : mProductSearchList.size();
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_search_product_item_test, null);
			holder.productImage = (ImageView) convertView.findViewById(R.id.product_image);
			holder.productDescription = (TextView) convertView.findViewById(R.id.product_description);
			holder.productPrice = (TextView) convertView.findViewById(R.id.product_price);
			holder.productRating = (RatingBar) convertView.findViewById(R.id.product_rating);
			holder.brandIcon = (ImageView) convertView.findViewById(R.id.brand_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing or empty "isselect" is set to "2" on the map in place before the row is bound.
		HashMap<String, String> datas = mProductSearchList.get(position);
		String tags = datas.get("isselect");
		boolean isRefreshItem = false;
		if(tags==null||"".equals(tags)){
			datas.put("isselect", "2");
			isRefreshItem = true;
		}
		// The placeholder goes in first, so a recycled row does not show the previous product
		// image while the new one loads.
		holder.productImage.setImageResource(R.drawable.goods_loading);
		ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mProductSearchList.get(position).get("mid")), holder.productImage);
		Log.i("www", "-------------------------"+StringUtil.getPictureUrlPath(mProductSearchList.get(position).get("mid")));
		// Each row must carry "name" and a numeric "brand_product_hot", because trim and
		// parseFloat are applied to them directly.
		holder.productDescription.setText(mProductSearchList.get(position).get("name").trim());
		holder.productPrice.setText("¥:" + mProductSearchList.get(position).get("i_price"));
		// Halves the hot score; for example, "7" becomes a rating of 3.5.
		holder.productRating.setRating(Float.parseFloat(mProductSearchList.get(position).get("brand_product_hot"))/2);
		ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mProductSearchList.get(position).get("brand_logo2")),
				holder.brandIcon, ImageOptionsHelper.mSmallGoodsImageOptions);
		if(isRefreshItem)
			mProductSearchList.set(position, datas);
		return convertView;
	}
	/**
	 * Neither addLoadMore nor addRefresh calls notifyDataSetChanged, so the caller must do it for
	 * the change to be shown.
	 */
	public void addLoadMore(List<HashMap<String, String>> datas){
		mProductSearchList.addAll(datas);
	}
	public void addRefresh(List<HashMap<String, String>> datas){
		mProductSearchList.clear();
		mProductSearchList.addAll(datas);
	}

	class ViewHolder {
		public ImageView productImage;

		public TextView productDescription;
		public TextView productPrice;
		public RatingBar productRating;
		public TextView productSales;
		public ImageView brandIcon;
	}
	
	/**
	 * Casts mContext to SearchProductsActivity, so it works only when the adapter was built with
	 * that activity as its context.
	 */
	class onAddProductBtnClickListener implements View.OnClickListener{
		private int mPosition;
		
		public onAddProductBtnClickListener(int position){
			mPosition = position;
		}
		@Override
		public void onClick(View v){
			Intent intent=new Intent();
			intent.putExtra("bp_id",mProductSearchList.get(mPosition).get("bp_id"));
			intent.putExtra("thumb", mProductSearchList.get(mPosition).get("thumb"));
			((SearchProductsActivity)mContext).setResult(SearchProductsActivity.RESULT_OK, intent);
			((SearchProductsActivity)mContext).finish();
		}
	}

}
