// Stand-in for the Google Mobile Ads SDK: gender targeting constants.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
}
