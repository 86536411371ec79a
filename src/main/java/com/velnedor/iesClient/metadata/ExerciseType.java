/*
 * Pairs an exercise type code with a name string in a serializable bean.
 */
package com.velnedor.iesClient.metadata;

import java.io.Serializable;

public class ExerciseType implements Serializable {
	
	private String exType = "";
	private String exTypeName = "";
	
	/**
	 * This is the only constructor, so every instance starts with both values supplied; there is
	 * no no-argument form.
	 */
	public ExerciseType(String exType, String exTypeName) {
		this.exType = exType;
		this.exTypeName = exTypeName;
		
	}
	
	public String getExType() {
		return this.exType;
	}
	
	public void setExType(String exType) {
		this.exType = exType;
	}
	
	public String getExTypeName() {
		return this.exTypeName;
	}
	
	public void setExTypeName(String exTypeName) {
		this.exTypeName = exTypeName;
	}

}
