// Stand-in for the adsdk ad SDK: a placeholder banner view that loads at once, no network.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;

public class AdView extends View implements Ad {

    private final String requestUrl;
    private final String publisherId;
    private final boolean option1;
    private final boolean option2;
    private final boolean option3;
    private AdListener adListener;
    private int mraid;
    private String gender;
    private int age;
    private String userId;
    private volatile boolean released;

    public AdView(Context context, String requestUrl, String publisherId, boolean option1, boolean option2, boolean option3) {
        super(context);
        this.requestUrl = requestUrl;
        this.publisherId = publisherId;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        setBackgroundColor(0xFFF57C00);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setMraid(int mraid) {
        this.mraid = mraid;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * loadNextAd sends no request with the URL, publisher id or targeting, and it reports only
     * adLoadSucceeded, never noAdFound, unless release came first.
     */
    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!released && adListener != null) {
                    adListener.adLoadSucceeded(AdView.this);
                }
            }
        });
    }

    public void release() {
        released = true;
    }
}
