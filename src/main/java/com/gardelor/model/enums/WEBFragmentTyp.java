package com.gardelor.model.enums;

/**
 * Content shown by WEBFragment; the number travels in the k_contenttyp extra.
 */
public enum WEBFragmentTyp {
	TYPE_AGB,
	TYPE_DISCLAIMER;

	/**
	 * Never returns null: 1 gives the disclaimer, every other value the terms.
	 */
	public static WEBFragmentTyp fromInt(int typ) {
		return typ == 1 ? TYPE_DISCLAIMER : TYPE_AGB;
	}

	/**
	 * Inverse of fromInt: 0 is the terms, 1 the disclaimer, so fromInt(intValue()) gives the same
	 * constant.
	 */
	public int intValue() {
		return this == TYPE_DISCLAIMER ? 1 : 0;
	}
}
