/*
 * Drives CallAudio through the bridge and reads the AudioManager state that Robolectric keeps.
 * setSpeakerphone with no options puts the phone in communication mode with the speaker on,
 * enabled false turns the speaker off, and reset goes back to normal mode with the speaker off.
 */
package website.petrovitchbro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallAudioPluginTest extends BridgeCase {

    @Test
    public void setSpeakerphoneThenResetRestoresNormalAudio() throws Exception {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // Empty options count as enabled, so on is the default.
        assertNotNull(call("CallAudio", "setSpeakerphone", "{}").getResolved());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        assertTrue(am.isSpeakerphoneOn());

        assertNotNull(call("CallAudio", "setSpeakerphone", "{\"enabled\":false}").getResolved());
        assertFalse(am.isSpeakerphoneOn());

        // Its answer isn't checked; it only turns the speaker on so that reset has something to
        // undo.
        call("CallAudio", "setSpeakerphone", "{\"enabled\":true}");
        assertNotNull(call("CallAudio", "reset", "{}").getResolved());
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        assertFalse(am.isSpeakerphoneOn());
    }
}
