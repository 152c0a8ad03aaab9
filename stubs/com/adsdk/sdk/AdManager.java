// Stand-in for the adsdk ad SDK: an interstitial that loads at once and shows a placeholder dialog.
package com.adsdk.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdManager implements Ad {

    private final Context context;
    private final String requestUrl;
    private final String publisherId;
    private final boolean option1;
    private final boolean option2;
    private AdListener listener;
    private int mraid;
    private String gender;
    private int age;
    private String userId;
    private int clickType;
    private int interstitialCloseButton;
    private volatile boolean loaded;
    private volatile boolean released;

    public AdManager(Context context, String requestUrl, String publisherId, boolean option1, boolean option2) {
        this.context = context;
        this.requestUrl = requestUrl;
        this.publisherId = publisherId;
        this.option1 = option1;
        this.option2 = option2;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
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

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public void setInterstitialCloseButton(int interstitialCloseButton) {
        this.interstitialCloseButton = interstitialCloseButton;
    }

    /**
     * requestAd never reads the stored request URL, publisher id or targeting and never ends in
     * noAdFound, while the real SDK asks its server for an ad and may find none.
     */
    public void requestAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.adLoadSucceeded(AdManager.this);
                }
            }
        });
    }

    public void release() {
        released = true;
        loaded = false;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        if (!loaded) {
            return;
        }
        loaded = false;
        View placeholder = new View(context);
        placeholder.setBackgroundColor(0xFFF57C00);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.adClosed(AdManager.this, true);
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.adShown(this, true);
        }
    }
}
