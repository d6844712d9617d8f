package com.gardelor.view.fragment.portfolio;

import com.gardelor.model.data.UserDomainSubdomain;

/**
 * Lets the subdomain views switch the screen of the subdomain page: the redirect editor, the
 * redirect info of one subdomain, or that info after a subdomain was added.
 */
public interface ISubdomainViewCallback {

	/**
	 * Opens the redirect editor for subdomain.
	 */
	public void configItem(UserDomainSubdomain subdomain);

	public void setItem(UserDomainSubdomain subdomain);

	/**
	 * Closes the add view and shows the info of the newly added subdomain.
	 */
	public void dismissAddView(UserDomainSubdomain subdomain);
}
