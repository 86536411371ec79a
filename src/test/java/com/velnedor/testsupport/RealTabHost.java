package com.velnedor.testsupport;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Android's own TabHost: Robolectric's shadow keeps the tabs in a list of its own and never adds
 * their indicator views to the TabWidget, so a screen that styles its tabs (ScoreSummaryActivity)
 * finds none. Named in src/test/resources/robolectric.properties, with RealTabSpec.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
