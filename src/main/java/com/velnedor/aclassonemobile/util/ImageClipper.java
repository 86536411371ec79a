/*
 * Crops images to the aspect ratio of a requested size by cutting equal strips off the left and
 * right of landscape images. The path variant first decodes the file at a reduced sample size.
 * Both variants then crop through getDetailBitmap, and neither scales the result to the requested
 * size.
 */
package com.velnedor.aclassonemobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageClipper {
    //取圖片中間立方
    public Bitmap Clip(float desiredWidth, float desiredHeight, String filePath) {

        File check = new File(filePath);
        // A missing file gives null before any decoding.
        if (!check.exists()) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // A bounds-only decode returns no bitmap and just fills outWidth and outHeight.
        Bitmap bmp = BitmapFactory.decodeFile(filePath, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        int inSize = 1;
        // The sample size grows while half of both sides, divided by it, still exceed the request.
        // For example, 4000x3000 for 500x500 stops at 3 because 500 is not above 500. The decoder
        // rounds that down to 2, giving 2000x1500, which is then cropped to 1500x1500.
        if (height > desiredHeight || width > desiredWidth) {
            int heightRatio = Math.round(height / 2);
            int widthRatio = Math.round(width / 2);
            while (heightRatio / inSize > desiredHeight
                    && widthRatio / inSize > desiredWidth) {
                inSize++;
            }
        }

        // Decode bitmap with inSampleSize set
        opts = new BitmapFactory.Options();
        opts.inSampleSize = inSize;
        bmp = BitmapFactory.decodeFile(filePath, opts);

        bmp = this.getDetailBitmap(bmp, desiredWidth, desiredHeight);

        return bmp;
    }

    //取圖片中間立方
    public Bitmap Clip(float desiredWidth, float desiredHeight, Bitmap bmp) {
        // Only crops: this bitmap reaches getDetailBitmap at its own size, without resampling.
        if (bmp == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        int width = opts.outWidth;
        int height = opts.outHeight;
        int inSize = 1;
        if (height > desiredHeight || width > desiredWidth) {
            int heightRatio = Math.round(height / 2);
            int widthRatio = Math.round(width / 2);
            while (heightRatio / inSize > desiredHeight
                    && widthRatio / inSize > desiredWidth) {
                inSize++;
            }
        }

        opts = new BitmapFactory.Options();
        opts.inSampleSize = inSize;
        if (bmp != null) {
            bmp = this.getDetailBitmap(bmp, desiredWidth, desiredHeight);
        }

        return bmp;
    }

    private Bitmap getDetailBitmap(Bitmap bmp, float desiredWidth,
                                   float desiredHeight) {
        if (bmp == null)
            return null;

        float maxSize = 0;
        // Only landscape images are cropped; portrait and square bitmaps come back unchanged.
        float imgWidth = (float) bmp.getWidth();
        float imgHeight = (float) bmp.getHeight();

        // New width = desiredWidth / desiredHeight x height, at most the image width, centred.
        // Example: 1600x900 for a 1:1
        // target gives maxSize 900, x offset 350 and a 900x900 result. A zero target dimension
        // leaves the bitmap unchanged.
        if (imgHeight < imgWidth && desiredWidth != 0 && desiredHeight != 0) {
            maxSize = Math.min(desiredWidth * imgHeight / desiredHeight, imgWidth);
            // The strip is taken at full height, so only the width changes.
            bmp = Bitmap.createBitmap(bmp,
                    (int) (imgWidth - maxSize) / 2, 0, (int) maxSize,
                    (int) imgHeight, null, false);
            imgWidth = (float) bmp.getWidth();
            imgHeight = (float) bmp.getHeight();
        }
        return bmp;
    }

}
