/*
 * Gives images rounded corners by drawing a rounded rectangle as a mask and painting the source
 * into it. process makes this usable as an image-loader step, always with the largest radius.
 */
package com.telberex.ishare.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * 图片圆角处理，可直接用作 ImageLoader 的 BitmapProcessor；默认把图片裁成圆形
 */
public class ImageProcessHelper implements BitmapProcessor {

	@Override
	public Bitmap process(Bitmap bitmap) {
		return getRoundedCornerBitmap(bitmap);
	}

	/**
	 * 圆角半径为短边的一半，正方形图片变为圆形
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// For example, 200x100 gives radius 50, a pill shape, and 100x100 gives 50, a circle.
		return getRoundedCornerBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2);
	}

	/**
	 * 返回一张 radius 像素圆角的新图，原图不变
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		// SRC_IN keeps source pixels only where the rectangle was drawn, so the corners stay
		// transparent in the ARGB_8888 output.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
