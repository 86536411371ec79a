package com.velnedor.graphic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velnedor.graphic.interfacedef.GraphicInterface;

import java.io.File;

/**
 * Loads image files into bitmaps. The result of the last call is kept as a static message ID
 * (GraphicInterface codes).
 */
public class GraphicUtils implements GraphicInterface {

    private static int staticMessageID;

    public static int getStaticMessageID() {
        return staticMessageID;
    }

    /**
     * Decodes an image file at its own size. Returns null on failure; the message ID is
     * LOAD_FILE_SUCCESS, LOAD_FILE_FAILURE or OUT_OF_MEMORY_ERROR.
     */
    public static Bitmap loadFileToBitmap(String filePath) {
        Bitmap bitmap = null;
        try {
            if (filePath != null && new File(filePath).isFile()) {
                bitmap = BitmapFactory.decodeFile(filePath);
            }
            staticMessageID = (bitmap != null) ? LOAD_FILE_SUCCESS : LOAD_FILE_FAILURE;
        } catch (OutOfMemoryError e) {
            bitmap = null;
            staticMessageID = OUT_OF_MEMORY_ERROR;
        }
        return bitmap;
    }

    /**
     * Decodes an image file so that its longer side is maxLength pixels, keeping the aspect
     * ratio; a maxLength of 0 or less keeps the image's own size. Returns null on failure; the
     * message ID is SCALE_FILE_SUCCESS, SCALE_FILE_FAILURE or OUT_OF_MEMORY_ERROR.
     */
    public static Bitmap scaleFileToBitmap(String filePath, int maxLength) {
        Bitmap bitmap = null;
        try {
            if (filePath != null && new File(filePath).isFile()) {
                if (maxLength <= 0) {
                    bitmap = BitmapFactory.decodeFile(filePath);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    int longerSide = Math.max(options.outWidth, options.outHeight);
                    if (longerSide > 0) {
                        // Subsample by powers of 2 while the image stays at least maxLength
                        int sampleSize = 1;
                        while (longerSide / (sampleSize * 2) >= maxLength) {
                            sampleSize *= 2;
                        }
                        options = new BitmapFactory.Options();
                        options.inSampleSize = sampleSize;
                        Bitmap sampledBitmap = BitmapFactory.decodeFile(filePath, options);
                        if (sampledBitmap != null) {
                            float ratio = (float) maxLength
                                    / Math.max(sampledBitmap.getWidth(), sampledBitmap.getHeight());
                            int width = Math.max(1, Math.round(sampledBitmap.getWidth() * ratio));
                            int height = Math.max(1, Math.round(sampledBitmap.getHeight() * ratio));
                            bitmap = Bitmap.createScaledBitmap(sampledBitmap, width, height, true);
                            if (bitmap != sampledBitmap) {
                                sampledBitmap.recycle();
                            }
                        }
                    }
                }
            }
            staticMessageID = (bitmap != null) ? SCALE_FILE_SUCCESS : SCALE_FILE_FAILURE;
        } catch (OutOfMemoryError e) {
            bitmap = null;
            staticMessageID = OUT_OF_MEMORY_ERROR;
        }
        return bitmap;
    }

}
