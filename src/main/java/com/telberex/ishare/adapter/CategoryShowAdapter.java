/*
 * Shows an image and a caption for each map. The "img" value becomes a picture URL through
 * StringUtil.getPictureUrlPath and is loaded with Universal Image Loader. "tag_name" becomes a
 * shortened caption. Rows are recycled through a ViewHolder kept as the view tag.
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

import java.util.HashMap;
import java.util.List;

public class CategoryShowAdapter extends BaseAdapter {

	private List<HashMap<String, String>> dataMaps = null;

	private Context mContext = null;

	public CategoryShowAdapter(Context context,
			List<HashMap<String, String>> dataMaps) {
		mContext = context;
		this.dataMaps = dataMaps;
	}

	@Override
	public int getCount() {
		// Returns 0 when no list was given.
		return dataMaps == null ? 0 : dataMaps.size();
	}

	@Override
	public Object getItem(int position) {
		return dataMaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.category_image_item, null);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.category_image_item);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.category_image_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Clears the bitmap first so a recycled row does not show the previous item's picture
		// while the new one loads.
		viewHolder.imageView.setImageBitmap(null);
		ImageLoader.getInstance().displayImage(
				StringUtil.getPictureUrlPath(dataMaps.get(position).get("img")),
				viewHolder.imageView);
		String text = dataMaps.get(position).get("tag_name").toString();
		// Names longer than five characters keep their first four plus "..."; for example,
		// "abcdef" becomes "abcd...", while a five-character name is shown whole.
		if (text.length() > 5) {
			text = text.substring(0, 4) + "...";
		}
		viewHolder.textView.setText(text);
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView textView;
	}
}
