/*
 * Draws a score ring: a grey full circle with two coloured arcs growing from the bottom in
 * opposite directions, plus a title, two formatted scores, their percentages, a divider line and
 * two status icons. Callers fill the fields through the setters, and onDraw recomputes every
 * position from the canvas size each time. The angle fields drive both arc length and the
 * percentage text, while the score fields drive only the large numbers.
 */
package com.velnedor.aclassonemobile.scoreRecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.velnedor.aclassonemobile.R;

import java.text.DecimalFormat;

public class ScoreSummaryArc extends View {

    /**
     * Shared pen width in pixels for all three arc paints; the stroke is centred on the circle, so
     * half of it lies outside the radius.
     */
    private final int strokeWidth = 25;
    private final Paint singlePaint;
    private final Paint allStudentPaint;
    private final Paint allPaint;
    private RectF rect;
    private float radius;
    private String titleName;
    /**
     * Treated as a percentage: 0 draws nothing and 100 sweeps half the ring, counter-clockwise
     * from the bottom.
     */
    private double allStudentAngle = 0;
    /**
     * Same scale as allStudentAngle but swept clockwise, so the two arcs meet at the top when both
     * are 100.
     */
    private double singleAngle = 0;
    private double singleScore;
    private double studentAllScore;
    /**
     * Start angle in Android's clockwise-from-three-o'clock system, so 90 is the bottom of the
     * ring.
     */
    private static final int AngleTarget = 90;

