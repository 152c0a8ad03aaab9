package norrelin.fr.saap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soltebex.TestHost;
import com.soltebex.global.MNGConstants;
import com.soltebex.util.MNGSharedPreferences;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemoAppTest {

    private static final String DISPATCHER_FILE = "src/test/server/v1.2.3/" + Constants.SOLTEBEX_APP_ID;

    @BeforeClass
    public static void pointAtStandInServer() throws Exception {
        TestHost.startServer();
    }

    @Test
    public void startKeepsTheDispatcherAndItsExpiresDate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DemoApp);
        MNGSharedPreferences kept = new MNGSharedPreferences(app);
        TestHost.await(() -> kept.getExpiresDate() != null);

        // The kept dispatcher must equal the served file byte for byte.
        assertEquals(new String(Files.readAllBytes(Paths.get(DISPATCHER_FILE)), "UTF-8"), kept.getDispatcher());
        // The expiry is parsed in the kept format with a US locale and must lie in the future.
        Date expires = new SimpleDateFormat(MNGConstants.DATE_FORMAT_KEY, Locale.US).parse(kept.getExpiresDate());
        assertTrue(expires.after(new Date()));
    }

    @Test
    public void keptDispatcherIsUsedUntilItExpires() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MNGSharedPreferences kept = new MNGSharedPreferences(app);
        TestHost.await(() -> kept.getExpiresDate() != null);
        SimpleDateFormat format = new SimpleDateFormat(MNGConstants.DATE_FORMAT_KEY, Locale.US);

        kept.setDispatcher("{}");
        kept.setExpiresDate(format.format(new Date(System.currentTimeMillis() + 60000)));
        // While the kept dispatcher is still valid for a minute, a restart must not replace the
        // placeholder {}.
        app.onCreate();
        Thread.sleep(300);
        assertEquals("{}", kept.getDispatcher());

        // An expiry a minute in the past makes the next start fetch again, which brings back a
        // dispatcher with placements.
        kept.setExpiresDate(format.format(new Date(System.currentTimeMillis() - 60000)));
        app.onCreate();
        TestHost.await(() -> !"{}".equals(kept.getDispatcher()));
        assertTrue(kept.getDispatcher().contains("placements"));
    }
}
