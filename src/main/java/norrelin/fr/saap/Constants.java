/*
 * Values for the demo app: the app id and the native, interstitial and banner placement ids built
 * from it, plus the sizes, scales, carousel count and animation time used by its ad views.
 */
package norrelin.fr.saap;

public class Constants {

    public static final String SOLTEBEX_APP_ID = "APP_ID_PLACEHOLDER";
    public static final String NATIVE_PLACEMENT_ID = "/APP_ID_PLACEHOLDER/nativead";

    public static final String DEFAULT_INTERSTITIAL_PLACEMENT_ID = "/APP_ID_PLACEHOLDER/interstitial";
    public static final String BANNER_PLACEMENT_ID = "/APP_ID_PLACEHOLDER/banner";


    public static final int SIZE_NATIVE_HEIGHT = 200;

    public static final float SCALE_TYPE_SMALL = 0.7f;
    public static final float SCALE_TYPE_BIG = 1f;

    /**
     * This equals SCALE_TYPE_BIG minus SCALE_TYPE_SMALL: 1 - 0.7 = 0.3.
     */
    public static final float DIFFERENCE_IN_SCALE = .3f;

    public static final int ANIMATION_TIME = 500;

    public static final int CAROUSEL_ADS_NUMBER = 5;

    /**
     * The overlay interstitial reuses the default interstitial placement.
     */
    public static final String OVERLAY_INTERSTITIAL_PLACEMENT_ID = DEFAULT_INTERSTITIAL_PLACEMENT_ID;

    public static final int SMALL_SIZE_BANNER_HEIGHT = 50;
    public static final int MEDIUM_SIZE_BANNER_HEIGHT = 90;
    public static final int BIG_SIZE_BANNER_HEIGHT = 250;
    public static final String DP = "dp";
}
