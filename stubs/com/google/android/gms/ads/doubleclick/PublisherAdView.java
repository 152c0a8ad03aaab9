// Stand-in for the Google Mobile Ads SDK: a placeholder ad view that loads at once, no network.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

    private AdSize[] adSizes;
    private String adUnitId;
    private AdListener adListener;
    private PublisherAdRequest request;
    private volatile boolean destroyed;

    public PublisherAdView(Context context) {
        super(context);
        setBackgroundColor(0xFF4285F4);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads even with no size or ad unit id set, where the Google Mobile Ads SDK throws
     * IllegalStateException; onAdFailedToLoad never fires.
     */
    public void loadAd(PublisherAdRequest request) {
        this.request = request;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
