/*
 * Checks the device payload and device-type helpers against Robolectric's emulated device. Shadows
 * set the package version code, the network operator and system features, then
 * af_DeviceConfiguration and af_utils are called directly and their JSON or string results are
 * compared. The time-zone test changes the JVM default zone and restores it.
 */
package com.norvinex.appbooster.jar.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppboosterToolsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void devicePayloadHoldsTheDeviceAndItsConfig() throws Exception {
        // Changes the installed package's versionCode in the shadow package manager; the checks
        // below expect both sdkversion and appv to come out as 2.1.8 with it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 218;
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("operator");
        // With telephony reported, the config's type is expected to be phone, as in the
        // device-type test.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        JSONObject payload = new JSONObject(af_DeviceConfiguration.createDevicePayloadJSon(app, "device-1", "token-1"));
        assertEquals("device-1", payload.getString("deviceid"));
        assertEquals("token-1", payload.getString("sdktoken"));
        assertEquals("2.1.8", payload.getString("sdkversion"));

        JSONObject config = payload.getJSONObject("requests").getJSONObject("config_android");
        assertEquals("2.1.8", config.getString("appv"));
        assertEquals("2.1.8", config.getString("sdkv"));
        // Relies on Robolectric emulating API level 35 for this run.
        assertEquals("35", config.getString("api_level"));
        assertEquals("phone", config.getString("type"));
        assertEquals("0", config.getString("is_ad_id"));
        assertEquals(af_utils.getTimeZoneAsGMTOffset(), config.getString("tz"));
        assertEquals("operator", config.getString("netProvider"));
        assertEquals(0, config.getInt("netIsRoam"));
    }

    @Test
    public void deviceTypeComesFromTheDevicesFeaturesAndScreen() {
        // Each step keeps the features set before it: no settings gives other, no touchscreen
        // gives tv, an xlarge screen on top gives tablet, and adding telephony gives phone even on
        // that xlarge screen.
        assertEquals("other", af_utils.getDeviceType(app));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        assertEquals("tv", af_utils.getDeviceType(app));
        RuntimeEnvironment.setQualifiers("xlarge");
        assertEquals("tablet", af_utils.getDeviceType(app));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertEquals("phone", af_utils.getDeviceType(app));
    }

    @Test
    public void configIsAnsweredUntilSavedThenComparedWithTheSavedOne() {
        String config = af_DeviceConfiguration.getDeviceConfigIfChanged(app);
        assertTrue(config.contains("api_level"));
        assertTrue(af_DeviceConfiguration.hasConfigChanged(app, config));
        // Asking does not save, so a second call still returns the same config.
        assertEquals(config, af_DeviceConfiguration.getDeviceConfigIfChanged(app));

        af_DeviceConfiguration.saveConfig(app, config);
        // Once it has been saved, an unchanged config gives null.
        assertNull(af_DeviceConfiguration.getDeviceConfigIfChanged(app));
        assertEquals(config, af_DeviceConfiguration.getLastKnownConfig(app));
        assertFalse(af_DeviceConfiguration.hasConfigChanged(app, config));
        // The comparison is exact, so one trailing space counts as a change, while null counts as
        // no change.
        assertTrue(af_DeviceConfiguration.hasConfigChanged(app, config + " "));
        assertFalse(af_DeviceConfiguration.hasConfigChanged(app, null));
    }

    @Test
    public void gmtOffsetIsInWholeOrHalfHours() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A half-hour offset gives a decimal, so +05:30 gives 5.5; whole hours give an
            // integer, and positive offsets carry no sign, but zero gives +0.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            assertEquals("5.5", af_utils.getTimeZoneAsGMTOffset());
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
            assertEquals("-3.5", af_utils.getTimeZoneAsGMTOffset());
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
            assertEquals("-5", af_utils.getTimeZoneAsGMTOffset());
            TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
            assertEquals("+0", af_utils.getTimeZoneAsGMTOffset());
        } finally {
            // The default zone is JVM-wide, so it is put back even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }
}
