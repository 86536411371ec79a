/*
 * Builds timestamped file paths for uploaded photos under a fixed folder on external storage.
 */
package com.velnedor.aclassonemobile.hilearningMobile.activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EBookUtilities {

	private static String PhotoFolder = "/sdcard/AclassOneMobile/photo/";
	
	 public static String getUploadFileNameString()
	 {
	     // The result has the shape folder + "yyyy-MM-dd-HH-mm-ssSSS_9999_PageCollection_0.png",
	     // with milliseconds following seconds directly and no separator.
	     return PhotoFolder + getUploadFormatDTString() + "_0.png";
	 }

	public static String getUploadFormatDTString()
	{
	     Date dt = new Date();
	     SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ssSSS", Locale.getDefault());
	     String formatDT = sdf.format(dt) ;
	
	     formatDT +="_9999";
	     formatDT +="_PageCollection";
	     return formatDT;
	}	
	
}
