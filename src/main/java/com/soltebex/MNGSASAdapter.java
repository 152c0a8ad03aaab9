/*
 * Wraps a second ad library's banner and interstitial views behind the SolteBexAdapter contract.
 * The constructor reads site, format and page ids. The create methods check them, then call the
 * library's loadAd with this adapter as response handler and _timeOut as its timeout.
 * adLoadingCompleted, adLoadingFailed and onTimeOut each move to a new thread and race on _lock,
 * and only the first to find _waiting true reports to the banner or interstitial listener. A
 * state-change listener on the interstitial turns a shown-then-dismissed sequence into one
 * interstitialDisappear call.
 */
package com.soltebex;

import android.content.Context;

import com.soltebex.global.MNGConstants;
import com.soltebex.listener.MNGTimeOutListener;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.TimeoutException;

public class MNGSASAdapter extends SolteBexAdapter implements SASAdView.AdResponseHandler, MNGTimeOutListener {

    private SASBannerView _banner;
    private SASInterstitialView _interstitial;
    /**
     * -1 means missing or unparsable, and isValidId rejects it.
     */
    private int _formatId = -1;
    /**
     * Nothing here assigns it, so the banner always gets the not-set constant as its refresh
     * interval.
     */
    private int _refreshRate = MNGConstants.REFRESH_RATE_NOT_SET;
    private int _siteId = -1;
    private Timer _timer;
    private final String TAG = MNGSASAdapter.class.getSimpleName();
    /**
     * Set by a shown event and cleared by the dismiss after it, so interstitialDisappear fires
     * once per display and not for a dismiss with no show before it.
     */
    private boolean _interstitialExpanded = false;
    /**
     * Guarded by _lock. The first of completion, failure or timeout clears it, and any later
     * callback does nothing.
     */
    private boolean _waiting = true;
    private String _pageId;

    public MNGSASAdapter(HashMap<String, String> parameters, Context context) {
        super(parameters, context);

        // Integer.parseInt throws NumberFormatException for a null or non-numeric value, which
        // leaves the field at -1. siteId is parsed first: siteId "12" with formatId "abc" gives
        // _siteId 12 and _formatId -1, while a bad siteId leaves formatId unparsed as well.
        try{
            _siteId = Integer.parseInt(_parameters.get("siteId"));
            _formatId = Integer.parseInt(_parameters.get("formatId"));
        }
        catch(NumberFormatException e){
            MNGDebugLog.e(TAG, e.toString());
        }
        // Stored as given; isValidId rejects null or empty.
        _pageId = _parameters.get("pageId");

    }

    @Override
    public boolean createBanner(MNGFrame frame, MNGPreference preferences) {

        boolean ret = true;
        
        if(!isValidId()){
            ret = false;
        }
        else {
            _banner = new SASBannerView(_context);
            if ((preferences != null) && (preferences.getLocation() != null))
                _banner.setLocation(preferences.getLocation());

            _banner.setRefreshInterval(_refreshRate);

            checkOutTimeOutPriority();

            // The timeout goes to the library's loadAd rather than to a Timer, and this adapter
            // receives the result.
            _banner.loadAd(_siteId, _pageId, _formatId, true, null, this, _timeOut);
        }

        return ret;

    }

    @Override
    public boolean createInterstitial(MNGPreference preferences, boolean createAndLoad) {

        boolean ret = true;

        // With createAndLoad false, nothing is created and false is returned, so interstitials
        // here are loaded only at creation.
        if(!createAndLoad || !isValidId()){
            ret = false;
        }
        else {
            _interstitial = new SASInterstitialView(_context);
            if ((preferences != null) && (preferences.getLocation() != null))
                _interstitial.setLocation(preferences.getLocation());

            checkOutTimeOutPriority();

            _interstitial.loadAd(_siteId, _pageId, _formatId, true, null, this, _timeOut);

            // The state listener is attached after loadAd and only to this interstitial; banners
            // get none.
            _interstitial.addStateChangeListener(new SASAdView.OnStateChangeListener() {

                @Override
                public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
                    switch (stateChangeEvent.getType())
                    {
                        // interstitial shown
                        case 0:
                            _interstitialExpanded = true;
                            break;
                        // interstitial dismissed
                        case 2:
                            if(_interstitialListener != null && _interstitialExpanded){
                                _interstitialListener.interstitialDisappear();
                                _interstitialExpanded = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        return ret;
    }

    // interface methods

    @Override
    public void adLoadingCompleted(SASAdElement sasAdElement) {

        // Moves the listener call off the library's callback thread and locks _lock, so it cannot
        // interleave with adLoadingFailed or onTimeOut.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (_lock) {
                    if(_waiting){
                        _waiting = false;

                        cancelTimeOut();
                        switch (_adsType){
                            case SolteBexTypeBanner:
                                if(_bannerListener != null) {
                                    // A banner that already has a parent is not reported again.
                                    if (_banner.getParent() == null)
                                        _bannerListener.bannerDidLoad(_banner);
                                }
                                break;
                            case SolteBexTypeInterstitial:
                                if(_interstitialListener != null)
                                    _interstitialListener.interstitialDidLoad();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void adLoadingFailed(final Exception e) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (_lock) {
                    if(_waiting){
                        _waiting = false;

                        cancelTimeOut();
                        switch (_adsType){
                            case SolteBexTypeBanner:
                                if(_bannerListener != null){
                                    MNGDebugLog.e(TAG, e.toString());
                                    _bannerListener.bannerDidFail(e);
                                }
                                break;
                            case SolteBexTypeInterstitial:
                                if(_interstitialListener != null){
                                    MNGDebugLog.e(TAG, e.toString());
                                    _interstitialListener.interstitialDidFail(e);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void releaseMemory() {
        // Each view is destroyed and nulled, so a repeated call skips it; cancelTimeOut and the
        // superclass cleanup follow.
        if(_banner != null) {
            _banner.onDestroy();
            _banner = null;
        }
        if(_interstitial != null) {
            _interstitial.onDestroy();
            _interstitial = null;
        }
        cancelTimeOut();
        super.releaseMemory();
    }

    @Override
    public void onTimeOut() {
        // Same race as the load callbacks: if one of them won, _waiting is already false and no
        // failure is sent; otherwise a TimeoutException is reported.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (_lock) {
                    if(_waiting){
                        _waiting = false;
                        Exception e = new TimeoutException();
                        MNGDebugLog.e(TAG, e.toString());
                        switch (_adsType){
                            case SolteBexTypeBanner:
                                if(_bannerListener != null)
                                    _bannerListener.bannerDidFail(e);
                                break;
                            case SolteBexTypeInterstitial:
                                if(_interstitialListener != null)
                                    _interstitialListener.interstitialDidFail(e);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }).start();
    }

    private void cancelTimeOut(){
        if(_timer != null){
            _timer.cancel();
            _timer = null;
        }
    }

    private boolean isValidId(){
        boolean ret = true;
        
        // All three ids must be set: -1 marks a format or site id that was missing or unparsable,
        // and the page id must be non-empty.
        if(_formatId == -1 || _siteId == -1 || _pageId == null || _pageId.equals("")) {
            MNGDebugLog.e(TAG, "verify your ids");
            ret = false;
        }
        return ret;
    }
}
