/*
 * Sizes bitmaps through a lazily created shared instance that holds no other state. It computes a
 * fit-to-box scale factor, decodes a file at a reduced sample size, and builds a Matrix that
 * scales and centres a bitmap in a target area. decodeBitmap reads the file twice, once for
 * dimensions and once for pixels, with getFitInSampleSize choosing the sample size in between.
 */
package com.velnedor.aclassonemobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapResizeProvider {

    private static BitmapResizeProvider instance = null;

    /**
     * Don't allow instantiation of <code>BitmapResizeProvider</code>
     */
    private BitmapResizeProvider() {
    }

    public static BitmapResizeProvider getInstance() {
        if (instance == null) {
            instance = new BitmapResizeProvider();
        }
        return instance;
    }

    /**
     * Fits the width first and falls back to the height when the scaled height would overflow; a
     * null bitmap gives 1.0. Example: 200x100 into 100x100 gives 0.5 from the width, while 100x200
     * would reach height 200, so it gives 100 / 200 = 0.5.
     */
    public float getScaleForMatchContainer(Bitmap bitmap, int maxWidth,
            int maxHeight) {

        float scaledValue = 1.0F;

        if (bitmap != null) {

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            float scaleFit2Width = ((float) maxWidth / (float) bitmapWidth);

            if ((bitmapHeight * scaleFit2Width) > (float) maxHeight) {

                scaledValue = ((float) maxHeight / (float) bitmapHeight);
            } else {
                scaledValue = scaleFit2Width;
            }
        }
        return scaledValue;
    }

    public Bitmap decodeBitmap(File file, int reqWidth, int reqHeight) {
        // A missing file yields null; an unreadable one yields whatever BitmapFactory returns,
        // which is null for data it cannot decode.
        Bitmap targetBitmap = null;
        try {
            // decode dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only mode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(boundsStream, null, options);
            } finally {
                closeQuietly(boundsStream);
            }

            // fit inSampleSize value
            options.inSampleSize = getFitInSampleSize(reqWidth, reqHeight,
                    options);

            options.inJustDecodeBounds = false;
            // A fresh stream is needed because the bounds pass consumed the first one.
            FileInputStream bitmapStream = new FileInputStream(file);
            try {
                targetBitmap = BitmapFactory.decodeStream(
                        bitmapStream, null, options);
            } finally {
                closeQuietly(bitmapStream);
            }
        } catch (FileNotFoundException e) {
        }
        return targetBitmap;
    }

    private static void closeQuietly(FileInputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
        }
    }

    private int getFitInSampleSize(int reqWidth, int reqHeight,
            BitmapFactory.Options options) {
        int inSampleSize = 1;
        // Stays 1 unless the image exceeds the request on some side, then takes the smaller
        // rounded ratio: 4000x3000 for 1000x1000 gives min(4, 3) = 3, which the decoder rounds
        // down to the power of two 2, decoding 2000x1500.
        if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
            inSampleSize = Math.min(Math.round((float) options.outWidth
                    / (float) reqWidth), Math.round((float) options.outHeight
                    / (float) reqHeight));
        }
        return inSampleSize;
    }

    /**
     * Parameter order differs: bitmap height comes before width, and target width before height.
     * Adds to newImg one uniform scale and a translation that centres the side left short. A bitmap
     * that is neither smaller in both dimensions nor larger in either is left unscaled.
     */
    public Matrix reSizeimage(Matrix newImg, int bmpHeight, int bmpWidth, int finalLWidth, int finalLHeight) {
        // 等比例縮
        float n;
        // Smaller in both dimensions: the side with the smaller target-to-bitmap ratio is stretched
        // to its target. Example: 100x50 into 400x400 gives n = 4, scaled height 200 and tranY =
        // (400 - 200) / 2 = 100.
        if (finalLWidth > bmpWidth && finalLHeight > bmpHeight) {
            // Cross-multiplying compares aspect ratios without division; true means the bitmap is
            // relatively wider, so its width sets the scale.
            if (bmpWidth * finalLHeight > bmpHeight * finalLWidth) {
                n = (float) finalLWidth / bmpWidth;
                newImg.postScale(n, n);
                float tranY = (finalLHeight - bmpHeight * n) / 2;
                newImg.postTranslate(0, tranY);
            } else if (bmpWidth * finalLHeight < bmpHeight * finalLWidth) {
                n = (float) finalLHeight / bmpHeight;
                newImg.postScale(n, n);
                float tranX = (finalLWidth - bmpWidth * n) / 2;
                newImg.postTranslate(tranX, 0);
            } else if (bmpWidth * finalLHeight == bmpHeight * finalLWidth) {
                n = (float) finalLHeight / bmpHeight;
                newImg.postScale(n, n);
                float tranX = (finalLWidth - bmpWidth * n) / 2;
                newImg.postTranslate(tranX, 0);
            }
        }

        // Disjoint from the block above, so at most one scale is appended. Both sides too large:
        // 800x400 into 200x200 gives n = 0.25, height 100 and tranY = 50.
        if (bmpWidth > finalLWidth || bmpHeight > finalLHeight) {
            if (bmpWidth > finalLWidth && bmpHeight > finalLHeight) {
                if (bmpWidth * finalLHeight > bmpHeight * finalLWidth) {
                    n = (float) finalLWidth / bmpWidth;
                    newImg.postScale(n, n);
                    float tranY = (finalLHeight - bmpHeight * n) / 2;
                    newImg.postTranslate(0, tranY);
                } else if (bmpWidth * finalLHeight < bmpHeight * finalLWidth) {
                    n = (float) finalLHeight / bmpHeight;
                    newImg.postScale(n, n);
                    float tranX = (finalLWidth - bmpWidth * n) / 2;
                    newImg.postTranslate(tranX, 0);
                } else if (bmpWidth * finalLHeight == bmpHeight * finalLWidth) {
                    n = (float) finalLHeight / bmpHeight;
                    newImg.postScale(n, n);
                    float tranX = (finalLWidth - bmpWidth * n) / 2;
                    newImg.postTranslate(tranX, 0);
                }
            } else if (bmpWidth > finalLWidth) {
                n = (float) finalLWidth / bmpWidth;
                newImg.postScale(n, n);
                float tranY = (finalLHeight - bmpHeight * n) / 2;
                newImg.postTranslate(0, tranY);
            } else if (bmpHeight > finalLHeight) {
                n = (float) finalLHeight / bmpHeight;
                newImg.postScale(n, n);
                float tranX = (finalLWidth - bmpWidth * n) / 2;
                newImg.postTranslate(tranX, 0);
            }
        }
        return newImg;
    }
}
