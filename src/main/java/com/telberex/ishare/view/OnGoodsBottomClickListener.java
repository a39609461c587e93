/*
 * Callbacks for taps on the four buttons of the goods detail bottom bar, each getting the tapped
 * view.
 */
package com.telberex.ishare.view;

import android.view.View;

public interface OnGoodsBottomClickListener {

	public void onLikeClick(View view);
	public void onShareClick(View view);
	public void onCommentClick(View view);
	// 处理订阅按钮
	public void onSubscribeClick(View view);
}
