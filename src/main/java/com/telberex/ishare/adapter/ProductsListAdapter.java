/*
 * Shows product rows from string maps and tracks a per-row selection flag under "isselect", where
 * "1" marks a selected row and a row first drawn without a flag is given "2". addRefreshItem
 * replaces the rows, addLoadMore extends them and refreshItem changes one at a time.
 * setTagDataForServer gathers the "tc_id" of every selected row and posts them with the phone code
 * to one of two endpoints chosen by the user's login state. When the server answers with type "1",
 * it reports back through CallBackInterface.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class ProductsListAdapter extends BaseAdapter{
	private LayoutInflater mInflater = null;
	private List<HashMap<String, String>> mListData = null;
	/**
	 * Request code handed to SubmitTagHanlder, so onSuccess knows to route the reply to
	 * processSelectTag.
	 */
	protected static final int SELECT_TAG_CODE = 0x0001;
	/**
	 * One RequestParams instance shared by every call to setTagDataForServer; each call puts the
	 * same keys into it again.
	 */
	private RequestParams params = new RequestParams();
	
	public ProductsListAdapter(Context ctx){
		mInflater = LayoutInflater.from(ctx);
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
	/**
	 * Appends without requesting a redraw, so the new rows appear only once notifyDataSetChanged
	 * is called.
	 */
	public void addLoadMore(List<HashMap<String, String>> datas){
		mListData.addAll(datas);
	}
	public void addRefreshItem(List<HashMap<String, String>> datas){
		mListData.clear();
		mListData.addAll(datas);
		notifyDataSetChanged();
	}
	/**
	 * Replaces the map at an existing position, which must lie in 0..size-1 or List.set throws; no
	 * redraw is requested here.
	 */
	public void refreshItem(HashMap<String, String> data,int position){
		mListData.set(position, data);		
	}
	public class ViewHolder{
		public ImageView productImage;
		public ImageView tagImage;
		public TextView productDescription;
		public TextView productPrice;
		public ViewHolder(View v) {
			productDescription = (TextView) v.findViewById(R.id.product_description);
			productPrice = (TextView) v.findViewById(R.id.product_price);
			productImage = (ImageView) v.findViewById(R.id.product_image);
			tagImage = (ImageView) v.findViewById(R.id.add_img);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_product_item_test, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Example: a fresh map with no "isselect" is given "2" before binding, so setData shows
		// the addcancel icon and isSelect does not count it.
		HashMap<String, String> datas = mListData.get(position);
		String tags = datas.get("isselect");
		boolean isRefreshItem = false;
		if(tags==null||"".equals(tags)){
			datas.put("isselect", "2");
			isRefreshItem = true;
		}
		setData(holder,datas);
		if(isRefreshItem)
			mListData.set(position, datas);
		return convertView;
	}
	
	/**
	 * The tag icon shows addconfirm only when "isselect" is exactly "1"; it shows addcancel for
	 * "2", null or any other value.
	 */
	public void setData(ViewHolder holder,HashMap<String, String> datas){
		holder.productDescription.setText(datas.get("name"));
		ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(datas.get("big")), 
				holder.productImage,ImageOptionsHelper.mBigGoodsImageOptions);
		holder.productPrice.setText(datas.get("i_price"));
		String tags = datas.get("isselect");
		if("1".equals(tags)){
			holder.tagImage.setImageResource(R.drawable.addconfirm);
		}else{
			holder.tagImage.setImageResource(R.drawable.addcancel);
		}
	}
	
	/**
	 * Returns true at the first row whose flag equals "1", and false for an empty list.
	 */
	public boolean isSelect(){
		boolean isselect = false;
		for(HashMap<String, String> map : mListData){
			String tags = map.get("isselect");
			if(tags!=null&&!"".equals(tags)&&"1".equals(tags)){
				isselect = true;
				break;
			}
		}
		return isselect;
	}
	private CallBackInterface callBackInterface;

	/**
	 * Stores the callback for processSelectTag. Offline users post to select_tag_submit and
	 * everyone else posts to select_tag_submit_autologo.
	 */
	public void setTagDataForServer(CallBackInterface callBackInterface) {
		this.callBackInterface = callBackInterface;
		String url;
		if(User.getInstance().getState()==UserState.USER_OFF_LINE){
			url = StringUtil.getUrlPath("json_brand2/select_tag_submit");
		}else{
			url = StringUtil.getUrlPath("json_brand2/select_tag_submit_autologo");
		}
		ArrayList<String> list = new ArrayList<String>();
		for(HashMap<String, String> datas : mListData){
			String tags = datas.get("isselect");
			// Integer.valueOf needs a numeric flag and throws NumberFormatException otherwise.
			// Example: flags "1", "2", "1" with tc_ids a, b, c send [a, c].
			if(tags!=null&&!"".equals(tags)){
				int i = Integer.valueOf(tags);
				if(i==1){
					list.add(datas.get("tc_id"));
				}
			}
		}
		// The selected ids go as the array field "item[tag][]"; when nothing is selected, an empty
		// list is still put.
		params.put("item[tag][]", list);
		params.put("item[phonecode]", User.getInstance().getPhoneImse());
		IShareClient.post(url, params,new SubmitTagHanlder(SELECT_TAG_CODE));
	}
	
	/**
	 * Handles the tag submit reply; onFailure does nothing, so no callback fires when the request
	 * fails.
	 */
	public class SubmitTagHanlder extends AsyncHttpResponseHandler{

		private int type;
		public SubmitTagHanlder(int type){
			this.type = type;
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Only SELECT_TAG_CODE is routed; a handler built with any other type drops the reply.
			switch (type) {
			case SELECT_TAG_CODE:
				processSelectTag(new String(responseBody));
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			
		} 
		
	}

	private void processSelectTag(String content) {
		// The reply is parsed into a flat map. Only a "type" of "1" triggers the callback stored
		// by setTagDataForServer, which receives 1.
		HashMap<String, String> result = SaxJson.getMap4JsonObject(content);
		String type = result.get("type");
		if("1".equals(type)){
			callBackInterface.callBackFunction(1);
		}
	}	
	
	/**
	 * Implemented by the caller of setTagDataForServer to learn that the tag submit succeeded.
	 */
	public interface CallBackInterface{
		public void callBackFunction(int type);
	}
}
