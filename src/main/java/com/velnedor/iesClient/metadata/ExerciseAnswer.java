/*
 * Records one answer to an exercise item, keyed by exercise number, item index and answer index,
 * with the answer held as text.
 */
package com.velnedor.iesClient.metadata;

import java.io.Serializable;

public class ExerciseAnswer implements Serializable {
	
	private int exNo = 0;
	private int itemIndex = 0;
	private int answerIndex = 0;
	private String answer = "";
	
	/**
	 * Leaves every field at its default: 0 for the numbers and an empty answer.
	 */
	public ExerciseAnswer() {
		
	}
	
	/**
	 * Sets all four values at once. The arguments are stored unchecked, so a null answer stays
	 * null.
	 */
	public ExerciseAnswer(int exNo, int itemIndex, int answerIndex, String answer) {
		this.exNo = exNo;
		this.itemIndex = itemIndex;
		this.answerIndex = answerIndex;
		this.answer = answer;
	}
	
	public int getExNo() {
		return this.exNo;
	}
	
	public void setExNo(int exNo) {
		this.exNo = exNo;
	}
	
	public int getItemIndex() {
		return this.itemIndex;
	}
	
	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}
	
	public int getAnswerIndex() {
		return this.answerIndex;
	}
	
	public void setAnswerIndex(int answerIndex) {
		this.answerIndex = answerIndex;
	}
	
	public String getAnswer() {
		return this.answer;
	}
	
	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
