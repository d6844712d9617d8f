/*
 * Converts a domain info section between enum and integer, numbering WORLD to NTLD as 0 to 3 in
 * both directions.
 */
package com.gardelor.model.enums;

public enum DomainInfoIdentifier {
	WORLD,
	EU,
	GTLD,
	NTLD;
	
	public int intValue(){
		int retValue = 0;
		switch (this) {
		case WORLD:
			retValue = 0;
			break;
		case EU:
			retValue = 1;
			break;
		case GTLD:
			retValue = 2;
			break;
		case NTLD:
			retValue = 3;
			break;
		// Never reached, since every constant has a case.
		default:
			break;
		}
		return retValue;
	}
	
	public static DomainInfoIdentifier getFromInt(int ident){
		DomainInfoIdentifier identifier = WORLD;
		switch (ident) {
		case 0:
			identifier = WORLD;
			break;
		case 1:
			identifier = EU;
			break;
		case 2:
			identifier = GTLD;
			break;
		case 3:
			identifier = NTLD;
			break;
		// Values outside 0 to 3 keep the WORLD default; for example, 7 gives WORLD.
		default:
			break;
		}
		return identifier;
	}
}
