package com.norvinex.appbooster.jar;

public class af_NotificationsManager {

	/**
	 * Whether the device id sent in the payload is an advertising id. Nothing here provides one:
	 * the id sent is the caller's own device id.
	 */
	public static boolean getIsAdvertiserID() {
		return false;
	}
}
