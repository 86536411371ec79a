/*
 * Animates a ScoreSummaryArc from the values it shows when the animation is built toward four
 * target values: two scores and two angles. On each frame it blends old and new by the
 * interpolated time, writes the results and the title into the arc, and requests layout.
 */
package com.velnedor.aclassonemobile.scoreRecord;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ScoreSummaryAnimationArc extends Animation{
	private ScoreSummaryArc arc;
    private double oldSingleScore;
    private double oldAllStudentAngle;
    private double oldSingleAngle;
    private double oldStudentAllScore;
    private double newSingleScore;
    private double newAllStudentAngle;
    private double newSingleAngle;
    private double newStudentAllScore;
    private float centerX;
    private float centerY;
    private String titleName;
    
    /**
     * Start values are captured here, not when the animation starts, so anything that changes the
     * arc between construction and start is overwritten by the first frame.
     */
    public ScoreSummaryAnimationArc(ScoreSummaryArc arc, String titleName, double newSingleScore,
    		                        double newAllStudentScore, double newSingleAngle,
    		                        double newAllStudentAngle){
    	this.titleName = titleName;
    	this.oldSingleScore = arc.getSingleScore();
    	this.newSingleScore = newSingleScore;
    	this.oldStudentAllScore = arc.getStudentAllScore();
    	this.newStudentAllScore = newAllStudentScore;
    	this.oldSingleAngle = arc.getSingleAngle();
    	this.newSingleAngle = newSingleAngle;
    	this.oldAllStudentAngle = arc.getAllStudentAngle();
    	this.newAllStudentAngle = newAllStudentAngle;
    	this.arc = arc;
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t){
    	// Each value is old plus (new minus old) times t; for example an old score of 40, a new
    	// score of 80 and t of 0.25 give 50.
    	double singleScore = this.oldSingleScore +
    			               (this.newSingleScore - this.oldSingleScore) * interpolatedTime;
    	double allStudentScore = this.oldStudentAllScore +
                (this.newStudentAllScore - this.oldStudentAllScore) * interpolatedTime;
    	double singleAngle = this.oldSingleAngle +
    			               (this.newSingleAngle - this.oldSingleAngle) * interpolatedTime;
    	double allStudentAngle = this.oldAllStudentAngle +
    			                   (this.newAllStudentAngle - this.oldAllStudentAngle) *
    			                                                              interpolatedTime;
    	// The title is constant but is written every frame along with the four interpolated
    	// values.
    	this.arc.setTitleName(this.titleName);
    	this.arc.setSingleScore(singleScore);
    	this.arc.setStudentAllScore(allStudentScore);
    	this.arc.setSingleAngle(singleAngle);
    	this.arc.setAllStudentAngle(allStudentAngle);
    	// Requests layout on the arc after writing all four values, so each frame shows one
    	// consistent set.
    	this.arc.requestLayout();
    }
}
