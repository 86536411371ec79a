/*
 * Callback interface with one method that is handed the Bitmap when an image save completes.
 */
package com.velnedor.aclassonemobile.util;

import android.graphics.Bitmap;

public interface ImageCompleteListener
{
	void onImageSaveComplete(Bitmap drawBmp);
}
