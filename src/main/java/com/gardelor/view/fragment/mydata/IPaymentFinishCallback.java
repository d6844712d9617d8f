package com.gardelor.view.fragment.mydata;

/**
 * Reports whether payment data was saved or an error occurred.
 */
public interface IPaymentFinishCallback {
	/**
	 * payment data was saved successfully
	 */
	void saveSuccessfull();
	/**
	 * an error occured
	 */
	void error();
}
