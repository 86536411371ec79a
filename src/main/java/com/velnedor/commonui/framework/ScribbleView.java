package com.velnedor.commonui.framework;

import android.graphics.Bitmap;

/**
 * Operations of a drawing surface: pen set-up, draw modes, undo/redo, paint changes and access to
 * the drawn bitmap.
 */
public interface ScribbleView {

    public void setDebugMode(boolean debugMode);

    public void initializePaint(int initialColor, int initialStrokeWidth);

    /**
     * True once anything has been drawn since the view was set up or cleared.
     */
    public boolean isModified();

    /* Draw modes */
    public void startDraw();

    public void stopDraw();

    public void clearDraw();

    public void eraserDraw(float pipRadius);

    public void drawBackColor();

    public void undoDraw();

    public void redoDraw();

    /* Paint */
    public void changePaintColor(int paintColor);

    public void changeStrokeWidth(int strokeWidth);

    public int getCurrentPaintColor();

    public int getCurrentStrokeWidth();

    /* Bitmap and resources */
    public Bitmap getDrawingBitmap();

    public void recycleBitmap();

    public void cleanResources();

}
