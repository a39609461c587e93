/*
 * Lists guide tags from maps holding name, pic, content, tc_id and an isselect flag, tracks which
 * tags are chosen, and posts the chosen ones to the server. The flag lives in each row's map: "1"
 * marks a tag as chosen, and a missing flag is filled in as "2" the first time its row is shown.
 * isSelect and setTagDataForServer both scan these flags. The server reply is handled by
 * SubmitTagHanlder and, when its type field is "1", reported through the CallBackInterface passed
 * to setTagDataForServer.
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
import com.telberex.ishare.model.User;
import com.telberex.ishare.model.UserState;
import com.telberex.ishare.network.IShareClient;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class GuideTagAdapter extends BaseAdapter{
	
	protected static final int SELECT_TAG_CODE = 1;
	private LayoutInflater mInflater = null;
	private List<HashMap<String, String>> mListData = null;
	/**
	 * One params object per adapter, filled in and posted by setTagDataForServer.
	 */
	private RequestParams params = new RequestParams();
	private CallBackInterface callBackInterface;
	
	public GuideTagAdapter(Context ctx){
		mInflater = LayoutInflater.from(ctx);
		mListData = new ArrayList<HashMap<String,String>>();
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
	 * Replaces every row with the given list and redraws.
	 */
	public void addRefreshItem(List<HashMap<String, String>> aListData) {
		mListData.clear();
		mListData.addAll(aListData);
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces one row's map without notifying, so the change shows only on the next redraw.
	 */
	public void refreshItem(HashMap<String, String> datas, int position) {
		mListData.set(position, datas);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.guidetag_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The image view is looked up on each bind, since the holder constructor does not set it,
		// and is reset to the loading image before the new picture loads.
		holder.imgLayout = (ImageView) convertView.findViewById(com.telberex.ishare.common.R.id.guidetag_bg_layout);
		holder.imgLayout.setImageResource(R.drawable.goods_loading);
		HashMap<String, String> datas = mListData.get(position);
		String tags = datas.get("isselect");
		boolean isRefreshItem = false;
		// A missing or empty flag becomes "2", which setData and isSelect treat the same as not
		// chosen.
		if(tags==null || "".equals(tags)){
			datas.put("isselect", "2");
			isRefreshItem = true;
		}
		setData(holder, datas);
		if (isRefreshItem) {
			mListData.set(position, datas);
		}
		return convertView;
	}
	
       public void setData(ViewHolder holder,HashMap<String, String> datas){
			holder.titleTv.setText(datas.get("name"));
			ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(datas.get("pic")), holder.imgLayout);
			holder.contentTv.setText(datas.get("content"));
			String tags = datas.get("isselect");
			// Only "1" shows the check icon; INVISIBLE keeps the icon's space so the row layout
			// does not shift.
			if("1".equals(tags)){
				holder.selectIcon.setVisibility(View.VISIBLE);
			}else{
				holder.selectIcon.setVisibility(View.INVISIBLE);
			}
       }
	
	
	
	
	public class ViewHolder{
		ImageView imgLayout;
		ImageView selectIcon;
		TextView titleTv;
		TextView contentTv;
		
		public ViewHolder(View v){
			selectIcon = (ImageView) v.findViewById(R.id.guidetag_select_img);
			titleTv = (TextView) v.findViewById(R.id.guidetag_select_tv);
			contentTv = (TextView) v.findViewById(R.id.guidetag_content_tv);
			
		}
	}
	
	/**
	 * 判断是否选择了标签
	 * @return 
	 */
	public boolean isSelect(){
		// Stops at the first row whose flag is "1"; rows with no flag are skipped.
		boolean isselect = false;
		for(HashMap<String, String>map : mListData){
			String tags = map.get("isselect");
			if(tags==null || "".equals(tags)){
				continue;
			}else{
				if("1".equals(tags)){
					isselect = true;
					break;
				}
			}
		}
		return isselect;
	}
	
	/**
	 * 服务端提交标签
	 */
	public void setTagDataForServer(CallBackInterface callBackInterface){

			this.callBackInterface = callBackInterface;

		String url;
		// Offline users post to select_tag_submit, and any other state posts to
		// select_tag_submit_autologo.
		if (User.getInstance().getState() == UserState.USER_OFF_LINE) {
			url = StringUtil
					.getUrlPath("json_brand2/select_tag_submit");
		} else {
			url = StringUtil
					.getUrlPath("json_brand2/select_tag_submit_autologo");
		}
		
		ArrayList<String> list = new ArrayList<String>();
		for(HashMap<String, String>datas : mListData){
			String tags = datas.get("isselect");
			if(tags==null || "".equals(tags)){
				continue;
			}else{
				// Flags are parsed as integers here, so numeric values are expected; rows equal to
				// 1 add their tc_id.
				int i = Integer.valueOf(tags);
				if(i==1){
					list.add(datas.get("tc_id"));
				}
			}
		}
		// The tag ids go as an array field, together with the phone code of the current user.
		params.put("item[tag][]", list);
		params.put("item[phonecode]", User.getInstance().getPhoneImse());
		IShareClient.post(url, params, new SubmitTagHanlder(SELECT_TAG_CODE));
	}
	
	public class SubmitTagHanlder extends AsyncHttpResponseHandler{
		private int type;
		
		public SubmitTagHanlder(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// The type given at construction picks how the body is handled; only SELECT_TAG_CODE
			// is processed.
			switch (type) {
			case SELECT_TAG_CODE:
				processSelectTag(new String(responseBody));
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			
		}
		
	}

	private void processSelectTag(String content) {
		// Reads the type field of the JSON reply; only "1" triggers the callback, with status 1.
		String result = (String) SaxJson.getMap4JsonObject(content).get("type");
		if ("1".equals(result)) {
			callBackInterface.callBackFunction(1);
		}
	}
	
	public interface CallBackInterface{
		public void callBackFunction(int status);		
	}
}
