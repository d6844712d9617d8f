package com.gardelor.model.exception;

/**
 * Raised by CommunicationTask when the server answers that the account's e-mail address is not
 * verified yet; every screen shows verify_email for it.
 */
public class VerifyEMailException extends Exception {

	/**
	 * Returned from doInBackground, not thrown, and handed to dataError.
	 */
	public VerifyEMailException(String message) {
		super(message);
	}
}
