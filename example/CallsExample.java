package website.petrovitchbro.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;

import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start: MainActivity under Robolectric, with this class in the web page's part. It sends each
 * line of the file named by -Dcalls ("Plugin.method {json options}") through the bridge and prints its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsExample extends BridgeCase {

    @Test
    public void run() throws Exception {
        // What the phone holds beside its keystore and sensor: a launcher that takes badge broadcasts,
        // and its owner allows installs from this app.
        ShadowPackageManager phone = shadowOf(activity.getPackageManager());
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        phone.addReceiverIfNotPresent(launcher);
        phone.addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        phone.setCanRequestPackageInstalls(true);

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] parts = line.trim().split("\\s+", 2);
            int dot = parts[0].indexOf('.');
            if (dot < 0) {
                continue;
            }
            PluginCall call = call(parts[0].substring(0, dot), parts[0].substring(dot + 1),
                    parts.length > 1 ? parts[1] : "{}");
            String answer = call.getRejected() != null ? "rejected: " + call.getRejected()
                    : call.getResolved() != null ? "resolved: " + call.getResolved() : "no answer";
            System.out.println(line.trim() + "  ->  " + answer);
        }
    }
}
