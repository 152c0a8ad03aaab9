/*
 * Static wrappers that pass a tag and a message unchanged to android.util.Log at debug, error and
 * info level.
 */
package com.norvinex.appbooster.jar;

import android.util.Log;

public class af_Log {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
