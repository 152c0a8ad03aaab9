/*
 * Debug and error logging for SolteBexFactory and its listener, sent to android.util.Log;
 * MNGConstants.DEBUG_MODE is checked on every call.
 */
package com.soltebex.util;

import android.util.Log;

import com.soltebex.global.MNGConstants;

/**
 * Logs only while MNGConstants.DEBUG_MODE is on.
 */
public class MNGDebugLog {

	public static void d(String tag, String message) {
		if (MNGConstants.DEBUG_MODE) {
			Log.d(tag, message);
		}
	}

	public static void e(String tag, String message) {
		if (MNGConstants.DEBUG_MODE) {
			Log.e(tag, message);
		}
	}
}
