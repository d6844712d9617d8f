/*
 * Maps an integer order status to a constant: 1 to 5 follow declaration order, and any other
 * value, such as 0 or 6, gives NTLDInvalid.
 */
package com.gardelor.model.enums;

public enum NTLDStatus {
	NTLDPreordered,
	NTLDPending,
	NTLDDocuments,
	NTLDEscalated,
	NTLDValid,
	NTLDInvalid;
	
	public static NTLDStatus getNTLDStatusByInt(int status){
		NTLDStatus ntldStatus;
		switch (status) {
		case 1:
			ntldStatus = NTLDPreordered;
			break;
		case 2:
			ntldStatus = NTLDPending;
			break;
		case 3:
			ntldStatus = NTLDDocuments;
			break;
		case 4:
			ntldStatus = NTLDEscalated;
			break;
		case 5:
			ntldStatus = NTLDValid;
			break;
		default:
			ntldStatus = NTLDInvalid;
			break;
		}
		return ntldStatus;
	}
}
