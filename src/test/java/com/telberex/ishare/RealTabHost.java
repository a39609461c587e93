package com.telberex.ishare;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ShadowTabHost / ShadowTabSpec replace TabHost.addTab and TabSpec.setIndicator and add no tab
 * indicator views, which MainActivity and LikeActivity look up. These empty shadows (named in
 * robolectric.properties) let the real framework code run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Lets the real TabSpec run. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
