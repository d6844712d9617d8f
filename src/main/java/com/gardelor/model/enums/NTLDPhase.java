/*
 * Converts a registration phase between enum and integer, numbering LIVEREG to LANDRUSH as 1 to 5.
 */
package com.gardelor.model.enums;

public enum NTLDPhase {
	LIVEREG,
	SUNRISE_AT,
	SUNRISE_AD,
	SUNRISE_B,
	LANDRUSH;
	
	public static NTLDPhase getNTLDPhaseByInt(int phase){
		NTLDPhase ntldPhase;
		switch (phase) {
		case 1:
			ntldPhase = LIVEREG;
			break;
		case 2:
			ntldPhase = SUNRISE_AT;
			break;
		case 3:
			ntldPhase = SUNRISE_AD;
			break;
		case 4:
			ntldPhase = SUNRISE_B;
			break;
		// Any value other than 1 to 4 gives LANDRUSH, so 0 and 5 both read as LANDRUSH, while
		// getInt writes 5.
		default:
			ntldPhase = LANDRUSH;
			break;
		}
		return ntldPhase;
	}
	
	public int getInt(){
		return (this == LIVEREG? 1 : 
			(this == SUNRISE_AT ? 2 :
			(this == SUNRISE_AD ? 3 :
			(this == SUNRISE_B ? 4 : 5))));
	}
}
