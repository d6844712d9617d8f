/*
 * Converts a catch-all flag: 1 is ACTIV, anything else INACTIVE, which is written back as 2.
 */
package com.gardelor.model.enums;

public enum CatchAllStatus {
	ACTIV,
	INACTIVE;
	
	public static CatchAllStatus getCatchAllStatusByInt(int status){
		return status == 1 ? ACTIV : INACTIVE;
	}
	
	public int intValue(){
		return this == ACTIV? 1 : 2;
	}
}
