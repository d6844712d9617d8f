package com.gardelor.view.fragment.portfolio;

import com.gardelor.model.data.UserDomainMail;

/**
 * Lets the mail views switch the screen of the mail page: back to the overview, or to the form
 * for one forwarding.
 */
public interface IMailViewCallback {

	/**
	 * Back to the mail overview.
	 */
	public void dismissView();

	/**
	 * Opens the forwarding form for mail.
	 */
	public void setItem(UserDomainMail mail);
}
