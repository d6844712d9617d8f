/*
 * Maps the server's integer domain status to a constant. Codes 1 to 10 each pick one constant, and
 * any other value gives DomainStatusTransfered.
 */
package com.gardelor.model.enums;

public enum DomainStatus {
	DomainStatusRegistiered,
	DomainStatusPerordered,
	DomainStatusReserved,
	DomainStatusNotAllowed,
	DomainStatusCanceledDirect,
	DomainStatusTransferOut,
	DomainsStatusCanceledEnd,
	DomainStatusOrderd,
	DomainStatusTransferCanceled,
	DomainStatusNotReleased,
	DomainStatusTransfered;
	
	public static DomainStatus getDomainStatusByInt(int status){
		DomainStatus domainStatus;
		switch (status) {
		// Codes do not follow declaration order: 2 is DomainStatusCanceledDirect, while the second
		// constant is DomainStatusPerordered, so ordinal() cannot replace this switch.
		case 1:
			domainStatus = DomainStatusRegistiered;
			break;
		case 2:
			domainStatus = DomainStatusCanceledDirect;
			break;
		case 3:
			domainStatus = DomainStatusTransferOut;
			break;
		case 4:
			domainStatus = DomainStatusOrderd;
			break;
		case 5:
			domainStatus = DomainsStatusCanceledEnd;
			break;
		case 6:
			domainStatus = DomainStatusReserved;
			break;
		case 7:
			domainStatus = DomainStatusPerordered;
			break;
		case 8:
			domainStatus = DomainStatusNotAllowed;
			break;
		case 9:
			domainStatus = DomainStatusTransferCanceled;
			break;
		case 10:
			domainStatus = DomainStatusNotReleased;
			break;
		default:
			domainStatus = DomainStatusTransfered;
			break;
		}
		return domainStatus;
	}
	
}
