package com.velnedor.aclassonemobile.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for photos that are sent on: a photo is brought down to a bounded size before it
 * is rotated, compressed and uploaded.
 */
public class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, so that its longer side is at most maxSide
     * pixels. A bitmap that already fits (or null) is returned as it is. Example: 4000x3000 with
     * 1366 gives 1366x1024.
     */
    public static Bitmap scaleImage(Bitmap bitmap, int maxSide) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longSide = Math.max(width, height);

        if (longSide <= maxSide) {
            return bitmap;
        }

        float scale = (float) maxSide / (float) longSide;
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        if (scaledBitmap != bitmap) {
            // The full-size original is no longer needed once the smaller copy exists.
            bitmap.recycle();
        }
        return scaledBitmap;
    }
}
