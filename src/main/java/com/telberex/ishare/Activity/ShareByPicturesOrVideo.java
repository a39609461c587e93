/*
 * First step of sharing a picture or video. It shows the media preview, lets the user attach up to
 * five products, and then passes everything on to ShareAddDescribe. The picture path, video path,
 * tag (1234 picture, 1235 video) and an optional fromShareDetail marker come from the launching
 * Intent. Products come back from ShareSearchProductsActivity in onActivityResult and are kept in
 * two parallel lists, which setPicToView redraws as a scrollable strip. When the describe step
 * returns RESULT_OK, this screen finishes, and it opens ShareDetail unless it was launched from
 * there.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telberex.ishare.common.R;
import com.telberex.ishare.model.ImageOptionsHelper;
import com.telberex.ishare.util.BitmapUtil;
import com.telberex.ishare.util.ShowUtil;
import com.telberex.ishare.util.StringUtil;
import com.telberex.ishare.util.SystemUtil;

import java.io.File;
import java.util.ArrayList;

public class ShareByPicturesOrVideo extends Activity implements View.OnClickListener{
	
	public static final int REQUEST_CODE_0 = 0 ; //选择商品
	public static final int REQUEST_CODE_1 = 1 ; //添加描述
	
	private String mPicPath = null; // 图片的绝对路径
	private String mVideoPath = null; // 视频的绝对路径
	/**
	 * mProductPath and mBpIds are parallel: index i of each describes the same product, so every
	 * add and remove must touch both at the same index.
	 */
	private ArrayList<String> mProductPath = new ArrayList<String>();// 存取单品搭配的图片地址
	private ArrayList<String> mBpIds = new ArrayList<String>();// 存取单品搭配的id
	
	private int tag;//区分来自视频上传还是图片分享
	/**
	 * Only the exact string "tag_fromShareDetail" counts; null or any other value is treated as a
	 * normal launch.
	 */
	private String tag_fromShareDetail;//来自ShareDetail时只需setResult
	private HorizontalScrollView hsv;
	private ImageView scrollLeft;
	private ImageView scrollRight;
	private ImageView imageViewPhoto;
	private ImageView imageViewVideoMark;
	private LinearLayout mGoodsPics;
	private Button btnLeft;
	private Button btnRight;
	private TextView title;
	private ImageView addGoodsPic;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_by_pictures);
		mVideoPath = getIntent().getStringExtra("videoPath");//获取视频路径
		mPicPath = getIntent().getStringExtra("picPath");//图片路径
		tag = getIntent().getIntExtra("tag",0);
		tag_fromShareDetail = getIntent().getStringExtra("fromShareDetail");
		init();
	}
	
	private void init() {
		btnLeft = (Button) findViewById(R.id.btn_back_common);
		btnRight = (Button) findViewById(R.id.btn_rigth_common);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText("添加商品");
		title.setTextSize(20);
		btnLeft.setBackgroundColor(Color.parseColor("#00ffffff"));
		btnLeft.setText("上一步");
		btnLeft.setTextColor(Color.parseColor("#ffffff"));
		btnLeft.setTextSize(18);
		btnRight.setBackgroundColor(Color.parseColor("#00ffffff"));
		btnRight.setText("下一步");
		btnRight.setTextColor(Color.parseColor("#ffffff"));
		btnRight.setTextSize(18);
		btnRight.setVisibility(View.VISIBLE);
		scrollLeft = (ImageView) findViewById(R.id.iv_pic_scroll_left);
		scrollRight = (ImageView) findViewById(R.id.iv_pic_scroll_right);
		imageViewPhoto = (ImageView) findViewById(R.id.iv_share_pic);
		imageViewVideoMark = (ImageView) findViewById(R.id.iv_share_video_mark);
		addGoodsPic = (ImageView) findViewById(R.id.iv_share_add_goods);
		mGoodsPics = (LinearLayout) findViewById(R.id.ll_share_by_pic_goods);
		//商品选中的单品和搭配视图滑动控件
		hsv = (HorizontalScrollView) findViewById(R.id.hsv_imageviews);
		addGoodsPic.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		scrollLeft.setOnClickListener(this);
		scrollRight.setOnClickListener(this);
		imageViewPhoto.setOnClickListener(this);
		loadPicturePhoto();
	}
	
	/** 读取截图 */
	public void loadPicturePhoto() {
		// If the tag is neither 1234 nor 1235, this stays null and the preview is left empty.
		Bitmap VideoBit = null ;
		
		if (tag == 1234) { // 图片
			imageViewVideoMark.setVisibility(View.INVISIBLE);
			VideoBit = BitmapUtil.getLoacalBitmap(mPicPath);
		} else if (tag == 1235) {//视频
			imageViewVideoMark.setVisibility(View.VISIBLE);
			VideoBit = ThumbnailUtils.createVideoThumbnail(mVideoPath,	MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
		}
		int width = SystemUtil.getScreenWidth(getApplication());
		// The height is set to the screen width, so the preview is square, for example 1080px wide
		// gives 1080px tall.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width);
		imageViewPhoto.setLayoutParams(params);
		imageViewPhoto.setImageBitmap(VideoBit);
	}
	
	/** 设置商品图片 */
	private void setPicToView() {
		// The strip is rebuilt from scratch on every call, so it always matches the current lists.
		mGoodsPics.removeAllViews();// 清空
		for (int i = 0; i < mProductPath.size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.share_add_goods, null);
			ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_return_item_pic);
			ImageView iv_del = (ImageView)view.findViewById(R.id.iv_return_item_pic_del);	
			ImageLoader.getInstance().displayImage(StringUtil.getPictureUrlPath(mProductPath.get(i)),iv_pic,ImageOptionsHelper.mRoundImageOptions);	
			iv_del.setImageResource(R.drawable.del_pic);
			// The tag holds the index at build time. It stays correct because every removal
			// rebuilds the whole strip, which renumbers the remaining items.
			iv_pic.setTag(i);
			iv_del.setTag(i);
			iv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// position is an int unboxed from the Integer tag, so remove(int index) is
					// chosen rather than remove(Object). Removing from both lists at the same
					// index keeps them aligned.
					mBpIds.remove(position);
					mProductPath.remove(position);
					mGoodsPics.removeAllViews();
					setPicToView();
				}
			});
			mGoodsPics.addView(view);// 将布局添加到linearlayout里面
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		//返回
		if (id == R.id.btn_back_common) {
			finish();
		//下一步
		} else if (id == R.id.btn_rigth_common) {
			next();
		//滚动至左边方向
		} else if (id == R.id.iv_pic_scroll_left) {
			// Each click moves the strip 120px; HorizontalScrollView clamps offsets that fall
			// outside its content.
			hsv.scrollTo(hsv.getScrollX() - 120, 0);
		//滚动至右边方向
		} else if (id == R.id.iv_pic_scroll_right) {
			hsv.scrollTo(hsv.getScrollX() + 120, 0);
		//添加商品
		} else if (id == R.id.iv_share_add_goods) {
			addGoods();
		//播放视频
		} else if (id == R.id.iv_share_pic && tag == 1235) {
			File file = new File(mVideoPath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "video/*");
			startActivity(intent);
		}
	}
	
	/** 下一步 */
	private void next() {
		// At least one product is required before going on to the description step.
		if (mBpIds.size() == 0) {
			ShowUtil.shortShow("您还没有选择搭配的单品");
		} else {
			Intent intent = new Intent(ShareByPicturesOrVideo.this,ShareAddDescribe.class);
			intent.putStringArrayListExtra("mProductPath",mProductPath); 
			intent.putStringArrayListExtra("mBpIds", mBpIds);
			intent.putExtra("videoPath", mVideoPath);
			intent.putExtra("picPath", mPicPath);
			intent.putExtra("tag",tag);
			startActivityForResult(intent, REQUEST_CODE_1);
		}
	}
	
	/** 添加商品 */
	private void addGoods() {
		// The limit of five is checked against the current count. The picker may still return
		// more, and the merge in onActivityResult trims them.
		if (mProductPath.size() >= 5) {
			ShowUtil.shortShow("最多只能添加5件商品");// 最多只能添加5件
		} else {// 跳转至选择单品和搭配界面
			Intent intent = new Intent(ShareByPicturesOrVideo.this,	ShareSearchProductsActivity.class);
			intent.putExtra("type", 4);
			intent.putExtra("skip_type", 2);
			startActivityForResult(intent, REQUEST_CODE_0);
		}
	}
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the current selection is kept.
		if (resultCode == RESULT_OK) {
			// 获取添加的单品和搭配的图地址
			if (requestCode == REQUEST_CODE_0) {
				// The picker returns one of two formats: "ssp" uses the keys bp_id and thumb,
				// while "cg" uses mBpIds and mProductPath.
				String isSSP = data.getStringExtra("SSP");
				if ("ssp".equals(isSSP)) {
					ArrayList<String> ids = data.getStringArrayListExtra("bp_id");
					ArrayList<String> thumbs = data.getStringArrayListExtra("thumb");	
					if (ids == null || ids.size() == 0) {
					} else {
						int count = ids.size();
						for (int i = 0; i < count; i++) {
							Log.i("www", "返回的id：" + ids.get(i));
							// Ids already chosen are skipped and merging stops adding at five. For
							// example, with 4 chosen and 3 new ids returned, only the first new
							// one is added, giving 5. thumbs must be at least as long as ids.
							if (!mBpIds.contains(ids.get(i)) && mBpIds.size() < 5) {
								mBpIds.add(ids.get(i));
								mProductPath.add(thumbs.get(i));
							}
						}
					}
				} else if ("cg".equals(isSSP)) {
					ArrayList<String> ids = data.getStringArrayListExtra("mBpIds");
					ArrayList<String> thumbs = data.getStringArrayListExtra("mProductPath");
					if (ids == null || ids.size() == 0) {
					} else {
						for (int i = 0; i < ids.size(); i++) {
							Log.i("www", "返回的id：" + ids.get(i));
							if (!mBpIds.contains(ids.get(i)) && mBpIds.size() < 5) {
								mBpIds.add(ids.get(i));
								mProductPath.add(thumbs.get(i));
							}
						}
					}
				}
				// This runs even when nothing was added, such as an unrecognised SSP value, and it
				// only redraws the same lists.
				setPicToView();
			} else if (requestCode == REQUEST_CODE_1) {
				Log.i("zff", "tag:"+tag);
				Log.i("zff", "tag_fromShareDetail:"+tag_fromShareDetail);
				// When launched from ShareDetail, this screen just reports success back. Otherwise
				// a new ShareDetail is opened for a known tag. If neither case applies, it
				// finishes without setting a result, so the caller sees RESULT_CANCELED.
				if(tag_fromShareDetail!=null&&tag_fromShareDetail.equals("tag_fromShareDetail")){
					setResult(RESULT_OK);
				}else if (tag == 1235||tag == 1234) {
					setResult(RESULT_OK);
					startActivity(new Intent(ShareByPicturesOrVideo.this, ShareDetail.class));
				}
				finish();
			}
		}
	}
}
