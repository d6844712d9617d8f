package com.gardelor.view.fragment.portfolio;

/**
 * Told by a list row that its check state changed, so the list can switch its edit button.
 */
public interface ICheckListener {

	/**
	 * Called after a row's check state changes, so the listener can switch its edit button.
	 */
	public void toogle();
}
