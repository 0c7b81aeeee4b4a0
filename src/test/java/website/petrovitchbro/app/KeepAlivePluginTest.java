/*
 * Tests the keep-alive setting end to end. The plugin saves it and starts or stops
 * BackgroundKeepAliveService, and a newly created MainActivity starts the service when the saved
 * setting is on. The service itself must post an ongoing foreground notification that opens
 * MainActivity.
 */
package website.petrovitchbro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class KeepAlivePluginTest extends BridgeCase {

    private static final String SERVICE = BackgroundKeepAliveService.class.getName();

    @Test
    public void setEnabledSavesTheSettingAndStartsOrStopsTheService() throws Exception {
        // The shadow queues started and stopped service intents, and each getNext call takes the
        // oldest, so the asserts must follow the order of the calls.
        ShadowApplication app = shadowOf(activity.getApplication());
        call("KeepAlive", "setEnabled", "{\"enabled\":true}");
        assertTrue(KeepAlivePrefs.isEnabled(activity));
        assertEquals(SERVICE, app.getNextStartedService().getComponent().getClassName());

        call("KeepAlive", "setEnabled", "{\"enabled\":false}");
        assertFalse(KeepAlivePrefs.isEnabled(activity));
        assertEquals(SERVICE, app.getNextStoppedService().getComponent().getClassName());

        // The setting is saved directly, without the plugin, and then a second MainActivity is
        // created so that its onCreate starts the service.
        KeepAlivePrefs.setEnabled(activity, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(SERVICE, app.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceShowsItsOngoingNotification() {
        BackgroundKeepAliveService service = Robolectric.buildService(BackgroundKeepAliveService.class)
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Notification id and channel are those the service uses, so they must change with it.
        assertEquals(8801, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("pb_background", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
