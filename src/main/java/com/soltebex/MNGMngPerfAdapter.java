/*
 * Wraps an ad SDK's banner view and interstitial manager behind the SolteBexAdapter contract, and
 * reports one outcome per request to the banner or interstitial listener. createBanner or
 * createInterstitial checks the ids, applies targeting, starts the SDK request and then arms a
 * Timer. adLoadSucceeded, noAdFound and onTimeOut then race on _lock: the first to see _waiting
 * still true cancels the timer and notifies the listener, and the others return without effect.
 * Each of those three callbacks does its work on a new thread. releaseMemory takes the same lock
 * to release the SDK objects and the timer.
 */
package com.soltebex;

import android.content.Context;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.soltebex.listener.MNGTimeOutListener;
import com.soltebex.task.MNGTimeOutTask;
import com.soltebex.util.SolteBexType;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.TimeoutException;

public class MNGMngPerfAdapter extends SolteBexAdapter implements MNGTimeOutListener, AdListener {

    /**
     * Set by createBanner and handed to the banner listener on success; null until then and again
     * after releaseMemory.
     */
    private AdView _banner;
    /**
     * Set by createInterstitial; displayInterstitial and isInterstitialReady treat null as nothing
     * loaded.
     */
    private AdManager _interstitial;
    /**
     * Non-null only between scheduletimer and cancelTimeOut; cancelTimeOut nulls it, so a repeated
     * cancel does nothing.
     */
    private Timer _timer;
    private final String TAG = MNGMngPerfAdapter.class.getSimpleName();
    /**
     * Set to false by whichever of success, no-ad or timeout runs first, always while holding
     * _lock. Nothing here sets it back to true, so later results are ignored.
     */
    private boolean _waiting = true;
    /**
     * Read from the "s" parameter; isValidId rejects null or empty, so a missing key makes both
     * create methods return false.
     */
    private String _MNGperfAdId;


    public MNGMngPerfAdapter(HashMap<String, String> parameters, Context context) {
        super(parameters, context);

        _MNGperfAdId = _parameters.get("s");
    }

    @Override
    public boolean createBanner(MNGFrame frame, MNGPreference preferences) {

        // true only means the request was started, and the load result arrives later through the
        // callbacks; false means nothing was created or requested.
        boolean ret = true;

        if(!isValidId()){
            ret = false;
        }
        else {
            _banner = new AdView(_context,"http://perf.example", _MNGperfAdId, true, true,true);
            _banner.setAdListener(this);
            _banner.setMraid(1);
            // Targeting is optional: with null preferences the banner is requested without gender
            // or age. Only the two gender values map to "M" or "F", and any other value leaves
            // gender unset.
            if (preferences != null) {
                switch (preferences.getGender()) {
                    case MNGGenderMale:
                        _banner.setGender("M");
                        break;
                    case MNGGenderFemale:
                        _banner.setGender("F");
                        break;
                    default:
                        break;
                }
                // -1 is the no-age value, so an age is passed only when it differs from -1.
                if (preferences.getAge() != -1)
                    _banner.setAge(preferences.getAge());
            }


            _banner.setUserId(SolteBexFactory._advertisingId);
            // The request goes out before the timer is armed, and checkOutTimeOutPriority runs
            // before scheduletimer reads _timeOut.
            _banner.loadNextAd();
            checkOutTimeOutPriority();
            scheduletimer(_timeOut);
        }
        return ret;

    }


    @Override
    public boolean createInterstitial(MNGPreference preferences, boolean autoLoadInterstitial){

        boolean ret = true;
        
        if(!isValidId()){
            ret = false;
        }
        else {
            // Same setup as the banner path, plus click type and close-button settings; requestAd
            // starts the load and the same timeout race follows.
            _interstitial = new AdManager(_context, "http://perf.example", _MNGperfAdId, true, true);
            _interstitial.setListener(this);
            _interstitial.setMraid(1);
            if(preferences != null) {
                switch (preferences.getGender()) {
                    case MNGGenderMale:
                        _interstitial.setGender("M");
                        break;
                    case MNGGenderFemale:
                        _interstitial.setGender("F");
                        break;
                    default:
                        break;
                }
                if (preferences.getAge() != -1)
                    _interstitial.setAge(preferences.getAge());
            }
            _interstitial.setUserId(SolteBexFactory._advertisingId);
            _interstitial.setClickType(0);
            _interstitial.setInterstitialCloseButton(1);
            _interstitial.requestAd();
            checkOutTimeOutPriority();
            scheduletimer(_timeOut);
        }
        return ret;
    }

