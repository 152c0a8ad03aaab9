/*
 * Stores two strings, a dispatcher value and an expiry date, in one private preferences file, and
 * reads each back as null until it has been set.
 */
package com.soltebex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MNGSharedPreferences {
	private final String MNG_Dispatcher_FLAG = "mng_dispatcher";
	private final String MNG_Expires_Date_FLAG = "mng_expire_date";
	private static final String PREF_FILE_NAME_FLAG = "mng_pref_file";
	private SharedPreferences sharedPreferences;

	/**
	 * Every instance opens the same named file, so a value written through one instance is seen by
	 * the others in the app.
	 */
	public MNGSharedPreferences(Context context) {
		sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME_FLAG,
				Context.MODE_PRIVATE);
	}

	public String getDispatcher() {
		return sharedPreferences.getString(MNG_Dispatcher_FLAG, null);
	}

	public void setDispatcher(String dispatcher) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(MNG_Dispatcher_FLAG, dispatcher);
		// commit writes to disk before it returns, so this call blocks the calling thread.
		editor.commit();
	}

	public String getExpiresDate() {
		return sharedPreferences.getString(MNG_Expires_Date_FLAG, null);
	}

	public void setExpiresDate(String expiresdate) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(MNG_Expires_Date_FLAG, expiresdate);
		editor.commit();
	}
}
