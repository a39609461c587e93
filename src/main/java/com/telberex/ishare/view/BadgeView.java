package com.telberex.ishare.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telberex.ishare.util.BitmapUtil;

/**
 * 角标(如购物车数目)：红底白字，显示在目标视图的右上角。目标视图被放进一个 FrameLayout 里，
 * 角标叠在上面；目标为 null 时角标不附着在任何视图上。
 */
public class BadgeView extends TextView {

	private View mTarget;		// 角标所在的视图

	public BadgeView(Context context, AttributeSet attrs) {
		this(context, (View) null);
	}

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(BitmapUtil.dip2px(context, 10));
		setBackground(background);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int pad = BitmapUtil.dip2px(context, 4);
		setPadding(pad, 0, pad, 0);
		setMinWidth(BitmapUtil.dip2px(context, 18));
		setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		setLayoutParams(params);
		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) target.getParent();
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			FrameLayout container = new FrameLayout(context);
			group.removeView(target);
			group.addView(container, index, lp);
			// 目标保持原来的宽高；按权重分配的 0 尺寸改为填满容器
			container.addView(target, new FrameLayout.LayoutParams(lp.width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width,
					lp.height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : lp.height));
			container.addView(this);
		}
	}

	/** 字号，单位为像素(调用者传入 getDimension 的值) */
	@Override
	public void setTextSize(float size) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/** 角标距目标右上角的距离(像素) */
	public void setBadgeMargin(int margin) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.topMargin = margin;
		params.rightMargin = margin;
		setLayoutParams(params);
	}

	public View getTarget() {
		return mTarget;
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
