// Stand-in for the Smart AdServer SDK: a placeholder banner view that loads at once, no network.
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerView extends SASAdView {

    private int refreshInterval;

    public SASBannerView(Context context) {
        super(context);
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }
}
