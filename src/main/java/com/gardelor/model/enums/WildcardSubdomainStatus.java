package com.gardelor.model.enums;

/**
 * getInt(OFF) is 2, while every value other than 1 reads back as OFF.
 */
public enum WildcardSubdomainStatus {
	ON,
	OFF;

	/**
	 * Only 1 means on; getInt returns 2 for off.
	 */
	public static WildcardSubdomainStatus getWildcardSubdomainStatusByInt(int status) {
		return status == 1 ? ON : OFF;
	}

	public int getInt() {
		return this == ON ? 1 : 2;
	}
}
