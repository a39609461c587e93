/*
 * Draws a vertical picker from a WheelAdapter and turns vertical drags into changes of the current
 * index. onTouchEvent accumulates the drag in mOffset, moves the current item one step for each
 * item height passed and keeps the remainder, which onDraw adds to every row's position;
 * setCurrentItem clamps or wraps the index and notifies change listeners. Scroll listeners are
 * told once at a drag's first move and once on release or cancel.
 */
package com.telberex.ishare.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telberex.ishare.adapter.WheelAdapter;
import com.telberex.ishare.util.BitmapUtil;

/**
 * 滚轮选择器：竖直显示若干项，中间一项为当前项；上下拖动切换当前项，
 * 切换时通知 OnWheelChangedListener，拖动开始/结束时通知 OnWheelScrollListener。
 */
public class WheelView extends View {

	private WheelAdapter mAdapter;
	/**
	 * Rows shown; the measured height is this many item heights unless the parent limits it.
	 */
	private int mVisibleItems = 5;
	/**
	 * When true, indexes wrap around both in setCurrentItem and in onDraw.
	 */
	private boolean mCyclic;
	private int mCurrentItem;
	private float mOffset;							// 拖动中未满一项的偏移
	private float mLastY;
	private boolean mScrolling;
	private final int mItemHeight;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Item height is 36 dp in pixels; row spacing and drag steps all use it.
		mItemHeight = BitmapUtil.dip2px(context, 36);
		mPaint.setTextSize(BitmapUtil.dip2px(context, 16));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// Pulls the current index back into the new adapter's range without notifying listeners.
		if (mCurrentItem >= getCount()) {
			mCurrentItem = 0;
		}
		mOffset = 0;
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return mAdapter;
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** 设置当前项(循环时越界会绕回)，有变化时通知监听器 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		// The double modulo sends negatives into range: with 10 items, -1 becomes 9 and 12 becomes
		// 2; without cycling, -1 clamps to 0 and 12 to 9.
		index = mCyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// resolveSize respects an EXACTLY or AT_MOST parent limit; unconstrained, 5 items at 36 dp
		// give 180 dp.
		setMeasuredDimension(width, resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		float centerY = getHeight() / 2f;
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mPaint);
		canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mPaint);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// One extra row beyond each half is drawn so rows sliding in during a drag are already
		// painted; with 5 visible items i runs from -3 to 3.
		for (int i = -mVisibleItems / 2 - 1; i <= mVisibleItems / 2 + 1 && count > 0; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Subtracting the mean of ascent and descent centers the text vertically on the row's
			// line.
			float y = centerY + i * mItemHeight + mOffset - (fm.ascent + fm.descent) / 2;
			canvas.drawText(String.valueOf(mAdapter.getItem(index)), getWidth() / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Stops parents such as scroll views from taking the drag away.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScrolling) {
				mScrolling = true;
				for (OnWheelScrollListener listener : mScrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// 每拖过一项，当前项移动一格；到头(不循环)时停住
			int steps = Math.round(mOffset / mItemHeight);
			if (steps != 0) {
				int old = mCurrentItem;
				setCurrentItem(mCurrentItem - steps);
				// If the index did not move (the end of a non-cyclic list), the offset is dropped
				// so the wheel stays put instead of drifting.
				mOffset = old == mCurrentItem ? 0 : mOffset - steps * mItemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release snaps straight to the current item, with no animation.
			mOffset = 0;
			invalidate();
			if (mScrolling) {
				mScrolling = false;
				for (OnWheelScrollListener listener : mScrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}
}
