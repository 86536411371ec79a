/*
 * Holds nine sample colours and binds them to consecutively numbered image views, painting each
 * view's background and attaching one shared click listener.
 */
package com.velnedor.commonui;

import android.graphics.Color;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * This class provides a static method to set up the sample color palette views.
 */
public class SampleColorPalette {
	
	public static int[] colors = {
		Color.RED,				/* 0xFFFF0000*/
		Color.rgb(0xFF, 0x80, 0x00),
		Color.YELLOW,
		Color.GREEN,
		Color.BLUE,
		Color.rgb(0x00, 0x00, 0xA0),
		Color.rgb(0x80, 0x00, 0xFF),
		Color.WHITE,
		Color.BLACK
	};
	
	
	public static void create(final int startID, final ViewGroup container, final OnClickListener listener) {
		final ImageView[] colorImages = new ImageView[colors.length];
		for(int i = 0 ; i < colorImages.length ; i++) {
			// View IDs are startID plus the colour index, so startID 100 maps index 0 to view 100
			// and index 8 to view 108; IDs not found are skipped.
			colorImages[i] = (ImageView) container.findViewById(startID + i);
			if(colorImages[i] != null)
				colorImages[i].setBackgroundColor(colors[i]);
			if(colorImages[i] != null)
				colorImages[i].setOnClickListener(listener);
		}
	}

}
