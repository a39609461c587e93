/*
 * Shows product comments from GoodsCommentBean objects, using the same holder-and-recycle pattern
 * as the map-based comment adapter. Each new row is inflated from goods_comment_list through
 * View.inflate with the stored Context, its avatar, name, content and time views are cached in a
 * ViewHolder tag, and setViews fills them from the bean at the position.
 */
package com.telberex.ishare.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.db.GoodsCommentBean;
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.util.StringUtil;

import java.util.List;

/**
 * 商品评论列表适配器
 */
public class GoodsCommentsAdapter extends BaseAdapter {
	/**
	 * Needed by View.inflate every time a new row is created.
	 */
	private Context context;
	private List<GoodsCommentBean> goodsCommentBean;

	public GoodsCommentsAdapter(Context context,
			List<GoodsCommentBean> goodsCommentBean) {
		this.context = context;
		this.goodsCommentBean = goodsCommentBean;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return goodsCommentBean == null ? 0 : goodsCommentBean.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsCommentBean.get(position);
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
			// View.inflate with a null root ignores the layout params of the item's root element.
			convertView = View.inflate(context, R.layout.goods_comment_list,
					null);
			vHolder.mHeadIcon = (ImageView) convertView
					.findViewById(R.id.head_icon);
			vHolder.mNameTv = (TextView) convertView
					.findViewById(R.id.comment_name);
			vHolder.mCommentContent = (TextView) convertView
					.findViewById(R.id.comment_content);
			vHolder.mPublishTime = (TextView) convertView
					.findViewById(R.id.publish_time);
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
		// The placeholder is set first so a recycled row never shows another commenter's avatar
		// while the image loads in the background.
		vHolder.mHeadIcon.setImageResource(R.drawable.user_photo_loading);
		ImageLoader.getInstance().displayImage
				(StringUtil.getPictureUrlPath(goodsCommentBean.get(position).getHeadPic()),
						vHolder.mHeadIcon, ImageOptionsHelper.mHeadImageOptions);
		vHolder.mNameTv.setText(goodsCommentBean.get(position).getName());
		vHolder.mCommentContent.setText(goodsCommentBean.get(position).getCommentContent());
		// The comment time is shown exactly as the bean returns it, with no trimming of a time
		// part.
		vHolder.mPublishTime.setText(goodsCommentBean.get(position).getCommentTime());
	}
}
