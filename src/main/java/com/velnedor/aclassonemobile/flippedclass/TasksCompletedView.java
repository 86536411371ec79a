/*
 * Custom view that draws a circular progress gauge: a filled disc, a full background ring, a
 * progress arc sweeping clockwise from the top, a centred percentage and a small caption below it.
 * Sizes and colours are read once from XML attributes in the constructor, and the paints are built
 * from those values, so initAttrs must run before initVariable. onDraw recomputes the centre from
 * the current view size on every pass. setProgress stores the value and requests a redraw, and
 * postInvalidate lets it be called from a thread other than the UI thread.
 */
package com.velnedor.aclassonemobile.flippedclass;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.velnedor.aclassonemobile.R;

public class TasksCompletedView extends View {

    // 圓弧半徑
    private float mRadius;
    // 圓弧寬度
    private float mStrokeWidth;

    // 圓心x坐標
    private int mXCenter;
    // 圓心y坐標
    private int mYCenter;
    // 字的長度
    private float mTxtWidth;
    // 字的高度
    private float mTxtHeight;
    /**
     * Distance from the centre to the middle of the ring stroke, so the stroke's inner edge
     * touches the disc of radius mRadius.
     */
    private float mRingRadius;
    // 總進度
    private int mTotalProgress = 100;
    // 當前進度
    private int mProgress;

    private int mRingColor;
    
    private int mCircleColor;
    
    private int mRingBackgroundColor;
    
    private Paint mCirclePaint;
    // 繪制進度條的Paint
    private Paint mRingPaint;
    
    private Paint mRingBackgroundPaint;
    // 繪制百分比的Paint
    private Paint mTextPaint;
    // 繪制字的Paint
    private Paint mText2Paint;

    // 字的長度
    private float mTxt2Width;
    // 字的高度
    private float mTxt2Height;
    
    public TasksCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initVariable();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TasksCompletedView, 0, 0);
        // Attributes are read by index into the styleable array. The defaults are 80 and 10 pixels
        // for radius and stroke width, and opaque white for all three colours.
        mRadius = typeArray.getDimension(1, 80);
        mStrokeWidth = typeArray.getDimension(4, 10);
        mCircleColor = typeArray.getColor(0, 0xFFFFFFFF);
        mRingColor = typeArray.getColor(2, 0xFFFFFFFF);
        
        mRingBackgroundColor = typeArray.getColor(3, 0xFFFFFFFF);
        // Recycling hands the TypedArray back to the system, so it must not be read after this
        // line.
        typeArray.recycle();
        
        // Example: radius 80 and stroke 10 give a ring radius of 85, which centres the 10-pixel
        // stroke between 80 and 90 from the centre.
        mRingRadius = mRadius + mStrokeWidth / 2;
    }
    
    private void initVariable() {
    	mCirclePaint = new Paint();
    	mCirclePaint.setAntiAlias(true);
    	mCirclePaint.setColor(mCircleColor);
    	mCirclePaint.setStyle(Paint.Style.FILL);
    	
    	mRingBackgroundPaint = new Paint();
    	mRingBackgroundPaint.setAntiAlias(true);
        mRingBackgroundPaint.setColor(mRingBackgroundColor);
        mRingBackgroundPaint.setStyle(Paint.Style.STROKE);
        mRingBackgroundPaint.setStrokeWidth(mStrokeWidth);
        
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);
        
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setARGB(255, 0, 0, 0);
        // Percentage text scales with the radius: radius 80 gives 80 / 1.3 = 61.5, truncated to
        // size 61.
        mTextPaint.setTextSize((int) (mRadius / 1.3));
        Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);  
        mTextPaint.setTypeface(font);
        
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();  
        // Full line height from ascent to descent, rounded up; onDraw drops the percentage
        // baseline a quarter of this below the centre.
        mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
        
        mText2Paint = new Paint();  
        mText2Paint.setAntiAlias(true);  
        mText2Paint.setStyle(Paint.Style.FILL);  
        mText2Paint.setARGB(255, 0, 0, 0);  
        // Caption text is one sixth of the radius, about 13.3 for radius 80.
        mText2Paint.setTextSize(mRadius / 6);
        Paint.FontMetrics fm2 = mText2Paint.getFontMetrics();  
        mTxt2Height = (int) Math.ceil(fm2.descent - fm2.ascent);
        
    }

    @Override
    protected void onDraw(Canvas canvas) {
        
        // The centre is recomputed on every draw so the gauge follows size changes; integer
        // division drops the half pixel on odd sizes.
        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;
                
        // draw cicle
        canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint);
        
        // Square bounding box with side 2 * mRingRadius around the centre, shared by the
        // background arc and the progress arc.
        RectF oval = new RectF();
        oval.left = (mXCenter - mRingRadius);
        oval.top = (mYCenter - mRingRadius);
        oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
        oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
        
        // draw ring background
        canvas.drawArc(oval, -90, (float)360 , false, mRingBackgroundPaint);
        
        String txt2 =  getResources().getString(R.string.flippedclass_percent_text);  
        
        mTxt2Width = mText2Paint.measureText(txt2, 0, txt2.length());  
        // The caption is centred horizontally, and its baseline sits two and a half caption line
        // heights below the centre, under the percentage.
        canvas.drawText(txt2, mXCenter - mTxt2Width / 2, (float) (mYCenter + mTxt2Height*2.5), mText2Paint);
        
        // Example: progress 25 of 100 sweeps 90 degrees clockwise from the top. A sweep of 360 or
        // more draws the whole ring. Negative progress leaves only the disc, the track and the
        // caption.
        if (mProgress >= 0) {
            // draw line
        	canvas.drawArc(oval, -90, ((float)mProgress / (float)mTotalProgress) * 360, false, mRingPaint);
            // draw text
            String txt = mProgress+ "%";
            mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
            
            // Centred horizontally by half the measured width, with the baseline a quarter line
            // height below the centre.
            canvas.drawText(txt, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4, mTextPaint);
        }
        
    }

    /**
     * Stores the value without any range check and schedules onDraw through postInvalidate.
     */
    public void setProgress(int progress) {
        this.mProgress = progress;
        postInvalidate();
    }
}
