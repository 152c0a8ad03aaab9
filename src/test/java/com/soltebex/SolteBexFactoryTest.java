package com.soltebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.norvinex.adUnitJAR.sdk.AFAdSDKSashimiView;
import com.norvinex.adUnitJAR.sdkimpl.AFSDKFactory;
import com.smartadserver.android.library.SASBannerView;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGNativeListener;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGSharedPreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SolteBexFactoryTest {

    private Activity activity;
    private SolteBexFactory factory;
    /** What the caller's listeners heard, in order: a loaded view or native object, an exception, or a word. */
    private final List<Object> heard = new ArrayList<Object>();
    private final MNGBannerListener bannerListener = new MNGBannerListener() {
        public void bannerDidLoad(View banner) {
            heard.add(banner);
        }

        public void bannerDidFail(Exception exception) {
            heard.add(exception);
        }
    };
    private final MNGInterstitialListener interstitialListener = new MNGInterstitialListener() {
        public void interstitialDidLoad() {
            heard.add("loaded");
        }

        public void interstitialDidFail(Exception exception) {
            heard.add(exception);
        }

        public void interstitialDisappear() {
            heard.add("disappeared");
        }
    };
    private final MNGNativeListener nativeListener = new MNGNativeListener() {
        public void nativeObjectDidLoad(MNGNativeObject nativeObject) {
            heard.add(nativeObject);
        }

        public void nativeObjectDidFail(Exception exception) {
            heard.add(exception);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Without a kept dispatcher the factory fails at once, as the end of
        // unknownPlacementOrNoDispatcherFailsAtOnce shows.
        TestHost.keepDispatcher();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        factory = new SolteBexFactory(activity);
        factory.setBannerListener(bannerListener);
        factory.setInterstitialListener(interstitialListener);
        factory.setNativeListener(nativeListener);
    }

    @After
    public void tearDown() {
        factory.releaseMemory();
    }

    /**
     * Clears what was heard, requests a 320x50 banner for the placement and returns the first
     * callback, either a loaded view or an exception.
     */
    private Object banner(String placementId, MNGPreference preference) throws Exception {
        heard.clear();
        factory.setPlacementId(placementId);
        factory.createBanner(new MNGFrame(320, 50), preference);
        TestHost.await(() -> !heard.isEmpty());
        return heard.get(0);
    }

    @Test
    public void bannerComesFromTheFirstNetworkByPriority() throws Exception {
        Object banner = banner("banner", null);
        assertTrue(banner instanceof AdView);
        // Waits and runs the looper once more so that a second, late callback would show up;
        // exactly one must be heard.
        Thread.sleep(100);
        TestHost.await(() -> true);
        assertEquals(1, heard.size());
    }

    @Test
    public void fallsThroughARefusedIdAndATimeoutToTheNextPriority() throws Exception {
        factory.setPlacementId("fallthrough");
        factory.createBanner(new MNGFrame(320, 50));
        // The 500 ms wait gives the slow network's timeout time to pass before the looper runs;
        // the banner must then come from the lower-priority SAS network.
        Thread.sleep(500);
        TestHost.await(() -> !heard.isEmpty());
        assertTrue(heard.get(0) instanceof SASBannerView);
    }

    @Test
    public void failsOnceWhenEveryNetworkRefusesItsIds() throws Exception {
        assertTrue(banner("refused", null) instanceof Exception);
        Thread.sleep(200);
        TestHost.await(() -> true);
        assertEquals(1, heard.size());
    }

    @Test
    public void unknownPlacementOrNoDispatcherFailsAtOnce() {
        factory.setPlacementId("unknown");
        factory.createBanner(new MNGFrame(320, 50));
        // There is no await here because the failure is reported during createBanner itself.
        assertTrue(heard.get(0) instanceof Exception);

        // Clearing the kept dispatcher makes createInterstitial fail at once too, which gives the
        // second entry.
        new MNGSharedPreferences(activity).setDispatcher(null);
        factory.setPlacementId("banner");
        factory.createInterstitial(null);
        assertEquals(2, heard.size());
    }

    @Test
    public void refreshingPlacementReloadsInItsContainer() throws Exception {
        // The refresh placement wraps its banner in an MNGContainerView.
        Object container = banner("refresh", null);
        assertTrue(container instanceof MNGContainerView);
        View first = ((MNGContainerView) container).getChildAt(0);
        assertTrue(first instanceof AdView);

        // Advancing the main looper's clock by a second triggers the refresh; the new ad replaces
        // the old one, so the container still holds one child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestHost.await(() -> ((MNGContainerView) container).getChildAt(0) != first);
        assertEquals(1, ((MNGContainerView) container).getChildCount());
        ((MNGContainerView) container).releaseMemory();

        // After requestSimpleAdBanner the same placement yields a bare AdView with no container.
        factory.requestSimpleAdBanner();
        assertTrue(banner("refresh", null) instanceof AdView);
    }

    @Test
    public void interstitialLoadsShowsAndDisappears() throws Exception {
        // For each network the interstitial must load, report ready, display with true, and report
        // disappeared once its dialog is dismissed.
        for (String placementId : new String[] {"dfp", "facebook", "mngperf", "norvinex"}) {
            heard.clear();
            factory.setPlacementId(placementId);
            factory.createInterstitial(null);
            TestHost.await(() -> heard.contains("loaded"));
            assertTrue(placementId, factory.isInterstitialReady());
            assertTrue(placementId, factory.displayInterstitial());
            ShadowDialog.getLatestDialog().dismiss();
            TestHost.await(() -> heard.contains("disappeared"));
        }
    }

    @Test
    public void norvinexInterstitialTimesOutWhileAModalIsOnScreen() throws Exception {
        factory.setPlacementId("norvinex");
        factory.createInterstitial(null);
        TestHost.await(() -> heard.contains("loaded"));
        factory.displayInterstitial();
        // A second request made while the first is on screen must end in an exception as the
        // second callback; the modal flag is then awaited clear so it does not leak into later
        // tests.
        factory.createInterstitial(null);
        TestHost.await(() -> heard.size() == 2);
        assertTrue(heard.get(1) instanceof Exception);
        ShadowDialog.getLatestDialog().dismiss();
        TestHost.await(() -> !AFSDKFactory.getAFAdSDK().isModalAdDisplayingNow());
    }

    @Test
    public void sasInterstitialShowsItselfWhenLoaded() throws Exception {
        factory.setPlacementId("sas");
        factory.createInterstitial(null);
        TestHost.await(() -> heard.contains("loaded") && ShadowDialog.getLatestDialog() != null);
        // The SAS interstitial shows itself once loaded, so displayInterstitial has nothing left
        // to show and returns false.
        assertFalse(factory.displayInterstitial());
        ShadowDialog.getLatestDialog().dismiss();
        TestHost.await(() -> heard.contains("disappeared"));
    }

    @Test
    public void nativeObjectLoadsFromTheNetworksThatHaveOne() throws Exception {
        for (String placementId : new String[] {"facebook", "norvinex", "dfp"}) {
            heard.clear();
            factory.setPlacementId(placementId);
            factory.createNative(null);
            TestHost.await(() -> !heard.isEmpty());
            // The message is the placement id; facebook and norvinex must give a native object,
            // and dfp must not.
            assertEquals(placementId, !placementId.equals("dfp"), heard.get(0) instanceof MNGNativeObject);
        }
    }

    @Test
    public void eachNetworkLoadsItsBanner() throws Exception {
        assertTrue(banner("dfp", null) instanceof PublisherAdView);
        // Two different AdView classes are expected: the facebook one here, and the adsdk one for
        // mngperf.
        assertTrue(banner("facebook", null) instanceof AdView);
        assertTrue(banner("mngperf", null) instanceof com.adsdk.sdk.banner.AdView);
        assertTrue(banner("norvinex", null) instanceof AFAdSDKSashimiView);
        assertTrue(banner("sas", null) instanceof SASBannerView);
    }

    @Test
    public void eachNetworkTimesOut() throws Exception {
        // Each Slow placement must end in an exception after the 500 ms wait.
        for (String placementId : new String[] {"dfpSlow", "facebookSlow", "mngperfSlow"}) {
            heard.clear();
            factory.setPlacementId(placementId);
            factory.createBanner(new MNGFrame(320, 50));
            Thread.sleep(500);
            TestHost.await(() -> !heard.isEmpty());
            assertTrue(placementId, heard.get(0) instanceof Exception);
        }
    }

    @Test
    public void targetingReachesTheNetworksThatTakeIt() throws Exception {
        MNGPreference preference = new MNGPreference();
        preference.setAge(30);
        preference.setGender(MNGPreference.MNGGender.MNGGenderFemale);
        preference.setLocation(new Location("test"));

        Object request = TestHost.field(banner("dfp", preference), "request");
        assertEquals(AdRequest.GENDER_FEMALE, TestHost.field(request, "gender"));
        assertSame(preference.getLocation(), TestHost.field(request, "location"));
        // 86400000 ms is one day, so a birthday 30 years back is about 10950 days ago, and the
        // check allows a difference of one day.
        long days = (System.currentTimeMillis() - ((Date) TestHost.field(request, "birthday")).getTime()) / 86400000L;
        assertEquals(30 * 365, days, 1);

        Object perfBanner = banner("mngperf", preference);
        assertEquals("F", TestHost.field(perfBanner, "gender"));
        assertEquals(30, TestHost.field(perfBanner, "age"));
        // test-device is the ANDROID_ID that TestHost.keepDispatcher writes.
        assertEquals("test-device", TestHost.field(perfBanner, "userId"));

        assertSame(preference.getLocation(), TestHost.field(banner("sas", preference), "location"));
    }

    @Test
    public void releaseMemoryStopsThePendingRequest() throws Exception {
        factory.setPlacementId("dfpSlow");
        factory.createBanner(new MNGFrame(320, 50));
        // The factory is released before the looper runs, so the slow request must report neither
        // a load nor a failure.
        factory.releaseMemory();
        Thread.sleep(300);
        TestHost.await(() -> true);
        assertTrue(heard.isEmpty());
    }
}
