package com.gardelor.debug;

/**
 * Enumeration for debug enviroment selection
 *
 */
public enum DebugEnv {
	/**
	 * Selects the server returned by Debug.getServerURL.
	 */
	ENV_LIVE,
	ENV_DEV,
	ENV_ALPHA,
	ENV_STAGE,
	/**
	 * Has no URL branch, so getServerURL returns an empty string for it.
	 */
	ENV_FAKE,
}
