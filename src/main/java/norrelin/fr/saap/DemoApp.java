/*
 * Starts the SDK with the demo app id once, when the application is created.
 */
package norrelin.fr.saap;

import android.app.Application;

import com.soltebex.SolteBexFactory;

public class DemoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SolteBexFactory.initialize(this, Constants.SOLTEBEX_APP_ID);
    }
}
