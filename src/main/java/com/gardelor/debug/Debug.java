/*
 * Holds process-wide debug settings: the env field picks which server base URL getServerURL
 * returns and whether log forwards messages to Android's info log, so changing env at runtime
 * changes both for all later calls.
 */
package com.gardelor.debug;

import android.util.Log;

public class Debug {
	
	public static boolean isDebug = false;
	
	public static DebugEnv env = DebugEnv.ENV_LIVE;
	
	public static String line = "-----------------------------";
	
	private static String apiVersion = "3";
	
	public static String getServerURL() {
		
		//////////////////////////////////////////////////////////////
		//LIVE ENV
		//////////////////////////////////////////////////////////////
		if(env == DebugEnv.ENV_LIVE) {
			
			return "https://app.registrar.example";
			
		} else if(env == DebugEnv.ENV_DEV) {
			
			//////////////////////////////////////////////////////////////
			//DEV ENV
			//////////////////////////////////////////////////////////////
			return "http://app-dev.registrar.example";
			
		} else if(env == DebugEnv.ENV_ALPHA) {
			
			return "https://alfa.app.registrar.example"; //Alpha Env
			
		} else if(env == DebugEnv.ENV_STAGE) {
			
			return "https://test.app.registrar.example"; //Stage Env
			
		}
		
		// Reached only for env values not matched above, such as ENV_FAKE, giving an empty base
		// URL.
		return "";
		
		
	}
	
	public static void log(String TAG, String message) {
		// Messages are dropped in the live environment; any other env writes them at info level.
		if(env != DebugEnv.ENV_LIVE) {
			Log.i(TAG, message);
		}
	}
	
	public static void logDB(String message, long time) {
	}
	
	public static String getApiVersion() {
		return apiVersion;
	}
}
