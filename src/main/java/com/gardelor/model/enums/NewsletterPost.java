/*
 * Converts the postal flag: 1 is YES, and anything else NO, which is written back as 2.
 */
package com.gardelor.model.enums;

public enum NewsletterPost {
	YES,
	NO;
	
	public static NewsletterPost getNewsletterPostByInt(int value){
		return value == 1 ? YES : NO;
	}
	
	public int intValue(){
		return this == YES ? 1 : 2; 
	}
}
