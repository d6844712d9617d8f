/*
 * Reads a card brand from an integer: 1 Visa, 2 Mastercard, 3 Amex, and any other value Diner.
 */
package com.gardelor.model.enums;

public enum CCTyp {
	CCTypVisa,
	CCTypMastercard,
	CCTypDiner,
	CCTypAmex;
	
	public static CCTyp getCCTypByInt(int cctyp){
		CCTyp typ;
		switch (cctyp) {
		case 1:
			typ = CCTypVisa;
			break;
		case 2:
			typ = CCTypMastercard;
			break;
		case 3:
			typ = CCTypAmex;
			break;
		default:
			typ = CCTypDiner;
			break;
		}
		return typ;
	}
}
