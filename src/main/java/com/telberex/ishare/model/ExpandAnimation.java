/*
 * Opens or closes a view inside a LinearLayout by animating its bottom margin between 0 and minus
 * its measured height. The view is hidden with GONE once it has fully collapsed.
 */
package com.telberex.ishare.model;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandAnimation extends Animation {
	private View animationView = null;
	private int marginStart;
	private int marginEnd;
	private LinearLayout.LayoutParams layoutParams;

	/**
	 * The direction is chosen from the current margin. A bottom margin of 0 means the view is
	 * open, so it animates to -height. Any other margin animates back to 0. The layout params must
	 * be LinearLayout.LayoutParams, or the cast throws ClassCastException. The view is made
	 * visible up front so an expansion is seen while it runs.
	 */
	public ExpandAnimation(View view, long duration) {
		setDuration(duration);
		animationView = view;
		layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		marginStart = layoutParams.bottomMargin;
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		
		marginEnd = (marginStart == 0 ? -view.getMeasuredHeight() : 0);
		animationView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		// Example: with a start of 0, a height of 100 and interpolatedTime 0.25, the bottom margin
		// becomes -25. On the last frame the margin is set exactly to its end value, avoiding
		// rounding drift. A non-zero end value means the view collapsed.
		if (interpolatedTime < 1.0f) {
			layoutParams.bottomMargin = (int) (marginStart + (marginEnd - marginStart) * interpolatedTime);
			animationView.requestLayout();
		}else{
			layoutParams.bottomMargin = marginEnd;
			if (marginEnd != 0) {
				animationView.setVisibility(View.GONE);
			}
			animationView.requestLayout();
		}
	}

}
