/*
 * Shows an image through its own Matrix: fitCenter computes the scale that fits the drawable into
 * the view and keeps it as the lowest zoom, the scale detector scales the matrix around the pinch
 * focus, and one-finger moves translate it. After each pinch or drag, apply shifts the matrix so
 * the image stays centered when smaller than the view and leaves no gap at an edge when larger.
 * fitCenter runs again on every size change and new drawable, which resets any zoom.
 */
package com.telberex.ishare.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先按比例居中显示，双指缩放(1 到 4 倍)，放大后单指拖动。
 */
public class ZoomImageView extends ImageView {

	/**
	 * The limit is relative to the fitted scale, not to the image's own pixel size.
	 */
	private static final float MAX_SCALE = 4f;
	private final Matrix mMatrix = new Matrix();
	private float mFitScale = 1f;		// 居中显示时的缩放
	private float mLastX, mLastY;
	private final ScaleGestureDetector mScaleDetector;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = currentScale();
				// Clamps the factor so the result stays between mFitScale and 4×mFitScale; at
				// 3.5×fit a pinch factor of 1.5 is cut to 4/3.5 ≈ 1.14.
				float factor = Math.max(mFitScale / scale, Math.min(mFitScale * MAX_SCALE / scale, detector.getScaleFactor()));
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitCenter();
	}

	/** 按比例缩放并居中 */
	private void fitCenter() {
		Drawable d = getDrawable();
		// Without a laid-out view or a drawable of positive width there is nothing to fit, so the
		// old matrix is kept.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mFitScale = currentScale();
		setImageMatrix(mMatrix);
	}

	private float currentScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Scaling here is uniform, so the X scale stands for the whole zoom.
		return values[Matrix.MSCALE_X];
	}

	/** 应用矩阵，并让图片不离开视图：比视图小时居中，比视图大时不露出边 */
	private void apply() {
		Drawable d = getDrawable();
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.mapRect(r);
			// When larger, at most one term is non-zero: a left edge at +20 gives -20, a right
			// edge 30 px short of the view gives +30.
			float dx = r.width() <= getWidth() ? getWidth() / 2f - r.centerX() : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
			float dy = r.height() <= getHeight() ? getHeight() / 2f - r.centerY() : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
			mMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging is skipped during a pinch or with several fingers, but the last position
			// still updates so the next drag does not jump.
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				apply();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, the position of the finger that stays is taken (pointer 1 if
			// pointer 0 lifted, otherwise pointer 0) so the drag continues smoothly.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(keep);
			mLastY = event.getY(keep);
			break;
		}
		return true;
	}
}
