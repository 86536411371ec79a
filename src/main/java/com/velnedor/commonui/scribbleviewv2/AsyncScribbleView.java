/*
 * Records finger strokes as a list of path and paint pairs and renders them on a dedicated
 * HandlerThread instead of the UI thread. Touch handling on the UI thread extends the current path
 * and posts message codes. The render thread locks the surface canvas, draws into an offscreen
 * ARGB bitmap that keeps committed strokes, and copies that bitmap to the surface. The path list,
 * currentPathIndex and the undo and reload flags are shared by both threads, and only adding and
 * truncating entries is done under the list lock. onSizeChanged must have created the bitmap
 * before any message that draws is handled, and cleanResources ends all drawing.
 */
package com.velnedor.commonui.scribbleviewv2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velnedor.commonui.framework.ScribbleView;
import com.velnedor.commonutils.utils.CommonLogger;

import java.util.ArrayList;
import java.util.List;

public class AsyncScribbleView extends SurfaceView
        implements SurfaceHolder.Callback, ScribbleView {

    /**
     * These codes serve both as the view's mode and as the Message.what values handled by the
     * render thread, so one value can mean a state on one side and a render request on the other.
     */
    private static final int DRAW_MODE   = 1001;
    private static final int STOP_MODE   = 1002;
    private static final int CLEAR_MODE  = 1003;
    private static final int ERASER_MODE = 1004;
    private static final int COLOR_MODE  = 1005;
    private static final int UNDO_MODE   = 1006;
    private static final int REDO_MODE   = 1007;
    private static final int RELOAD_MODE = 1008;

    /**
     * One stroke. Each path normally gets its own Paint, so color or width changes touch only that
     * stroke, but erasing strokes are given the shared eraserPaint object.
     */
    public class DrawingPath {
        public Path path;
        public Paint paint;
    }

    private int viewWidth = 0;
    private int viewHeight = 0;

    // For touch event
    private int mode;
    /**
     * The previous touch point is kept between events and used as the control point of the
     * smoothing curve.
     */
    private int touchAction;
    private float touchX;
    private float touchY;
    private float prevTouchX;
    private float prevTouchY;

    // For drawing path
    private List<DrawingPath> drawingPathList;
    private DrawingPath currentDrawingPath;
    /**
     * Position of the path being drawn; entries after it are undone strokes that redo can bring
     * back, except the last entry, which holds the in-progress path.
     */
    private int currentPathIndex;
    private int paintColor = Color.RED;
    private int strokeWidth = 4;
    private float eraserRadius = 25;
    /**
     * Stroke width actually given to eraser strokes: the radius plus 4, so the default 25 gives
     * 29.
     */
    private int eraserRectRadius = (int)eraserRadius + 4;

    // For backup bitmap
    private Bitmap scribbleBitmap = null;
    /**
     * Holds every committed stroke, because the render thread repaints the surface from it rather
     * than replaying the whole list.
     */
    private Canvas scribbleCanvas = null;

    // For erase drawing path and clear drawing canvas
    private Paint eraserPaint;
    /**
     * Strokes drawn with CLEAR turn pixels transparent along a path; the width is set per use to
     * the stroke's width plus 4 so the edges of the old stroke are covered too.
     */
    private Paint clearPaint;

    // For HandlerThread
    private RenderHandlerThread renderThread;

    // For debug mode
    private boolean isDebugMode = false;

    // For undo/redo
    private boolean onceUndo = false;
    /**
     * onceUndo stays set from an undo until the next draw truncates the history or a reload
     * happens; onceReload marks that the surface was re-created, which switches erasing to the
     * per-path CLEAR route.
     */
    private boolean onceReload = false;

    public AsyncScribbleView(Context context) {
        super(context);
        initialize();
    }

    public AsyncScribbleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize();
    }

    public AsyncScribbleView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initialize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The new bitmap starts blank; strokes already committed are not replayed into it here.
        viewWidth = w;
        viewHeight = h;
        CommonLogger.log(getClass().getSimpleName(), "onSizeChanged : viewWidth/viewHeight = "
                + viewWidth + "/" + viewHeight);

        // A zero width or height is skipped because Bitmap.createBitmap rejects non-positive
        // sizes.
        if (viewWidth > 0 && viewHeight > 0) {
            if (scribbleBitmap != null) {
                scribbleBitmap.recycle();
            }

            scribbleBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            scribbleCanvas = new Canvas(scribbleBitmap);
            CommonLogger.log(getClass().getSimpleName(),
                    "onSizeChanged : Create back bitmap width/height = " + viewWidth + "/" + viewHeight);
        }
    }

    /*
     * private methods
     */
    private void initialize() {
        CommonLogger.log(getClass().getSimpleName(), "initialize");
        // SurfaceView sets the will-not-draw flag by default; clearing it keeps the normal view
        // draw pass running.
        this.setWillNotDraw(false);
        mode = DRAW_MODE;
        // Registering the callback is what delivers surfaceCreated and surfaceDestroyed, which
        // start the first path and the reload.
        getHolder().addCallback(this);

        eraserPaint = new Paint();
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setColor(Color.TRANSPARENT);
        eraserPaint.setStrokeWidth(eraserRadius + 4);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setStrokeWidth(44);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        drawingPathList = new ArrayList<>();

        // The thread's Handler only exists once onLooperPrepared has run on the new thread, so
        // sendMessage depends on that having happened.
        renderThread = new RenderHandlerThread(getHolder());
        renderThread.start();
    }

    /**
     * Builds a new empty stroke from the stored color and width and appends it. Because the object
     * is new, indexOf finds it at the end: a list of 3 grows to 4 and currentPathIndex becomes 3.
     */
    private void createDrawingPath() {
        currentDrawingPath = new DrawingPath();
        currentDrawingPath.path = new Path();
        currentDrawingPath.paint = new Paint();
        currentDrawingPath.paint.setAntiAlias(true);
        currentDrawingPath.paint.setDither(true);
        currentDrawingPath.paint.setColor(paintColor);
        currentDrawingPath.paint.setStyle(Paint.Style.STROKE);
        currentDrawingPath.paint.setStrokeWidth(strokeWidth);
        currentDrawingPath.paint.setStrokeCap(Paint.Cap.ROUND);
        currentDrawingPath.paint.setStrokeJoin(Paint.Join.ROUND);
        synchronized (drawingPathList) {
            drawingPathList.add(currentDrawingPath);

            currentPathIndex = drawingPathList.indexOf(currentDrawingPath);
        }
        if (isDebugMode) {
            CommonLogger.log(getClass().getSimpleName(), "Add currentPathIndex = " + currentPathIndex);
        }
    }

    /**
     * Smooths the line by using the previous touch as a quadratic control point and ending at the
     * midpoint; previous (10,10) and new (20,30) end the segment at (15,20).
     */
    private void moveSmoothCurvePath(float x, float y) {
        float updateTouchX = (prevTouchX + x) / 2;
        float updateTouchY = (prevTouchY + y) / 2;
        currentDrawingPath.path.quadTo(prevTouchX, prevTouchY, updateTouchX, updateTouchY);
    }

    /*
     * From/implements SurfaceHolder.Callback
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (isDebugMode) {
            CommonLogger.log(getClass().getSimpleName(), "surfaceCreated !");
            CommonLogger.log(getClass().getSimpleName(), "drawingPathList.size/currentPathIndex = " + drawingPathList.size() + "/" + currentPathIndex);
        }
        // An index above 0 means earlier strokes exist, so the surface is repainted from the
        // bitmap; an empty list means first creation, so the first path is made. Index 0 with a
        // non-empty list does nothing.
        if (currentPathIndex > 0) {
            renderThread.sendMessage(RELOAD_MODE);
        } else if (drawingPathList.isEmpty()) {
            createDrawingPath();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // do nothing
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (isDebugMode){
            CommonLogger.log(getClass().getSimpleName(),"surfaceDestroyed !");
        }

        if (renderThread != null){
            // Only queued messages of the most recently sent type are dropped.
            renderThread.clearPreviousMessages();
        }
    }


    /*
     * From abstract class of View
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        touchAction = event.getAction();
        switch (touchAction) {
            case MotionEvent.ACTION_DOWN:
                // COLOR_MODE draws like a pen but in white at width 40, set again on each down
                // because new paths start with the stored color.
                if (mode == DRAW_MODE || mode == COLOR_MODE) {
                    currentDrawingPath.path.moveTo(touchX, touchY);
                }
                if (mode == COLOR_MODE){
                    currentDrawingPath.paint.setColor(Color.WHITE);
                    currentDrawingPath.paint.setStrokeWidth(40);
                }
                if (mode == ERASER_MODE){
                    // After a reload the eraser uses the current path's own paint with CLEAR,
                    // drawn into the bitmap by DRAW messages; otherwise it uses the shared
                    // eraserPaint, drawn straight onto bitmap and surface by ERASER messages.
                    if (onceReload){
                        currentDrawingPath.paint.setColor(Color.TRANSPARENT);
                        currentDrawingPath.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        currentDrawingPath.path.moveTo(touchX, touchY);
                    } else {
                        // The width is applied on each down so a radius set by eraserDraw takes
                        // effect on the next stroke.
                        eraserPaint.setStrokeWidth(eraserRectRadius);
                        currentDrawingPath.paint = eraserPaint;
                        currentDrawingPath.path.moveTo(touchX, touchY);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAW_MODE || mode == COLOR_MODE) {
                    moveSmoothCurvePath(touchX, touchY);
                    // Each move redraws the whole growing path into the bitmap, not just the new
                    // segment.
                    renderThread.sendMessage(DRAW_MODE);
                }
                if (mode == ERASER_MODE) {
                    if (onceReload) {
                        currentDrawingPath.path.lineTo(touchX, touchY);
                        renderThread.sendMessage(DRAW_MODE);
                    } else {
                        currentDrawingPath.path.lineTo(touchX, touchY);
                        renderThread.sendMessage(ERASER_MODE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == DRAW_MODE || mode == COLOR_MODE) {
                    currentDrawingPath.path.lineTo(touchX, touchY);
                }
                if (mode == ERASER_MODE) {
                    if (onceReload) {
                        onceReload = false;
                        currentDrawingPath.path.lineTo(touchX, touchY);
                    } else {
                        currentDrawingPath.path.lineTo(touchX, touchY);
                    }
                }
                // Every completed gesture appends a new empty path and makes it current, whatever
                // the mode. Pending messages of the last sent type are then dropped, and a finished
                // drawn stroke is rendered once more in full.
                DrawingPath finishedPath = currentDrawingPath;
                // The new path is appended before messages are cleared, so later DRAW messages
                // that carry no stroke resolve to the new, empty path.
                createDrawingPath();
                renderThread.clearPreviousMessages();
                if (mode == DRAW_MODE || mode == COLOR_MODE) {
                    // The finished stroke travels as the message object so the render thread draws
                    // it rather than the empty path now at currentPathIndex; this bypasses
                    // sendMessage and leaves lastMessage unchanged.
                    renderThread.renderHandler.obtainMessage(DRAW_MODE, finishedPath).sendToTarget();
                }
                break;
            default:
                break;
        }
        // Updated after handling so the next move smooths from this point.
        prevTouchX = touchX;
        prevTouchY = touchY;

        // Returning false on ACTION_DOWN keeps the rest of the gesture from arriving, so no
        // ACTION_UP appends a path while stopped.
        if (mode == STOP_MODE) {
            return false;
        }
        return true;
    }

    /*
     * From/implements interface "ScribbleView"
     */
    @Override
    public void setDebugMode(boolean debugMode) {
        isDebugMode = debugMode;
    }

    @Override
    public void initializePaint(int initialColor, int initialStrokeWidth) {
        if (isDebugMode) {
            CommonLogger.log(getClass().getSimpleName(), "initialize drawing paint");
        }
        paintColor = initialColor;
        strokeWidth = initialStrokeWidth;
    }

    @Override
    public boolean isModified() {
        // Counts as unchanged only when the list holds exactly one path and the current path is
        // empty; a null list, after cleanResources, counts as modified.
        if (drawingPathList == null ||
                drawingPathList.size() != 1 ||
                !currentDrawingPath.path.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public void startDraw() {
        mode = DRAW_MODE;
    }

    @Override
    public void stopDraw() {
        mode = STOP_MODE;
    }

    @Override
    public void clearDraw() {
        // The render thread erases each stroke's area with a clearing stroke rather than wiping the
        // whole bitmap, then starts a new path.
        mode = CLEAR_MODE;
        // Mode stays CLEAR_MODE afterwards because the handler does not reset it, so touches draw
        // nothing until another mode is chosen.
        if (renderThread.isAlive()) {
            renderThread.sendMessage(CLEAR_MODE);
        }
    }

    @Override
    public void eraserDraw(float pipRadius) {
        mode = ERASER_MODE;
        eraserRadius = pipRadius;
        // The float radius is truncated before adding 4, so 10.7 gives 14.
        eraserRectRadius = (int)pipRadius + 4;
    }

    @Override
    public void drawBackColor() {
        mode = COLOR_MODE;
        // Applied to the current path at once and again on each ACTION_DOWN.
        currentDrawingPath.paint.setColor(Color.WHITE);
        currentDrawingPath.paint.setStrokeWidth(40);
    }

    @Override
    public void undoDraw() {
        // Index 0 means no earlier stroke to remove, so nothing is sent.
        if (currentPathIndex > 0) {
            mode = UNDO_MODE;
            if (renderThread.isAlive()) {
                renderThread.sendMessage(UNDO_MODE);
            }
        }
    }

    @Override
    public void redoDraw() {
        // A redo is possible only while undone entries sit between the index and the last path.
        if (currentPathIndex < drawingPathList.size() - 1) {
            mode = REDO_MODE;
            if (renderThread.isAlive()) {
                renderThread.sendMessage(REDO_MODE);
            }
        }
    }

    @Override
    public void changePaintColor(int paintColor) {
        this.paintColor = paintColor;
        // Stored for future paths and also applied to the current path.
        currentDrawingPath.paint.setColor(paintColor);
    }

    @Override
    public void changeStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        currentDrawingPath.paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public int getCurrentPaintColor() {
        return paintColor;
    }

    @Override
    public int getCurrentStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public Bitmap getDrawingBitmap() {
        // Returns the live backing bitmap; it is null after cleanResources and recycled after
        // recycleBitmap.
        return scribbleBitmap;
    }

    @Override
    public void recycleBitmap() {
        if (scribbleBitmap != null){
            scribbleBitmap.recycle();
        }
    }

    @Override
    public void cleanResources() {
        // The render thread is stopped first, and a message it is handling is waited for, so
        // nothing touches the bitmap or list after they are released. The view cannot draw again
        // afterwards.
        if (renderThread != null) {
            renderThread.quit();
            try {
                renderThread.join();
            } catch (InterruptedException e) {
            }
            renderThread = null;
        }
        if (scribbleBitmap != null) {
            scribbleBitmap.recycle();
            scribbleBitmap = null;
        }
        if (drawingPathList != null) {
            for (DrawingPath data : drawingPathList) {
                data.path = null;
                data.paint = null;
            }
            drawingPathList.clear();
            drawingPathList = null;
        }
        if (currentDrawingPath != null) {
            currentDrawingPath.path = null;
            currentDrawingPath.paint = null;
            currentDrawingPath = null;
        }
        eraserPaint = null;
        clearPaint = null;
    }

    /**
     * Custom Handler Thread
     */
    private class RenderHandlerThread extends HandlerThread implements Handler.Callback {

        /**
         * lastMessage is the what code of the latest sendMessage call and decides which queued
         * messages clearPreviousMessages removes.
         */
        private SurfaceHolder surfaceHolder;
        private Handler renderHandler;
        private int lastMessage;

        public RenderHandlerThread(SurfaceHolder surfaceHolder) {
            super("RenderHandlerThread");
            this.surfaceHolder = surfaceHolder;
        }

        @Override
        protected void onLooperPrepared() {
            // Bound to this thread's looper with this object as callback, so handleMessage runs on
            // the render thread one message at a time, in order.
            renderHandler = new Handler(getLooper(), this);
        }

        @Override
        public boolean handleMessage(Message message) {
            Canvas canvas = null;
            // lockCanvas returns null while no valid surface exists, so this retries until one is
            // available; every branch ends at the unlock below.
            while (canvas == null) {
                canvas = surfaceHolder.lockCanvas();
            }

            switch (message.what) {
                case DRAW_MODE:
                    if (currentPathIndex >= 0) {
                        // After an undo the user is drawing over the undone point. The undone
                        // stroke at the index is cleared again and the undone entries are removed,
                        // keeping the last, in-progress path.
                        if (onceUndo) {
                            onceUndo = false;
                            clearPaint.setStrokeWidth(drawingPathList.get(currentPathIndex).paint.getStrokeWidth() + 4);
                            scribbleCanvas.drawPath(drawingPathList.get(currentPathIndex).path, clearPaint);
                            canvas.drawPath(drawingPathList.get(currentPathIndex).path, clearPaint);
                            synchronized (drawingPathList) {
                                // With size 5 and index 2 this removes 2 entries, each time the
                                // one before the last, so the in-progress path slides down to
                                // index 2.
                                int removeCounter = drawingPathList.size() - 1 - currentPathIndex;
                                while (removeCounter-- > 0) {
                                    drawingPathList.remove(drawingPathList.size() - 2);
                                }
                            }
                        }
                        // Only the current or just finished stroke is added to the backing bitmap;
                        // earlier strokes already live there. The whole bitmap is then copied to the surface.
                        DrawingPath drawingPath = message.obj != null ? (DrawingPath) message.obj
                                : drawingPathList.get(currentPathIndex);
                        scribbleCanvas.drawPath(drawingPath.path, drawingPath.paint);
                        canvas.drawBitmap(scribbleBitmap, 0, 0, null);
                    }
                    break;
                case CLEAR_MODE:
                    // Each stroke's area is cleared on bitmap and surface, then path and paint are
                    // dropped; the new path is created on this thread and sets index 0.
                    for (DrawingPath data : drawingPathList) {
                        clearPaint.setStrokeWidth(data.paint.getStrokeWidth() + 4);
                        scribbleCanvas.drawPath(data.path, clearPaint);
                        canvas.drawPath(data.path, clearPaint);
                        data.path = null;
                        data.paint = null;
                    }
                    drawingPathList.clear();
                    createDrawingPath();
                    break;
                case ERASER_MODE:
                    if (currentPathIndex >= 0) {
                        // Eraser strokes are drawn with their CLEAR paint on both canvases, but
                        // not while an undo is pending.
                        if (!onceUndo) {
                            scribbleCanvas.drawPath(drawingPathList.get(currentPathIndex).path,
                                    drawingPathList.get(currentPathIndex).paint);
                            canvas.drawPath(drawingPathList.get(currentPathIndex).path,
                                    drawingPathList.get(currentPathIndex).paint);
                        }
                    }
                    break;
                case UNDO_MODE:
                    if (drawingPathList.size() > 0) {
                        // With strokes A, B and the current C at index 2, the index drops to 1, B
                        // and C are cleared, and A is redrawn to repair what the clear strokes cut
                        // through.
                        if (currentPathIndex > 0) {
                            currentPathIndex--;
                            // After a reload the surface is also given the earlier strokes
                            // directly.
                            if (onceReload) {
                                if (isDebugMode){
                                    CommonLogger.log(getClass().getSimpleName(), "UNDO_MODE : redraw previous path!");
                                }
                                for (int i = 0; i < currentPathIndex; i++) {
                                    canvas.drawPath(drawingPathList.get(i).path,
                                            drawingPathList.get(i).paint);
                                }
                            }
                            for (int i = currentPathIndex; i < drawingPathList.size(); i++) {
                                clearPaint.setStrokeWidth(drawingPathList.get(i).paint.getStrokeWidth() + 4);
                                scribbleCanvas.drawPath(drawingPathList.get(i).path, clearPaint);
                                canvas.drawPath(drawingPathList.get(i).path, clearPaint);
                            }
                            for (int i = 0; i < currentPathIndex; i++) {
                                scribbleCanvas.drawPath(drawingPathList.get(i).path,
                                        drawingPathList.get(i).paint);
                            }
                            canvas.drawBitmap(scribbleBitmap, 0, 0, null);
                            onceUndo = true;
                            if (isDebugMode){
                                CommonLogger.log(getClass().getSimpleName(), "UNDO_MODE : currentPathIndex = " + currentPathIndex);
                            }
                        }
                    }
                    // Reset on this thread once the undo is handled, so the next touch draws.
                    mode = DRAW_MODE;
                    break;
                case REDO_MODE:
                    if (drawingPathList.size() > 0) {
                        // Recommits the stroke at the index before advancing, so from index 1 over
                        // A, B, C stroke B is drawn and the index becomes 2.
                        if (currentPathIndex < drawingPathList.size() - 1) {
                            scribbleCanvas.drawPath(drawingPathList.get(currentPathIndex).path,
                                    drawingPathList.get(currentPathIndex).paint);
                            canvas.drawBitmap(scribbleBitmap, 0, 0, null);
                            currentPathIndex++;
                            if (isDebugMode){
                                CommonLogger.log(getClass().getSimpleName(), "REDO_MODE : currentPathIndex = " + currentPathIndex);
                            }
                        }
                    }
                    onceReload = false;
                    mode = DRAW_MODE;
                    break;
                case RELOAD_MODE:
                    if (isDebugMode) {
                        CommonLogger.log(getClass().getSimpleName(), "reload to currentPathIndex = " + currentPathIndex);
                    }
                    // Without a pending undo the bitmap is shown again, erasing switches to the
                    // reload route, and undone entries are trimmed as in DRAW_MODE. With a pending
                    // undo the bitmap is shown and the whole history is replaced by one new path,
                    // so nothing can be undone afterwards.
                    if (!onceUndo) {
                        canvas.drawBitmap(scribbleBitmap, 0, 0, null);
                        onceReload = true;
                        int removeCounter = drawingPathList.size() - 1 - currentPathIndex;
                        while (removeCounter-- > 0) {
                            drawingPathList.remove(drawingPathList.size() - 2);
                        }
                    } else {
                        onceUndo = false;
                        canvas.drawBitmap(scribbleBitmap, 0, 0, null);
                        for (DrawingPath data : drawingPathList) {
                            data.path = null;
                            data.paint = null;
                        }
                        drawingPathList.clear();
                        createDrawingPath();
                    }
                    mode = DRAW_MODE;
                    break;
            }
            // Posting the canvas is what shows this frame's drawing on the surface.
            surfaceHolder.unlockCanvasAndPost(canvas);
            return true;
        }

        public void sendMessage(int message) {
            renderHandler.sendEmptyMessage(message);
            lastMessage = message;
        }

        /**
         * Removes only queued messages whose what equals lastMessage; other types stay queued.
         */
        public void clearPreviousMessages() {
            renderHandler.removeMessages(lastMessage);
        }

        @Override
        public boolean quit() {
            if (isDebugMode) {
                CommonLogger.log(getClass().getSimpleName(), "Quit render thread!");
            }
            if (renderHandler != null){
                // Queued messages are dropped before the looper quits so none runs after
                // cleanResources releases the bitmap.
                renderHandler.removeCallbacksAndMessages(null);
            }
            return super.quit();
        }
    }
}
