/*
 * Maps the server's search codes 501 to 506 to an availability status; SearchResult.sync reads it
 * from the "code" key.
 */
package com.gardelor.model.enums;

public enum SearchStatus {
	FREE,
	REGISTERED,
	SYNTAX_ERROR,
	PREORDERED,
	RESERVED,
	NOT_ALLOWED;
	
	public static SearchStatus getSearchStatusByInt(int status){
		SearchStatus searchStatus;
		switch (status) {
		case 501:
			searchStatus = FREE;
			break;
		case 502:
			searchStatus = REGISTERED;
			break;
		case 503:
			searchStatus = SYNTAX_ERROR;
			break;
		case 504:
			searchStatus = PREORDERED;
			break;
		case 505:
			searchStatus = RESERVED;
			break;
		case 506:
			searchStatus = NOT_ALLOWED;
			break;
		// Unknown codes, such as 500 or 507, also give NOT_ALLOWED.
		default:
			searchStatus = NOT_ALLOWED;
			break;
		}
		return searchStatus;
	}
}
