package website.petrovitchbro.app;

import static org.robolectric.Shadows.shadowOf;

import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        // The phone (BridgeCase gives it its keystore and launcher) lets its owner allow installs from this app.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);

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
