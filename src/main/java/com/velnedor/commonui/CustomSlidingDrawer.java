package com.velnedor.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * This class displays the handle image centered on the sliding drawer,
 * moved to the top when the drawer is opened.
 */
public class CustomSlidingDrawer extends SlidingDrawer {

	public CustomSlidingDrawer(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomSlidingDrawer(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	
	/**
	 * Override the displaying position of handle. 
	 */
	@Override 
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	    // Offsets are computed before super.onLayout, which positions the handle itself; the
	    // handle.layout call below replaces that position.
	    int tLocation = 0;	    
	    View handle = getHandle();
	    // A closed drawer centers the handle vertically: height 400 with handle 40 gives 180.
	    tLocation = (this.getHeight() - handle.getHeight()) / 2;
	    int vCenter = (this.getWidth() - handle.getWidth()) / 2;
	    
	    super.onLayout(changed, l, t, r, b);
	    
	    // An open drawer keeps the horizontal centering but moves the handle to the top.
	    if(isOpened())
	    	tLocation = 0;	    
	    
	    handle.layout(vCenter, tLocation, vCenter + handle.getWidth(), 
	    			  tLocation + handle.getHeight());
	}
}
