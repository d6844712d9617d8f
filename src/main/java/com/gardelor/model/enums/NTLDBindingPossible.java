/*
 * Reads whether binding is possible: 1 is YES, any other value NO.
 */
package com.gardelor.model.enums;

public enum NTLDBindingPossible {
	YES,
	NO;
	
	public static NTLDBindingPossible getNTLDBindingPossibleByInt(int status){
		return status == 1 ? YES : NO;
	}
}
