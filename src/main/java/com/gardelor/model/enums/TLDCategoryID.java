package com.gardelor.model.enums;

/**
 * Server category ids (catid). Stored by name, so the constant names must not change.
 */
public enum TLDCategoryID {
	TOP(1),
	EU(2),
	WELT(3),
	NTLD(4),
	GTLD(5),
	NEUETLDS(6),
	TOP20(7),
	SOCIAL(8),
	TRADEMARKS(9);

	/**
	 * The server's catid, 1 to 9. getTLDIDFromInt maps it back.
	 */
	private final int value;

	TLDCategoryID(int value) {
		this.value = value;
	}

	/**
	 * Never returns null: an unknown id throws, so no stored category is overwritten by a wrong
	 * one.
	 */
	public static TLDCategoryID getTLDIDFromInt(int id) {
		for (TLDCategoryID cat : values()) {
			if (cat.value == id) {
				return cat;
			}
		}
		throw new IllegalArgumentException("unknown TLD category " + id);
	}
}
