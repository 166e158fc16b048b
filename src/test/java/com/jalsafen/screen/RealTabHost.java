package com.jalsafen.screen;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's TabHost shadow, whose getTabWidget() misses a TabHost not yet attached to
 * its activity, with the framework's own TabHost: this shadow implements nothing, so every call
 * runs the real code; the same goes for its TabSpec.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * Left empty so that no TabSpec method is intercepted.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
