/*
 * Converts the mail format: 1 HTML, 2 TEXT, and anything else NO, which is written back as 3.
 */
package com.gardelor.model.enums;

public enum NewsletterMail {
	HTML,
	TEXT,
	NO; 
	
	public static NewsletterMail getNewsletterMailByInt(int value){
		return value == 1 ? HTML : (value == 2 ? TEXT : NO);
	}
	
	public int intValue(){
		return this == HTML ? 1 : (this == TEXT ? 2 : 3); 
	}
}
