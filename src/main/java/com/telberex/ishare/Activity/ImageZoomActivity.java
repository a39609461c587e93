/*
 * Displays a local image file full-screen in a zoomable view, loading the bitmap through
 * BitmapUtil.revitionImageSize with the screen's pixel width and height as bounds. Only the back
 * image gets a click listener, so any handled click finishes the activity.
 */
package com.telberex.ishare.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.telberex.ishare.common.R;
import com.telberex.ishare.util.BitmapUtil;
import com.telberex.ishare.view.ZoomImageView;

/**
 * 全屏查看本地图片("local_url" 为文件路径)，可缩放；返回键或左上角按钮关闭
 */
public class ImageZoomActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_layout);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ZoomImageView zoomView = (ZoomImageView) findViewById(R.id.zoom_view);
		zoomView.setImageBitmap(BitmapUtil.revitionImageSize(getIntent().getStringExtra("local_url"), dm.widthPixels, dm.heightPixels));
		findViewById(R.id.back_image).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
