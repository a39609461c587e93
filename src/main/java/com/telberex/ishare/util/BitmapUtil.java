package com.telberex.ishare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.telberex.ishare.model.MyApplication;

/**
 * 图片工具：dp 换算、头像加框、在底图上写字、按尺寸读取本地图片。
 */
public class BitmapUtil {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 把 photo 缩放到 frame 的大小，再把 frame 盖在上面 */
	public static Bitmap mixBitmap(Bitmap frame, Bitmap photo) {
		if (frame == null) {
			return photo;
		}
		Bitmap result = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		if (photo != null) {
			canvas.drawBitmap(photo, null, new Rect(0, 0, frame.getWidth(), frame.getHeight()), paint);
		}
		canvas.drawBitmap(frame, 0, 0, paint);
		return result;
	}

	/** 在图片 resId 中央写上 text(页码) */
	public static Bitmap drawIPointOnBitmap(int resId, String text) {
		Bitmap bitmap = loadResource(resId);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = textPaint(Color.WHITE, bitmap.getHeight() / 2f);
		canvas.drawText(text, bitmap.getWidth() / 2f, baseline(paint, bitmap.getHeight() / 2f), paint);
		return bitmap;
	}

	/** 在价格底图上半部写原价并用 strike 划掉，下半部写 i 享价 */
	public static Bitmap drawPriceOnBitmap(int resId, String strike, String price, String iPrice) {
		Bitmap bitmap = loadResource(resId);
		Canvas canvas = new Canvas(bitmap);
		float w = bitmap.getWidth() / 2f, h = bitmap.getHeight();
		Paint paint = textPaint(Color.GRAY, h / 4f);
		float y = baseline(paint, h / 4f);
		canvas.drawText(price, w, y, paint);
		paint.setTextScaleX(Math.max(0.1f, paint.measureText(price) / Math.max(1f, paint.measureText(strike))));
		canvas.drawText(strike, w, y, paint);
		paint = textPaint(Color.RED, h / 3f);
		canvas.drawText(iPrice, w, baseline(paint, h * 3 / 4f), paint);
		return bitmap;
	}

	/** 读取本地图片，失败返回 null */
	public static Bitmap getLoacalBitmap(String path) {
		return getBitmap(path, null);
	}

	/** 按宽高缩小采样读取图片(省内存)，失败返回 null */
	public static Bitmap revitionImageSize(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		while (options.outWidth / (scale * 2) >= width && options.outHeight / (scale * 2) >= height) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		return getBitmap(path, options);
	}

	private static Bitmap getBitmap(String path, BitmapFactory.Options options) {
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 把资源图(位图或 xml 图形)画成一张可修改的位图 */
	private static Bitmap loadResource(int resId) {
		Context context = MyApplication.getContext();
		Drawable drawable = context.getResources().getDrawable(resId);
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : dip2px(context, 40);
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : dip2px(context, 40);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	private static Paint textPaint(int color, float size) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.CENTER);
		return paint;
	}

	/** 让文字竖直居中于 centerY 的基线位置 */
	private static float baseline(Paint paint, float centerY) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return centerY - (fm.ascent + fm.descent) / 2;
	}
}
