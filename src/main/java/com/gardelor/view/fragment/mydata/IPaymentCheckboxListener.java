package com.gardelor.view.fragment.mydata;

/**
 * Notified when the user picks one payment type checkbox.
 */
public interface IPaymentCheckboxListener {
	/**
	 * Event: one payment type checkbox has been selected
	 */
	void anotherPaymentSelected();
}
