/*
 * Draws one circle that grows from an initial to a maximum radius while fading out, redrawing
 * itself every 10 ms. start creates the circle, and onDraw draws it from the elapsed time and
 * keeps posting redraws. When the time is up or the alpha reaches zero, the circle is dropped and
 * stop runs the optional callback.
 */
package com.velnedor.aclassonemobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class WaveCircleView extends View {

    private float initialRadius;
    private long duration = 2000;
    private float maxRadius;
    private Paint paint;
    private Circle circle;
    private Interpolator interpolator = new LinearInterpolator();
    private Runnable stopCallback;
    private boolean isRunning;

    public WaveCircleView(Context context) {
        this(context, null);
    }

    public WaveCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setStyle(Paint.Style.FILL);

    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setOnStopCallback(Runnable stopCallback) {
        this.stopCallback = stopCallback;
    }

    public void start() {
        // A second start while running is ignored; isRunning is only cleared by stop.
        if (isRunning) {
            return;
        }
        isRunning = true;
        newCircle();
    }

    public void stop() {
        isRunning = false;
        if (stopCallback != null) {
            stopCallback.run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With the linear interpolator, a duration of 2000 and radii 10 and 110: at 200 ms the
        // alpha is 127 and the radius 20; at 400 ms the alpha reaches 0, so drawing ends with the
        // radius at 30.
        if (circle != null && (System.currentTimeMillis() - circle.startTime) < duration && circle.getAlpha() > 0) {
            paint.setAlpha(circle.getAlpha());
            // The centre uses integer halves of the view's width and height.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, circle.getCurrentRadius(), paint);
        } else {
            // This branch also runs on a draw with no circle, such as before start, and stop then
            // runs the callback.
            circle = null;
        }
        if (circle != null) {
            postInvalidateDelayed(10);
        } else {
            //when circle need to stop
            stop();
        }
    }


    public void setInitialRadius(float initialRadius) {
        this.initialRadius = initialRadius;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
    }


    private void newCircle() {
        circle = new Circle();
        invalidate();
    }

    private class Circle {
        private long startTime = System.currentTimeMillis();

        int getAlpha() {
            // 透明度在前五分之一时长内淡出
            float percent = (System.currentTimeMillis() - startTime) * 5 * 1.0f / duration;
            return (int) (255 * (1.0f - interpolator.getInterpolation(percent)));
        }

        float getCurrentRadius() {
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            return initialRadius + interpolator.getInterpolation(percent) * (maxRadius - initialRadius);
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        // A null argument falls back to linear timing, so the Circle methods always have an
        // interpolator to call.
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }
}
