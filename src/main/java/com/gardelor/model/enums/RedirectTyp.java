/*
 * Converts a subdomain redirect type between enum and integer.
 */
package com.gardelor.model.enums;

public enum RedirectTyp {
	RedirectTypHeader,
	RedirectTypFrame,
	RedirectTypVorlage,
	RedirectTypNameserver,
	RedirectTypHiding,
	RedirectTypWebspace,
	RedirectTypDefault,
	RedirectRestore;
	
	public static RedirectTyp getRedirectTypByInt(int typ){
		RedirectTyp redirectTyp;
		switch (typ) {
		case 1:
			redirectTyp = RedirectTypHeader;
			break;
		case 2:
			redirectTyp = RedirectTypFrame;
			break;
		case 3:
			redirectTyp = RedirectTypVorlage;
			break;
		case 4:
			redirectTyp = RedirectTypNameserver;
			break;
		case 5:
			redirectTyp = RedirectTypHiding;
			break;			
		// Values other than 1 to 5, such as 0 or 6, give RedirectTypWebspace, so
		// RedirectTypDefault and RedirectRestore are never returned here.
		default:
			redirectTyp = RedirectTypWebspace;
			break;
		}
		return redirectTyp;
	} 
	
	/**
	 * Header writes 1, Frame 2, and Hiding 3; every other constant keeps the initial 5, including
	 * Vorlage, Nameserver and Webspace.
	 */
	public int intValue(){
		int result = 5;
		switch (this) {
		case RedirectTypHeader:
			result = 1;
			break;
		case RedirectTypFrame:
			result = 2;
			break;
		case RedirectTypHiding:
			result = 3;
			break;
		default:
			break;
		}
		return result;
	}
}
