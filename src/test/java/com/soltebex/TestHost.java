package com.soltebex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.norvinex.adUnitJAR.utils.AFNetwork;
import com.soltebex.global.MNGConstants;
import com.soltebex.util.MNGSharedPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import norrelin.fr.saap.Constants;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Shared by the tests: the stand-in server on src/test/server, waiting, and kept stand-in state. */
public class TestHost {

    private static StandInServer server;

    /** Starts the stand-in server once and points the dispatcher and the mediation API at it. */
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StandInServer(new File("src/test/server"));
        }
        MNGConstants.WebService.BASE_URL = server.url();
        AFNetwork.API_URL = server.url();
    }

    /** Initializes the SDK on a device with an id, as DemoApp does, and waits for the dispatcher. */
    public static void keepDispatcher() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        SolteBexFactory.initialize(app, Constants.SOLTEBEX_APP_ID);
        MNGSharedPreferences kept = new MNGSharedPreferences(app);
        await(() -> kept.getExpiresDate() != null);
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** What a stand-in kept, read from its private field. */
    public static Object field(Object object, String name) throws Exception {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
