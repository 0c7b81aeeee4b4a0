package website.petrovitchbro.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import device.AndroidKeyStore;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.security.Security;

/** Starts the app and calls its plugins through MainActivity's bridge, as the web page does. */
abstract class BridgeCase {

    static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    MainActivity activity;

    @Before
    public void startApp() {
        Security.addProvider(new AndroidKeyStore()); // the phone's keystore, there before the app runs
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The phone's launcher, which takes badge broadcasts.
        ShadowPackageManager phone = shadowOf(activity.getPackageManager());
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        phone.addReceiverIfNotPresent(launcher);
        phone.addIntentFilterForReceiver(launcher, new IntentFilter(BADGE_ACTION));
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