    /**
     * Only the paints and the reusable rectangle are built here; all geometry is computed per
     * draw.
     */
    public ScoreSummaryArc(Context context, AttributeSet attrs) {
        super(context,attrs);
        singlePaint = new Paint();
        singlePaint.setAntiAlias(true);
        singlePaint.setStyle(Paint.Style.STROKE);
        singlePaint.setStrokeWidth(strokeWidth);
        singlePaint.setColor(Color.argb(255, 125,158, 217));

        allStudentPaint = new Paint();
        allStudentPaint.setAntiAlias(true);
        allStudentPaint.setStyle(Paint.Style.STROKE);
        allStudentPaint.setStrokeWidth(strokeWidth);
        allStudentPaint.setColor(Color.argb(255,53,98,181));

        allPaint = new Paint();
        allPaint.setAntiAlias(true);
        allPaint.setStyle(Paint.Style.STROKE);
        allPaint.setStrokeWidth(strokeWidth);
        allPaint.setColor(Color.argb(255,221,221,221));

        rect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float centerX = canvas.getWidth()/2;
        float centerY = canvas.getHeight()/2;
        // Integer arithmetic gives 40% of the width, e.g. a 500 px canvas gives a radius of 200,
        // leaving room for the stroke.
        radius = canvas.getWidth()*10/25;
        rect.set(centerX-radius, centerY-radius, centerX+radius, centerY+radius);
        canvas.drawArc(rect, 0, 360, false, allPaint);
        // A sweep of value*1.8 degrees: 50 gives 90 degrees, a quarter of the ring.
        canvas.drawArc(rect, AngleTarget, (float)singleAngle*360/200, false, singlePaint);
        canvas.drawArc(rect, AngleTarget, (float)-allStudentAngle*360/200, false, allStudentPaint);

        Paint textPaint = new Paint();
        textPaint.setTextSize(50);
        Typeface tfDefault = Typeface.DEFAULT;
        Typeface tfDefaultBold = Typeface.create(tfDefault, Typeface.BOLD);
        textPaint.setTypeface(tfDefaultBold);
        textPaint.setColor(Color.argb(255, 82, 81,84));


        DecimalFormat scoreFormat = new DecimalFormat("#,##0.0");
        String str = String.valueOf(scoreFormat.format(singleScore));
        textPaint.setTextAlign(Paint.Align.LEFT);

        Paint textPaint_percent = new Paint();
        textPaint_percent.setTextSize(30);
        textPaint_percent.setColor(Color.argb(255, 82, 81,84));
        textPaint_percent.setTextAlign(Paint.Align.LEFT);

        Paint textPaint_name = new Paint();
        textPaint_name.setTextSize(40);
        textPaint_name.setColor(Color.argb(255, 82, 81,84));
        textPaint_name.setTextAlign(Paint.Align.CENTER);

        // Get the size of the text
        Rect bounds = new Rect();
        // bounds first holds the clip size, copied into circleHeight and circleWidth before
        // getTextBounds overwrites it with the text box.
        canvas.getClipBounds(bounds);
        int circleHeight = bounds.height();
        int circleWidth = bounds.width();
        textPaint.getTextBounds(str, 0, str.length(), bounds);

        // Position that centres the text within the clip bounds.
        float x = (circleWidth / 2f) - (bounds.width() / 2f) - bounds.left;
        float y = (circleHeight / 2f) + (bounds.height() / 2f) - bounds.bottom;

        // The title sits one and a half score-text heights above the centre.
        float nameY = (centerY - bounds.height()*15/10);
        float nameX = centerX;
        canvas.drawText(titleName, nameX, nameY, textPaint_name);

        // The two scores sit either side of the centred position, each pushed out by half the text
        // width plus 30 px.
        float x_group = x-(bounds.width()/2)-30;
        float x_student = x+(bounds.width()/2)+30;

        canvas.drawText(str, x_group, y-(bounds.height()/2)+10, textPaint);
        canvas.drawText(String.valueOf(scoreFormat.format(studentAllScore)), x_student, y-(bounds.height()/2)+10, textPaint);

        // Top end of the divider, one text height above the score baseline.
        float lineEndY = y-(bounds.height()/2)-(bounds.height());

        // Get the size of the text percent
        textPaint_percent.getTextBounds(str, 0, str.length(), bounds);
        float x_percent = (circleWidth / 2f) - (bounds.width() / 2f) - bounds.left;
        float y_percent = (circleHeight / 2f) + (bounds.height() / 2f) - bounds.bottom;

        float x_group_percent = x_percent-(bounds.width()/2)-60;
        float x_student_percent = x_percent+(bounds.width()/2)+30;
        
        canvas.drawText("("+scoreFormat.format(singleAngle)+"%)", x_group_percent, y_percent+(bounds.height()/2)+20, textPaint_percent);
        canvas.drawText("("+scoreFormat.format(allStudentAngle)+"%)", x_student_percent, y_percent+(bounds.height()/2)+20, textPaint_percent);

        // Bottom end of the divider at the percent baseline, so the line spans both text rows at
        // the horizontal centre.
        float lineStartY = y_percent+(bounds.height()/2)+20;

        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(4);
        linePaint.setColor(Color.argb(255, 82, 81, 84));

        canvas.drawLine(circleWidth/2f, lineStartY, circleWidth/2f, lineEndY, linePaint);

        Paint statusPaint = new Paint();
        Bitmap bitmap_personal = BitmapFactory.decodeResource(this.getResources(), R.drawable.assessmentrecords_status_personal);
        Bitmap bitmap_group = BitmapFactory.decodeResource(this.getResources(), R.drawable.assessmentrecords_status_group);
        // Icons are decoded from resources on every draw and placed 10 px below the percent
        // baseline, at half and a third of the width.
        canvas.drawBitmap(bitmap_group, (circleWidth/2), y_percent+(bounds.height()/2)+30, statusPaint);
        canvas.drawBitmap(bitmap_personal, (circleWidth/3), y_percent+bounds.height()/2+30, statusPaint);
    }

    public double getSingleAngle() {
        return singleAngle;
    }

    /**
     * Only stores the value; it appears at the next redraw.
     */
    public void setSingleAngle(double singleAngle) {
        this.singleAngle = singleAngle;
    }

    public double getAllStudentAngle() {
        return allStudentAngle;
    }

    public void setAllStudentAngle(double allStudentAngle) {
        this.allStudentAngle = allStudentAngle;
    }

    public double getSingleScore() {
        return singleScore;
    }

    public void setSingleScore(double singleScore) {
        this.singleScore = singleScore;
    }

    public double getStudentAllScore() {
        return studentAllScore;
    }

    public void setStudentAllScore(double studentAllScore) {
        this.studentAllScore = studentAllScore;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }
}