    // Callback implementations

    @Override
    public void adClosed(Ad arg0, boolean arg1) {
        // Close events are forwarded only for interstitials; a banner close reaches no listener.
        if(_adsType == SolteBexType.SolteBexTypeInterstitial && _interstitialListener != null)
            _interstitialListener.interstitialDisappear();
    }

    /**
     * Clicks and show results are not reported to any listener.
     */
    @Override
    public void adClicked() {
    }

    @Override
    public void adLoadSucceeded(Ad ad) {
        // The listener call runs on a fresh thread rather than the SDK's calling thread. It locks
        // _lock so it cannot race noAdFound or onTimeOut.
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
                                    // A banner that already has a parent is not passed to
                                    // bannerDidLoad, so one already placed in a layout is not
                                    // handed out twice.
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
    public void adShown(Ad ad, boolean succeeded) {}


    @Override
    public void noAdFound() {
        // Mirrors adLoadSucceeded: the same lock and flag decide the winner, and a no-fill becomes
        // a failure carrying an Exception whose message is "noAdFound".
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (_lock) {
                    if(_waiting){
                        _waiting = false;

                        cancelTimeOut();
                        switch (_adsType){
                            case SolteBexTypeBanner:
                                // Logged only when a listener is set; with no listener the result
                                // is dropped once the timer is cancelled.
                                if(_bannerListener != null){
                                    MNGDebugLog.e(TAG, "noAdFound");
                                    _bannerListener.bannerDidFail(new Exception("noAdFound"));
                                }
                                break;
                            case SolteBexTypeInterstitial:
                                if(_interstitialListener != null){
                                    MNGDebugLog.e(TAG, "noAdFound");
                                    _interstitialListener.interstitialDidFail(new Exception("noAdFound"));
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
        // Under _lock, so a pending success, no-ad or timeout worker runs wholly before or
        // after the release, never with the views released and the listeners still set.
        synchronized (_lock) {
            // Each SDK object is released and then nulled, so a second releaseMemory call skips
            // it.
            if(_banner != null) {
                _banner.release();
                _banner = null;
            }
            if(_interstitial != null) {
                _interstitial.release();
                _interstitial = null;
            }
            cancelTimeOut();
            super.releaseMemory();
        }
    }


    @Override
    public void onTimeOut() {
        // The failure path runs on its own thread under _lock, competing with the SDK callbacks;
        // if one of them won first, _waiting is already false and the timeout does nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (_lock) {
                    if(_waiting){
                        _waiting = false;
                        // The timer has fired; cancelling it ends its thread. The failure reaches
                        // the listener as a TimeoutException.
                        cancelTimeOut();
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
            // Timer.cancel discards the pending MNGTimeOutTask, and a cancelled Timer cannot
            // schedule again, which is why scheduletimer builds a new one.
            _timer.cancel();
            _timer = null;
        }
    }

    private void scheduletimer(int timeOut){
        // A fresh Timer per request, with this adapter as the task's MNGTimeOutListener. The delay
        // is in milliseconds, so a _timeOut of 3000 fires after three seconds.
        _timer = new Timer();
        _timer.schedule(new MNGTimeOutTask(this), timeOut);
    }


    @Override
    public boolean displayInterstitial() {
        boolean canBeDisplayed = false;
        // Shows only an interstitial the SDK reports as loaded; otherwise it returns false without
        // requesting another.
        if(_interstitial != null && _interstitial.isAdLoaded()){
            canBeDisplayed = true;
            _interstitial.showAd();
        }
        return canBeDisplayed;
    }

    @Override
    public boolean isInterstitialReady() {
        // False before createInterstitial and after releaseMemory, when _interstitial is null.
        return _interstitial != null ? _interstitial.isAdLoaded() : false;
    }

    private boolean isValidId(){
        boolean ret = true;

        // Both the "s" id and the factory's advertising id must be non-empty; the advertising id
        // is also sent as the user id in both requests.
        if(_MNGperfAdId == null || _MNGperfAdId.equals("") || SolteBexFactory._advertisingId == null || SolteBexFactory._advertisingId.equals("")) {
            MNGDebugLog.e(TAG, "verify your ids");
            ret = false;
        }
        return ret;
    }
}
