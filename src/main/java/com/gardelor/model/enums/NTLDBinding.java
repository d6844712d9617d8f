/*
 * Reads a binding flag from an integer: 1 is YES, any other value NO.
 */
package com.gardelor.model.enums;

public enum NTLDBinding {
	YES,
	NO;
	
	public static NTLDBinding getNTLDBindingByInt(int type){
		return type == 1? YES: NO;
	}
}
