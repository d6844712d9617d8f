/*
 * Maps the server's search codes to a card status: 501 free, 502 registered, 503 syntax error, 504
 * preordered, 505 reserved.
 */
package com.gardelor.model.enums;

public enum CardStatus {
	CardStatusFree,
	CardStatusRegistiered,
	CardStatusSyntaxError,
	CardStatusPerordered,
	CardStatusReserved,
	CardStatusNotAllowed;
	
	public static CardStatus getCardStatusForInt(int status){
		CardStatus cardStatus;
		switch (status) {
		case 501:
			cardStatus = CardStatus.CardStatusFree;
			break;
		case 502:
			cardStatus = CardStatus.CardStatusRegistiered;
			break;
		case 503:
			cardStatus = CardStatus.CardStatusSyntaxError;
			break;
		case 504:
			cardStatus = CardStatus.CardStatusPerordered;
			break;
		case 505:
			cardStatus = CardStatus.CardStatusReserved;
			break; 
		// Any other code, including 506, gives CardStatusSyntaxError, so CardStatusNotAllowed is
		// never returned here.
		default:
			cardStatus = CardStatus.CardStatusSyntaxError;
			break;
		}
		return cardStatus;
	}
}
