/*
 * Pairs an exercise number with an int status in a serializable bean.
 */
package com.velnedor.iesClient.metadata;

import com.velnedor.iesClient.interfaceDef.IESClientInterface;

import java.io.Serializable;

public class ExerciseStatus implements IESClientInterface, Serializable {
	
	private int exNo = 0;
	/**
	 * The no-argument constructor leaves status at 1, not 0; the two-argument constructor
	 * overwrites it.
	 */
	private int status = 1;
	
	public ExerciseStatus() {
		
	}
	
	public ExerciseStatus(int exNo, int status) {
		
		this.exNo = exNo;
		this.status = status;
	}
	
	
	public int getExNo() {
		return this.exNo;
	}
	
	public void setExNo(int exNo) {
		this.exNo = exNo;
	}
	
	public int getStatus() {
		return this.status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
}
