/*
 * Shared constants for the SDK: service endpoints, the default text encoding, the SDK version
 * strings, URL placeholder tags and image locations. They are declared in an interface so other
 * classes can import them statically. APPBOOSTER_VERSION also feeds af_utils, which turns it into
 * the integer that picks the device payload layout.
 */
package com.norvinex.appbooster.jar;

public interface af_Config {

	public static final String AF_API_URL = "http://api.advendor.example/";
	public static final String DEFAULT_ENCODING="UTF-8";
	public static final int LAST_KNOWN_TYPE = 11; // the latest known screen/popup type
	
	/**
	 * af_utils.getAppBoosterJARVersionAsInt strips the dots to give 218, which is at least 104, so
	 * af_DeviceConfiguration builds the current-style payload.
	 */
	public static final String APPBOOSTER_VERSION = "2.1.8";
	public static final String APPBOOSTER_BUILD = "5424425";
		
		
	//Custom URL Tags
	public static final String URL_CUSTOM_TAG_TOKEN = "[SDKTOKEN]";
	/**
	 * The bracketed tags are literal text and appear as placeholders inside URL templates such as
	 * the feedback URL below.
	 */
	public static final String URL_CUSTOM_TAG_DID = "[DID]";
	public static final String URL_CUSTOM_TAG_TYPE = "[TYPE]";
	public static final String URL_CUSTOM_TAG_NID = "[NID]";

	/* 
	 * URLs for WebServices
	 */
	public static final String APPBOOSTER_PUSHREGISTRATION_URL="https://sdk.advendor.example/ws/sdk/generic/v2/process/index.php";
	/**
	 * Push registration and the generic service point to the same endpoint; only the constant
	 * names differ.
	 */
	public static final String APPBOOSTER_GENERIC_URL="https://sdk.advendor.example/ws/sdk/generic/v2/process/index.php";
	public static final String APPBOOSTER_ADEVENTS_URL ="http://eve.advendor.example/ws/sdk/generic/v2/processevents.php";
	public static final String APPBOOSTER_MOEVENTS_URL ="http://eve.advendor.example/ws/adunit/ops.php";
	
	public static final String APPBOOSTER_GENERIC_OLD_URL="https://sdk.advendor.example/ws/sdk/generic/v1/";	
	public static final String APPBOOSTER_FEEDBACK_URL="https://sdk.advendor.example/ws/sdk/generic/v1/feedback/feedbackForm.php?t="
		+URL_CUSTOM_TAG_TOKEN+"&did="+URL_CUSTOM_TAG_DID;
	/**
	 * Built by appending a page name to the older generic base declared above.
	 */
	public static final String APPBOOSTER_NOTIFICATIONS_URL=APPBOOSTER_GENERIC_OLD_URL+"notifications.php";
	
	// Images URL
	public static final String IMG_URL_PREFIX="http://static-advendor.example/sdk/android/";
	/**
	 * Each image constant is IMG_URL_PREFIX plus a file name, so changing the prefix moves all of
	 * them.
	 */
	public static final String IMG_LOGO=IMG_URL_PREFIX+"vendor_logo.png";
	public static final String IMG_CLOSE=IMG_URL_PREFIX+"close.png";
	public static final String IMG_BACK=IMG_URL_PREFIX+"back.png";
	public static final String IMG_READ=IMG_URL_PREFIX+"read.png";
	public static final String IMG_READ_INACTIVE=IMG_URL_PREFIX+"readInactive.png";
	public static final String IMG_FEEDBACK=IMG_URL_PREFIX+"feedback.png";
	public static final String IMG_MORE_ARROW=IMG_URL_PREFIX+"moreArrow.png";
	public static final String IMG_OVERL_CLOSE=IMG_URL_PREFIX+"overlay_close.png";
	public static final String IMG_OVERL_BLACK=IMG_URL_PREFIX+"overlay_icon_black.png";
}
