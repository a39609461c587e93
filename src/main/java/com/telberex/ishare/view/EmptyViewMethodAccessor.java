/*
 * Contract for views that take an empty view, set publicly or internally.
 */
package com.telberex.ishare.view;

import android.view.View;

public interface EmptyViewMethodAccessor {
	public void setEmptyViewInternal(View emptyView);
	public void setEmptyView(View emptyView);
}
