/*
 * Converts a domain type: 1 is DomainTypTLD, any other value DomainTypNTLD, which is written back
 * as 2.
 */
package com.gardelor.model.enums;

public enum DomainTyp {
	DomainTypNTLD,
	DomainTypTLD;
	
	public static DomainTyp getDomainTypByInt(int typ){
		return typ == 1 ? DomainTypTLD : DomainTypNTLD;
	}
	
	public int intValue(){
		return this == DomainTypTLD ? 1 :2; 
	}
}
