package com.norvinex.adUnitJAR.mediation;

import android.app.Activity;
import android.view.KeyEvent;

import java.util.Map;

/// Interstitial custom event protocol

public interface AFMedInterstitialCustomEvent 
{
    /// @name Initialization

    public void destroy();
    
    /// @name Initializing a Custom Event

    public void setListener(AFMedInterstitialCustomEventListener listener);

    /// @name Requesting an interstitial

    public void requestInterstitialWithCustomParameters(Activity activity, Map<String, String> parameters);

    /**
     * Return true when the adapter consumed the back press; false leaves it to the host.
     */
    public boolean onBackPressed();
    
    public void onKeyDown(int iKeyCode, KeyEvent keyEvent);
    
    public void onKeyUp(int iKeyCode, KeyEvent keyEvent);
    
    /// @name Displaying an Interstitial

    public void presentInterstitial();
    
    /**
     * Called when the host pauses; the mediator also suspends its own timeout at that point.
     */
    public void pause();
    
    public void resume();
}
