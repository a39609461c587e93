/*
 * Binds address entries, string maps read by keys such as "name", "province" and "phone", to list
 * rows. The type string given to the constructor picks the mode: "choose" shows a check icon,
 * "manager" shows an edit arrow. The list passed in is kept as it is, so changes the caller makes
 * to it show after notifyDataSetChanged.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telberex.ishare.common.R;

import java.util.HashMap;
import java.util.List;

public class AddressItemAdapter extends BaseAdapter{
	
	/**
	 * Public and not final, so code elsewhere can change the values that mType is compared with.
	 */
	public static String FROM_ADDRESSCHOOSE = "choose";
	public static String FROM_ADDRESSMANAGER = "manager";
	private Context context;
	private List<HashMap<String, String>> mList;
	private String mType;
	/**
	 * type must not be null: getView and setView call equals on it.
	 */
	public AddressItemAdapter(Context context, List<HashMap<String, String>> list, String type) {
		this.context = context;
		this.mList = list;
		this.mType = type;
	}
	 
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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
		ViewHolder holder = null;
		// always inflates a fresh item view, recycled views are not reused
		if(true){
			holder=new ViewHolder();
			convertView=View.inflate(context, R.layout.addre_item, null);
			holder.iv_choose = (ImageView) convertView.findViewById(R.id.address_choose);
			holder.iv_right = (ImageView) convertView.findViewById(R.id.address_modify_rigth);
			holder.name=(TextView) convertView.findViewById(R.id.receive_name_item);
			holder.Address=(TextView)convertView.findViewById(R.id.receiveadd1_item);
			holder.Address_more=(TextView)convertView.findViewById(R.id.receiveadd2_item);
			holder.phone=(TextView)convertView.findViewById(R.id.receivephone_item);
			holder.postCode=(TextView)convertView.findViewById(R.id.receive_postcode_item);
			// A type matching neither constant leaves both icons as the layout sets them.
			if(mType.equals(FROM_ADDRESSCHOOSE)){
				holder.iv_choose.setVisibility(View.VISIBLE);
				holder.iv_right.setVisibility(View.GONE);
			} else if(mType.equals(FROM_ADDRESSMANAGER)){
				holder.iv_choose.setVisibility(View.GONE);
				holder.iv_right.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		setView(holder,position);
		return convertView;
	}
	 
	private void setView(ViewHolder holder, int position) {
		if(mType.equals(FROM_ADDRESSCHOOSE)){
			// In choose mode only the first row shows the check icon, so the first address in the
			// list is the one marked as chosen.
			if(position ==0){
				holder.iv_choose.setVisibility(View.VISIBLE);
			} else {
				holder.iv_choose.setVisibility(View.GONE);
			}
		}
		holder.name.setText(mList.get(position).get("name"));
		// Joins province, city and zone with single spaces; a missing key becomes the text "null",
		// so a map with province "A" and city "B" but no zone shows "A B null".
		holder.Address.setText(mList.get(position).get("province")+" "+mList.get(position).get("city")+" "+mList.get(position).get("zone"));
		holder.Address_more.setText(mList.get(position).get("street"));
		holder.phone.setText(mList.get(position).get("phone"));
		holder.postCode.setText(mList.get(position).get("postcode"));
	}
	 
	class ViewHolder {
		TextView name;
		TextView Address;
		TextView Address_more;
		TextView phone;
		TextView postCode;
		ImageView iv_choose, iv_right;
	}
}
