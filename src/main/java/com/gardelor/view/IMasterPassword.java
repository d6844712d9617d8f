package com.gardelor.view;

/**
 * Outcome of MasterPassword.checkMasterPassword; exactly one of the three is called.
 */
public interface IMasterPassword {

	/**
	 * Also called at once when the master password is disabled.
	 */
	public void allow();

	/**
	 * Also called when the app state cannot be read.
	 */
	public void deny();

	public void cancel();
}
