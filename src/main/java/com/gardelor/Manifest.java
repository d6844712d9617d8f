package com.gardelor;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	/**
	 * Permissions declared by the app manifest, exposed as string constants for runtime checks.
	 */
	public static final class permission {
		public static final String C2D_MESSAGE = "com.gardelor.gcm.permission.C2D_MESSAGE";
	}
}
