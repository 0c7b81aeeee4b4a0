package website.petrovitchbro.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import device.AndroidKeyStore;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.security.Security;

/** Starts the app and calls its plugins through MainActivity's bridge, as the web page does. */
abstract class BridgeCase {

    MainActivity activity;

    @Before
    public void startApp() {
        Security.addProvider(new AndroidKeyStore()); // the phone's keystore, there before the app runs
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Calls the plugin and waits, idling the main looper, until the call is answered. */
    PluginCall call(String plugin, String method, String options) throws Exception {
        PluginCall call = activity.callPlugin(plugin, method, new JSObject(options));
        long deadline = System.currentTimeMillis() + 60_000;
        while (call.getResolved() == null && call.getRejected() == null
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return call;
    }
}
