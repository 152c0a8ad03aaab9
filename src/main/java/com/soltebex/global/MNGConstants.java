/*
 * Shared settings for the SDK: the service addresses, the SDK version string, header and
 * date-format keys, sentinel values for unset capping and refresh rate, and the default banner
 * size and rotation timing.
 */
package com.soltebex.global;

public class MNGConstants {

	public static boolean DEBUG_MODE = false;
	
	public static final String MNG_SDK_VERSION = "v1.2.3";

	public static final String BASE_URL = "http://mobile.sdkhost.example";

	public static final String PACK_NAME = "http://schemas.android.com/apk/lib/com.soltebex";

	public static class WebService {
		public static String EXPIRES_KEY = "Expires";
		public static String ADVERTISING_ID = "android-id";

		/**
		 * Inside WebService this field hides the outer BASE_URL, so initUrl builds on the
		 * dispatcher address, not the mobile one.
		 */
		public static String BASE_URL = "http://dispatcher.sdkhost.example/";

		/**
		 * The base already ends in a slash, so the result is base, then the version, then "/",
		 * then the bundle id.
		 */
		public static String initUrl(String bundleId) {
			return BASE_URL + MNGConstants.MNG_SDK_VERSION + "/" + bundleId;
		}

	}

	public static String DATE_FORMAT_KEY = "EEE, dd MMM yyyy HH:mm:ss z";
	public static int PRIORITY_START = 0;
	public static int COLLECTION_START = 0;
	/**
	 * The value -1 marks capping or refresh rate as unset, which keeps it apart from counts that
	 * start at 0 or 1.
	 */
	public static int CAPPING_NOT_SET = -1;
	public static int CAPPING_INIT = 1;
	public static int REFRESH_RATE_NOT_SET = -1;

	public static final int DEFAULT_TIME_OUT = 1000;

	public static final int DEFAULT_WIDTH = 320;
	public static final int DEFAULT_HEIGHT = 50;
	
	public static final int ROTATE_ANNIMATION_DURATION = 500;


}
