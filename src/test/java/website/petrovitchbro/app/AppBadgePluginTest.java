/*
 * Checks that AppBadge.setCount sends one badge broadcast per call, carrying the count and the
 * app's package name, and that a count of 0 is broadcast as 0 instead of being skipped; BridgeCase
 * registers a launcher receiver for BADGE_ACTION.
 */
package website.petrovitchbro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppBadgePluginTest extends BridgeCase {

    @Test
    public void setCountSendsTheCountAndZeroClearsIt() throws Exception {
        assertNotNull(call("AppBadge", "setCount", "{\"count\":3}").getResolved());
        assertNotNull(call("AppBadge", "setCount", "{\"count\":0}").getResolved());

        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The list holds every broadcast since start-up, so exactly two also shows that nothing
        // else was broadcast.
        assertEquals(2, sent.size());
        assertEquals(BADGE_ACTION, sent.get(0).getAction());
        assertEquals(3, sent.get(0).getIntExtra("badge_count", -1));
        assertEquals(0, sent.get(1).getIntExtra("badge_count", -1));
        assertEquals("website.petrovitchbro.app", sent.get(0).getStringExtra("badge_count_package_name"));
    }
}
