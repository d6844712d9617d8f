package com.gardelor.model.enums;

/**
 * Mapped from the server's int; there is no mapping back to an int.
 */
public enum TLDServiceStatus {
	POSSIBLE,
	NOT_POSSIBLE;

	/**
	 * Only 1 means possible; any other value gives NOT_POSSIBLE.
	 */
	public static TLDServiceStatus getTLDServiceStatusFromInt(int status) {
		return status == 1 ? POSSIBLE : NOT_POSSIBLE;
	}
}
