/*
 * Lists three kinds of card order; it has no integer mapping.
 */
package com.gardelor.model.enums;

public enum CardOrderTyp {
	CardOrderTypeRegistration,
	CardOrderTypeNTLDNoBinding,
	CardOrderTypeNTLDBinding
}
