/*
 * Robolectric tests of AFMedInterstitial mediation, run against the TestHost server.
 * RecordingEvent loads at once and appends each call it receives (request type, present, keys,
 * pause, resume) to a static list. The listener records network names, lifecycle steps and error
 * codes into heard in arrival order. The tests cover automatic presentation, forwarding of keys
 * and lifecycle calls, explicit network lists, a load repeated before the UI thread runs, and each
 * load error the mediation reports.
 */
package com.norvinex.adUnitJAR.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.soltebex.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AFMedInterstitialTest {

    /** A network whose interstitial loads at once and that records what the mediation hands it. */
    public static class RecordingEvent implements AFMedInterstitialCustomEvent {
        /**
         * Static because the mediation creates the event by class name; tests that assert on it
         * clear it first.
         */
        static final List<String> calls = new ArrayList<String>();
        private AFMedInterstitialCustomEventListener listener;

        public void destroy() {
        }

        public void setListener(AFMedInterstitialCustomEventListener listener) {
            this.listener = listener;
        }

        public void requestInterstitialWithCustomParameters(Activity activity, Map<String, String> parameters) {
            calls.add("request " + parameters.get("type"));
            listener.didLoadAd(this);
        }

        public boolean onBackPressed() {
            calls.add("back");
            // Returning true is what makes interstitial.onBackPressed return true in
            // forwardsKeysPausesAndResumesToItsNetwork.
            return true;
        }

        public void onKeyDown(int iKeyCode, KeyEvent keyEvent) {
            calls.add("down " + iKeyCode);
        }

        public void onKeyUp(int iKeyCode, KeyEvent keyEvent) {
            calls.add("up " + iKeyCode);
        }

        public void presentInterstitial() {
            calls.add("present");
        }

        public void pause() {
            calls.add("pause");
        }

        public void resume() {
            calls.add("resume");
        }
    }

    private Activity activity;
    private final List<Object> heard = new ArrayList<Object>();
    private final AFMedInterstitialListener listener = new AFMedInterstitialListener() {
        public void interstitialDidLoadAd(AFMedInterstitial interstitial) {
            heard.add("loaded");
        }

        public void interstitialDidFailToLoadAd(AFMedInterstitial interstitial, AFAdSDKError errorCode) {
            heard.add(errorCode);
        }

        public void interstitialDidChangeNetwork(AFMedInterstitial interstitial, String networkName) {
            heard.add(networkName);
        }

        public void interstitialWillAppear(AFMedInterstitial interstitial) {
            heard.add("will appear");
        }

        public void interstitialDidAppear(AFMedInterstitial interstitial) {
            heard.add("did appear");
        }

        public void interstitialWillDisappear(AFMedInterstitial interstitial) {
            heard.add("will disappear");
        }

        public void interstitialDidDisappear(AFMedInterstitial interstitial) {
            heard.add("did disappear");
        }

        public void interstitialDidExpire(AFMedInterstitial interstitial) {
            heard.add("expired");
        }
    };

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AFSDKFactory.getAFAdSDK().setAPIKey("key").setAPISecret("secret").prepare(activity);
    }

    /**
     * Creates an interstitial for the placement, attaches the recording listener and starts the
     * load.
     */
    private AFMedInterstitial load(String placementId) {
        AFMedInterstitial interstitial = new AFMedInterstitial(activity, placementId);
        interstitial.setListener(listener);
        interstitial.loadAd();
        return interstitial;
    }

    @Test
    public void norvinexInterstitialIsPresentedAtOnceAndDisappears() throws Exception {
        AFMedInterstitial interstitial = load("interstitial");
        // "did appear" arrives with no call to present, so the mediation shows the interstitial as
        // soon as it loads.
        TestHost.await(() -> heard.contains("did appear"));
        assertTrue(interstitial.isReady());
        // Dismissing the shown dialog stands for the user closing it and yields "will disappear"
        // then "did disappear".
        ShadowDialog.getLatestDialog().dismiss();
        TestHost.await(() -> heard.contains("did disappear"));
        // The network name comes first, then load, appearance and disappearance, in that order.
        assertEquals(Arrays.asList("norvinex", "loaded", "will appear", "did appear", "will disappear", "did disappear"), heard);
        interstitial.destroy();
    }

    @Test
    public void forwardsKeysPausesAndResumesToItsNetwork() throws Exception {
        RecordingEvent.calls.clear();
        AFMedInterstitial interstitial = load("recording");
        // present is recorded without the test calling it, right after "request sushi", so the
        // placement's "type" parameter reaches the event.
        TestHost.await(() -> RecordingEvent.calls.contains("present"));
        assertTrue(interstitial.onBackPressed());
        // KEYCODE_MENU is 82, hence "down 82" and "up 82" in the expected list.
        interstitial.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        interstitial.onKeyUp(KeyEvent.KEYCODE_MENU, null);
        // The static pause and resume reach the current network's event.
        AFMedInterstitial.pause();
        AFMedInterstitial.resume();
        interstitial.destroy();
        assertEquals(Arrays.asList("request sushi", "present", "back", "down 82", "up 82", "pause", "resume"),
                RecordingEvent.calls);
    }

    @Test
    public void walksAGivenListWithNoPlacementIdAndFetchesNothing() throws Exception {
        AFMedInterstitial interstitial = new AFMedInterstitial(activity, null);
        interstitial.setListener(listener);
        interstitial.setCustomNetworksData("[{\"name\":\"local\",\"class\":\""
                + AFNorvinexInterstitialCustomEvent.class.getName() + "\",\"id\":\"9\",\"parameters\":{}}]");
        interstitial.loadAd();
        TestHost.await(() -> heard.contains("did appear"));
        // The 300 ms pause lets late callbacks land before asserting that nothing follows "did
        // appear".
        Thread.sleep(300);
        TestHost.await(() -> true);
        assertEquals(Arrays.asList("local", "loaded", "will appear", "did appear"), heard);
        interstitial.destroy();
    }

    @Test
    public void aSecondLoadBeforeTheUiThreadRunsRequestsOnlyItsOwnNetwork() throws Exception {
        RecordingEvent.calls.clear();
        AFMedInterstitial interstitial = new AFMedInterstitial(activity, null);
        interstitial.setListener(listener);
        interstitial.setCustomNetworksData("[{\"name\":\"recording\",\"class\":\"" + RecordingEvent.class.getName()
                + "\",\"id\":\"1\",\"parameters\":{\"type\":\"sushi\"}}]");
        Thread loads = new Thread(() -> {
            interstitial.loadAd();
            interstitial.loadAd();
        });
        loads.start();
        loads.join();
        TestHost.await(() -> heard.contains("loaded"));
        assertEquals(Arrays.asList("request sushi", "present"), RecordingEvent.calls);
        interstitial.destroy();
    }

    @Test
    public void eachLoadErrorReachesTheListener() throws Exception {
        // A null API key makes the first load fail with LibraryNotInitialized; the key is restored
        // for the rest.
        AFSDKFactory.getAFAdSDK().setAPIKey(null).prepare(activity);
        load("interstitial").destroy();
        AFSDKFactory.getAFAdSDK().setAPIKey("key").prepare(activity);
        // In the expected list, an empty placement id gives PlacementIdNotValid, "nowhere" gives
        // RequestFailed and "empty" gives NoAds. Each interstitial is destroyed right after
        // loadAd, yet its error still reaches the listener.
        load("").destroy();
        load("nowhere").destroy();
        TestHost.await(() -> heard.size() == 3);
        load("empty").destroy();
        TestHost.await(() -> heard.size() == 4);
        // "missing" adds two entries: CustomClassNotFound for its class, then NoAds when the list
        // runs out.
        load("missing").destroy();
        TestHost.await(() -> heard.size() == 6);
        assertEquals(Arrays.asList(AFAdSDKError.AFSDKErrorCodeLibraryNotInitialized,
                AFAdSDKError.AFSDKErrorCodeMediationAdPlacementIdNotValid,
                AFAdSDKError.AFSDKErrorCodeMediationRequestFailed,
                AFAdSDKError.AFSDKErrorCodeMediationNoAds,
                AFAdSDKError.AFSDKErrorCodeMediationCustomClassNotFound,
                AFAdSDKError.AFSDKErrorCodeMediationNoAds), heard);
    }
}
