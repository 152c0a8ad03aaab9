/*
 * Robolectric tests of AFMedBannerView mediation, run against the TestHost server. Two custom
 * events stand in for networks: one loads a plain View at once, and one fails with no ad. Their
 * static counters and pause flag show what the mediation asked of them. The listener records
 * network names, "loaded" and error codes into heard in the order they arrive. setUp resets the
 * counters, and @After switches test mode back off.
 */
package com.norvinex.adUnitJAR.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.norvinex.adUnitJAR.sdk.AFAdSDK.AFAdSDKError;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.soltebex.TestHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AFMedBannerViewTest {

    /** A network whose banner loads at once. */
    public static class LoadingEvent implements AFMedBannerViewCustomEvent {
        /**
         * Static because the mediation creates the events itself by class name; setUp resets the
         * counter. FailingEvent overrides the request and never increments it, while sharing the
         * paused flag.
         */
        static int requests;
        static boolean paused;
        AFMedBannerViewCustomEventListener listener;

        public void setListener(AFMedBannerViewCustomEventListener listener) {
            this.listener = listener;
        }

        public void requestBannerViewWithSize(Activity activity, Map<String, String> parameters) {
            requests++;
            // Reports the load from inside the request call, before requestBannerViewWithSize
            // returns.
            listener.didLoadAd(this, new View(activity));
        }

        public void pause() {
            paused = true;
        }

        public void resume() {
            paused = false;
        }

        public void destroy() {
        }
    }

    /** A network that has no ad. */
    public static class FailingEvent extends LoadingEvent {
        static int failures;

        public void requestBannerViewWithSize(Activity activity, Map<String, String> parameters) {
            failures++;
            listener.didFailToLoadAdWithError(this, AFAdSDKError.AFSDKErrorCodeAdvertisingNoAd);
        }
    }

    private Activity activity;
    private final List<Object> heard = new ArrayList<Object>();
    private final AFMedBannerViewListener listener = new AFMedBannerViewListener() {
        public void bannerViewDidChangeNetwork(AFMedBannerView bannerView, String networkName) {
            heard.add(networkName);
        }

        public void bannerViewDidLoadAd(AFMedBannerView bannerView) {
            heard.add("loaded");
        }

        public void bannerViewDidFailToLoadAd(AFMedBannerView bannerView, AFAdSDKError error) {
            heard.add(error);
        }

        public void bannerViewBeginOverlayPresentation(AFMedBannerView bannerView) {
        }

        public void bannerViewEndOverlayPresentation(AFMedBannerView bannerView) {
        }
    };

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AFSDKFactory.getAFAdSDK().setAPIKey("key").setAPISecret("secret").prepare(activity);
        LoadingEvent.requests = 0;
        FailingEvent.failures = 0;
    }

    @After
    public void leaveTestMode() throws Exception {
        // enableTestMode sets a static flag, so it is cleared by reflection after each test;
        // otherwise the 30-second floor checked in refreshIntervalHasAFloorOutsideTestMode would
        // not apply in later tests.
        Field testMode = AFMedBannerView.class.getDeclaredField("m_bTestMode");
        testMode.setAccessible(true);
        testMode.set(null, false);
    }

    @Test
    public void hostsTheFirstViewThatLoadsRefreshesPausesAndResumes() throws Exception {
        // Test mode gives a refresh interval of 1.0, as asserted below, which keeps the refresh
        // waits short.
        AFMedBannerView.enableTestMode();
        AFMedBannerView banner = new AFMedBannerView(activity, "banner");
        banner.setListener(listener);
        banner.loadAd();
        TestHost.await(() -> heard.contains("loaded"));
        // The failing network's name is reported first, then the loading network's name, then the
        // load itself.
        assertEquals(Arrays.asList("failing", "loading", "loaded"), heard);
        assertSame(banner.getChildAt(0), banner.getHostedBannerView());
        assertEquals(1.0, banner.getRefreshInterval(), 0);

        // One refresh cycle later the loading event has been asked twice, and heard has grown from
        // 3 to 6 entries: the same failing, loading and loaded sequence as the first pass.
        TestHost.await(() -> LoadingEvent.requests == 2);
        TestHost.await(() -> heard.size() == 6);
        // A refresh replaces the hosted view instead of adding a second child.
        assertEquals(1, banner.getChildCount());

        // pause is static and reaches the hosted event; the 1500 ms sleep covers more than one
        // 1-second interval, yet requests stays at 2, so no refresh happens while paused.
        AFMedBannerView.pause();
        assertTrue(LoadingEvent.paused);
        Thread.sleep(1500);
        TestHost.await(() -> true);
        assertEquals(2, LoadingEvent.requests);
        // After resume, refreshing starts again: a third request and three more entries, for 9 in
        // all.
        AFMedBannerView.resume();
        assertFalse(LoadingEvent.paused);
        TestHost.await(() -> LoadingEvent.requests == 3);
        TestHost.await(() -> heard.size() == 9);

        // After destroy, pause no longer reaches the event, and the 1500 ms wait adds no entries
        // or requests.
        banner.destroy();
        AFMedBannerView.pause();
        assertFalse(LoadingEvent.paused);
        Thread.sleep(1500);
        TestHost.await(() -> true);
        assertEquals(9, heard.size());
        assertEquals(3, LoadingEvent.requests);
    }

    @Test
    public void reportsEachBadClassAndStartsTheListOverOnce() throws Exception {
        AFMedBannerView banner = new AFMedBannerView(activity, "failing");
        // Without automatic refresh, every entry in heard comes from this single load.
        banner.setRefreshAutomatically(false);
        banner.setListener(listener);
        banner.loadAd();
        TestHost.await(() -> heard.contains(AFAdSDKError.AFSDKErrorCodeMediationNoAds));
        // Drops network names so only error codes remain for comparison.
        heard.removeIf(word -> word instanceof String);
        // Each pass over the list reports class-not-found, then not-conforming, then reaches
        // FailingEvent. The list is walked twice before the single NoAds.
        assertEquals(Arrays.asList(AFAdSDKError.AFSDKErrorCodeMediationCustomClassNotFound,
                AFAdSDKError.AFSDKErrorCodeMediationCustomClassNotConformToInterface,
                AFAdSDKError.AFSDKErrorCodeMediationCustomClassNotFound,
                AFAdSDKError.AFSDKErrorCodeMediationCustomClassNotConformToInterface,
                AFAdSDKError.AFSDKErrorCodeMediationNoAds), heard);
        // FailingEvent asked once per pass.
        assertEquals(2, FailingEvent.failures);
        banner.destroy();
    }

    @Test
    public void walksAGivenListWithNoPlacementIdAndFetchesNothing() throws Exception {
        // A null placement with an explicit networks list; the expected heard holds only this
        // list's entries.
        AFMedBannerView banner = new AFMedBannerView(activity, null);
        banner.setRefreshAutomatically(false);
        banner.setListener(listener);
        banner.setCustomNetworksData("[{\"name\":\"local\",\"class\":\"" + LoadingEvent.class.getName()
                + "\",\"id\":\"9\",\"parameters\":{\"colour\":\"blue\"}}]");
        banner.loadAd();
        TestHost.await(() -> heard.contains("loaded"));
        // The 300 ms pause lets any late callback land, so the exact-list assertion also proves
        // nothing follows "loaded".
        Thread.sleep(300);
        TestHost.await(() -> true);
        assertEquals(Arrays.asList("local", "loaded"), heard);
        assertSame(banner.getChildAt(0), banner.getHostedBannerView());
        banner.destroy();
    }

    @Test
    public void refreshIntervalHasAFloorOutsideTestMode() {
        AFMedBannerView banner = new AFMedBannerView(activity, "banner");
        banner.setRefreshInterval(10);
        assertEquals(30.0, banner.getRefreshInterval(), 0);
        banner.setRefreshInterval(45);
        assertEquals(45.0, banner.getRefreshInterval(), 0);
        AFMedBannerView.enableTestMode();
        banner.setRefreshInterval(10);
        assertEquals(10.0, banner.getRefreshInterval(), 0);
        banner.destroy();
    }
}
