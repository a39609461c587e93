/*
 * Shows the comments for one product from string maps keyed avatar, username, content and
 * add_date. getView inflates single_goods_comment_list only when no row is offered for recycling,
 * caches the row's views in a ViewHolder tag, and calls setViews to fill them for the position.
 * The list is kept by reference, so callers must notify the adapter after changing it.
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
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.util.StringUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 单个商品评论列表适配器
 */
public class GoodsCommentAdapter extends BaseAdapter {

	private List<HashMap<String, String>> mListData = null;
	private LayoutInflater mInflater = null;

	public GoodsCommentAdapter(Context context, List<HashMap<String, String>> LIst_Data) {
		mInflater = LayoutInflater.from(context);
		mListData = LIst_Data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so nothing is drawn.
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
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.single_goods_comment_list, null);
			vHolder.mHeadIcon = (ImageView) convertView.findViewById(R.id.head_icon);
			vHolder.mNameTv = (TextView) convertView.findViewById(R.id.comment_name);
			vHolder.mCommentContent = (TextView) convertView.findViewById(R.id.comment_content);
			vHolder.mPublishTime = (TextView) convertView.findViewById(R.id.publish_time);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		setViews(vHolder, position);
		return convertView;
	}

	class ViewHolder {
		public ImageView mHeadIcon;
		public TextView mNameTv;
		public TextView mCommentContent;
		public TextView mPublishTime;
	}

	/**
	 * 设置评论内容
	 */
	public void setViews(ViewHolder vHolder, int position) {
		// The placeholder is set first so a recycled row does not keep the previous commenter's
		// avatar while the new image loads in the background.
		vHolder.mHeadIcon.setImageResource(R.drawable.user_photo_loading);
		// The head-image display options come from ImageOptionsHelper, so these avatars follow the
		// shared avatar settings.
		ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mListData.get(position).get("avatar")), vHolder.mHeadIcon, ImageOptionsHelper.mHeadImageOptions);
		vHolder.mNameTv.setText(mListData.get(position).get("username"));
		vHolder.mCommentContent.setText(mListData.get(position).get("content"));
		// Keeps only the text before the first space: a value made of a date, a space and a time
		// shows just the date, and a value without a space is shown whole.
		vHolder.mPublishTime.setText(mListData.get(position).get("add_date").split(" ")[0]);
	}
}
