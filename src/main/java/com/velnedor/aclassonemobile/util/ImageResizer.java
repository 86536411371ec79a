/*
 * Scales a bitmap to a target width and height set at construction, without keeping the aspect
 * ratio.
 */
package com.velnedor.aclassonemobile.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageResizer
{
	private Bitmap bitmap = null;
	private int newWidth = 0;
	private int newHeight = 0;

	public ImageResizer(Bitmap bitmap, int newWidth, int newHeight)
	{
		// Init variables
		this.bitmap = bitmap;
		this.newWidth = newWidth;
		this.newHeight = newHeight;
	}
	
	public Bitmap setNewImage()
	{
		int width = this.bitmap.getWidth();
		int height = this.bitmap.getHeight();
		
		// Each axis scales on its own: a 316x468 source with target 158x234 gives 0.5 and 0.5, and
		// createBitmap runs with filtering off.
		float scaleWidth = ((float) this.newWidth) / width;
		float scaleHeight = ((float) this.newHeight) / height;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}
}
