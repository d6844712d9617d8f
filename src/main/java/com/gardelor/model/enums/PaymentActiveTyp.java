/*
 * Reads the active payment type: 1 PaymentActiveTypCC, 2 PaymentActiveTypElv, 3
 * PaymentActiveTypInvoice, and any other value, including 0, PaymentActiveTypNone.
 */
package com.gardelor.model.enums;

public enum PaymentActiveTyp {
	PaymentActiveTypNone,
	PaymentActiveTypCC,
	PaymentActiveTypElv,
	PaymentActiveTypInvoice;
	
	
	public static PaymentActiveTyp getPaymentActiveTypByInt(int typ){
		return typ == 1 ? PaymentActiveTypCC : ( typ == 2 ? PaymentActiveTypElv : (typ == 3 ? PaymentActiveTypInvoice : PaymentActiveTypNone) );
	}
}
