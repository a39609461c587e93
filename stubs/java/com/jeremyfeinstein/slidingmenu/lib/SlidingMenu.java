package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Small working replacement for the SlidingMenu library (no registry serves it), written from
 * what BaseActivity and its callers use: a behind (menu) view on the left under the content
 * view; the content slides right to show the menu, by toggle()/showMenu()/showContent() or by a
 * horizontal drag whose start area follows the touch mode (margin: left edge only, fullscreen:
 * anywhere, none: no drag). While the menu shows, a tap on the content closes it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/** Called when the menu is opened. */
	public interface OnOpenListener {
		void onOpen();
	}

	private final FrameLayout mBehind;		// menu pane
	private final FrameLayout mAbove;		// content pane
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mMenuShowing;
	private OnOpenListener mOpenListener;
	private final int mTouchSlop;
	private float mDownX, mDownY, mStartTranslation;
	private boolean mDragging, mDownOnContent;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		mAbove = new FrameLayout(context);
		mAbove.setBackgroundColor(0xFFFFFFFF);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		((LayoutParams) mBehind.getLayoutParams()).width = width * 4 / 5;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	public View getContent() {
		return mAbove;
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public View getMenu() {
		return mBehind;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return mTouchModeAbove;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		boolean wasShowing = mMenuShowing;
		slideTo(behindWidth());
		if (!wasShowing && mOpenListener != null) {
			mOpenListener.onOpen();
		}
	}

	public void showContent() {
		slideTo(0);
	}

	private int behindWidth() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return width * 4 / 5;
	}

	private void slideTo(float x) {
		mMenuShowing = x > 0;
		mBehind.setVisibility(View.VISIBLE);
		mAbove.animate().cancel();
		mAbove.animate().translationX(x).setDuration(200).withEndAction(new Runnable() {
			@Override
			public void run() {
				mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
			}
		}).start();
	}

	/** Whether a gesture starting at x may drag the content. */
	private boolean canDragFrom(float x) {
		return mMenuShowing ? x >= mAbove.getTranslationX()
				: mTouchModeAbove == TOUCHMODE_FULLSCREEN
				|| mTouchModeAbove == TOUCHMODE_MARGIN && x < mTouchSlop * 4;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartTranslation = mAbove.getTranslationX();
			mDragging = false;
			mDownOnContent = mMenuShowing && mDownX >= mStartTranslation;
			return mDownOnContent;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY) && canDragFrom(mDownX)) {
				mDragging = true;
			}
			return mDragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onInterceptTouchEvent(ev);
			return canDragFrom(mDownX);
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				onInterceptTouchEvent(ev);
			}
			if (mDragging) {
				mBehind.setVisibility(View.VISIBLE);
				float x = Math.max(0, Math.min(behindWidth(), mStartTranslation + ev.getX() - mDownX));
				mAbove.setTranslationX(x);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				if (mAbove.getTranslationX() > behindWidth() / 2) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mDownOnContent) {
				showContent();
			}
			mDragging = false;
			mDownOnContent = false;
			return true;
		}
		return true;
	}
}
