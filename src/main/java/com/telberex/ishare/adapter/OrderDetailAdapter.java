/*
 * Lists the goods of one order, a row per string map, showing picture, name, colour, size, time, a
 * red-highlighted price and a count. getView reuses rows through a tagged ViewHolder and leaves
 * the filling to setViews. addLoadData appends more maps and refreshes the list.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderDetailAdapter extends BaseAdapter{
	private List<HashMap<String, String>> mListData = null;
	private Context mContext = null;

	
	public OrderDetailAdapter(Context context, List<HashMap<String, String>> list){
		mListData = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; addLoadData creates one on the first append.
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
		ViewHolder holder;
		// Child views are looked up once per inflated row and cached in the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_content_detail_item, null);
			holder.mGoodsIconIv = (ImageView)convertView.findViewById(R.id.goods_icon);
			holder.mGoodsNameTv = (TextView) convertView.findViewById(R.id.goods_name);
			holder.mGoodsColorTv = (TextView) convertView.findViewById(R.id.goods_color);
			holder.mGoodsSizeTv = (TextView) convertView.findViewById(R.id.goods_size);
			holder.mBuyTimeTv = (TextView) convertView.findViewById(R.id.goods_buy_time);
			holder.mGoodsPriceTv = (TextView) convertView.findViewById(R.id.goods_price);
			holder.mGoodsNumTv = (TextView) convertView.findViewById(R.id.goods_count);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		setViews(holder, position);
		
		return convertView;
	}
	
	private void setViews(ViewHolder holder, int position){
		// The picture loads from the "mid" path with the shared small-goods image options. In the
		// concatenated fields, a missing key shows as the text "null".
		ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mListData.get(position).get("mid")), holder.mGoodsIconIv, ImageOptionsHelper.mSmallGoodsImageOptions);
		holder.mGoodsNameTv.setText(mListData.get(position).get("name"));
		holder.mGoodsColorTv.setText(mContext.getString(R.string.color_type) + mListData.get(position).get("color"));
		holder.mGoodsSizeTv.setText(mContext.getString(R.string.goods_size) + "：" + mListData.get(position).get("size"));
		holder.mBuyTimeTv.setText(mContext.getString(R.string.buy_time) + mListData.get(position).get("time"));
		// The text is the price label, "：", "¥" and the amount, and setColor turns everything from
		// index 3 onward red.
		holder.mGoodsPriceTv.setText(setColor(mContext.getString(R.string.price_text) + "：" + "¥" +
		mListData.get(position).get("money")));
		holder.mGoodsNumTv.setText("共" + mListData.get(position).get("count") + "件商品");
	}
	
	/*
	 * 尾部加载数据
	 */
	public void addLoadData(List<HashMap<String, String>> data){
		// A null list is replaced with a new one, so appending works even when the constructor was
		// given null.
		if(mListData == null){
			mListData = new ArrayList<HashMap<String, String>>();
		}
		
		mListData.addAll(data);
		
		// Redraws so the appended rows appear at once.
		notifyDataSetChanged();
	}
	
	private SpannableString setColor(String str) {
		SpannableString style = new SpannableString(str);
		// The first three characters keep their colour, and the rest of the string turns red.
		style.setSpan(new ForegroundColorSpan(0xFFFF0000), 3, str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}
	
	class ViewHolder{
		public ImageView mGoodsIconIv;
		public TextView mGoodsNameTv;
		public TextView mGoodsColorTv;
		public TextView mGoodsSizeTv;
		public TextView mBuyTimeTv;
		public TextView mGoodsPriceTv;
		public TextView mGoodsNumTv;
	}
}
