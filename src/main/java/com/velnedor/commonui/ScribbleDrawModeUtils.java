/*
 * Decides from display size and app heap size whether the alternative scribble drawing mode is
 * used, and converts that decision to and from integer codes for storage or passing.
 */
package com.velnedor.commonui;

import android.content.Context;
import android.graphics.Point;

import com.velnedor.commonutils.commoninterface.DeviceDimensionInterface;
import com.velnedor.commonutils.device.SystemInfoUtils;
import com.velnedor.commonutils.utils.UIHelper;

/**
 * The scribble draw mode decision making program util 
 */
public class ScribbleDrawModeUtils implements DeviceDimensionInterface {
	
	private static final int ALTER_SCRIBBLE_DRAW_ON = 1101;
	private static final int ALTER_SCRIBBLE_DRAW_OFF = 1102;
	
	/**
	 * Application heap memory limits for HD and Full HD displays
	 */
	private final static int HD_HEAP_BOTTOM_LIMIT = 48;
	private final static int FULL_HD_HEAP_BOTTOM_LIMIT = 64;

	public static boolean decideAlterScribbleMode(final Context context) {
		boolean isAlternative = false;
		Point currentDimension = UIHelper.getCurrentDisplayDimension(context);
		int appHeapMemory = SystemInfoUtils.getAppHeapMemorySize();			

		// Full HD screens switch at a heap of 64 or less, inclusive; HD screens switch only below
		// 48, so 1280x720 with heap 48 stays normal. Smaller screens never switch.
		if(currentDimension.x >= 1920 && currentDimension.y >= 1080) {
			isAlternative = appHeapMemory <= FULL_HD_HEAP_BOTTOM_LIMIT ? true : false;
		} else if(currentDimension.x >= 1280 && currentDimension.y >= 720) {
			isAlternative = appHeapMemory < HD_HEAP_BOTTOM_LIMIT ? true : false;
		} 
			
		return isAlternative;
	}

	
	public static int booleanToValue(final boolean isAlternative) {
		int value = ALTER_SCRIBBLE_DRAW_ON;
		
		if(!isAlternative)
			value = ALTER_SCRIBBLE_DRAW_OFF;
		
		return value;
	}
	
	
	/**
	 * Only ALTER_SCRIBBLE_DRAW_ON maps to true; any other value, including unknown codes, reads as
	 * false.
	 */
	public static boolean valueToBoolean(final int value) {
		boolean result = false;
		
		if(value == ALTER_SCRIBBLE_DRAW_ON)
			result = true;
		
		return result;
	}
}
