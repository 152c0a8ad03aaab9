// Stand-in for the Facebook Audience Network SDK: a native ad that loads at once, no network.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {

    private final Context context;
    private final String placementId;
    private AdListener adListener;
    private volatile boolean destroyed;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    /**
     * Empty in this stub; the Audience Network SDK detaches the views that were registered for
     * interaction.
     */
    public void unregisterView() {
    }

    public void destroy() {
        destroyed = true;
    }
}
