/*
 * Converts a degree value: 1 is DegreeMale, any other value DegreeFemale, which intValue writes
 * back as 2.
 */
package com.gardelor.model.enums;

public enum Degree {
	DegreeMale,
	DegreeFemale;

	public static Degree getDegreeById(int degree) {
		Degree retValue = DegreeFemale;
		if(degree == 1){
			retValue = DegreeMale;
		}
		return retValue;
	}
	
	public int intValue() {
		int retValue = 2;
		if(this == DegreeMale){
			retValue = 1;
		}
		return retValue;
	}
}
