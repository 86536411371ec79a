package com.velnedor.testsupport;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Android's own TabHost.TabSpec, for RealTabHost. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
