/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package com.galdenor.log;

import android.util.Log;

public class DebugLog {

	private static String logTag = "<<< PoC >>>";

	// Display Log message
	//--------------------
	public static void print(String message) {
		Log.d(logTag, message);
	}
}
