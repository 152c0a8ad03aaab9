// Stand-in for the adsdk ad SDK: ad event callbacks.
package com.adsdk.sdk;

public interface AdListener {

    void adClosed(Ad ad, boolean completed);

    void adClicked();

    void adLoadSucceeded(Ad ad);

    void adShown(Ad ad, boolean succeeded);

    void noAdFound();
}
