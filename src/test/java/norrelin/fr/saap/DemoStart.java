/*
 * Runs the demo start as a single Robolectric test that prints rather than asserts. It waits up to
 * five seconds for the dispatcher to be kept, then up to five seconds for a banner callback, and
 * prints whatever arrived, or null.
 */
package norrelin.fr.saap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.soltebex.SolteBexFactory;
import com.soltebex.global.MNGConstants;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGSharedPreferences;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The demo app's start (see README): Robolectric boots DemoApp against the stand-in server serving
 * stubs/data, then asks for a banner for Constants.BANNER_PLACEMENT_ID and prints the result.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoStart {

    @BeforeClass
    public static void pointAtStandInServer() throws Exception {
        // Only BASE_URL is redirected here; unlike TestHost.startServer, this leaves
        // AFNetwork.API_URL as it is.
        MNGConstants.WebService.BASE_URL = new StandInServer(new File("stubs/data")).url();
        System.out.println("dispatcher server: " + MNGConstants.WebService.BASE_URL);
    }

    @Test
    public void start() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        MNGSharedPreferences kept = new MNGSharedPreferences(RuntimeEnvironment.getApplication());
        // This is 100 polls of 50 ms; the loop does not run the main looper and ends without
        // failing if nothing is kept.
        for (int i = 0; i < 100 && kept.getExpiresDate() == null; i++) {
            Thread.sleep(50);
        }
        System.out.println("dispatcher kept until " + kept.getExpiresDate() + ": " + kept.getDispatcher());

        // A one-element array lets the anonymous listener hand its result back.
        final String[] result = new String[1];
        SolteBexFactory factory = new SolteBexFactory(RuntimeEnvironment.getApplication());
        factory.setPlacementId(Constants.BANNER_PLACEMENT_ID);
        factory.setBannerListener(new MNGBannerListener() {
            @Override
            public void bannerDidLoad(View banner) {
                result[0] = "bannerDidLoad: " + banner.getClass().getName();
            }

            @Override
            public void bannerDidFail(Exception exception) {
                result[0] = "bannerDidFail: " + exception;
            }
        });
        factory.createBanner(new MNGFrame(MNGConstants.DEFAULT_WIDTH, MNGConstants.DEFAULT_HEIGHT));
        // The main looper is run on each pass so that callbacks posted to it are delivered; after
        // 5 seconds without one, the result prints as null.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println(Constants.BANNER_PLACEMENT_ID + " -> " + result[0]);
        // Releases the factory so that no request is left pending after the print.
        factory.releaseMemory();
    }
}
