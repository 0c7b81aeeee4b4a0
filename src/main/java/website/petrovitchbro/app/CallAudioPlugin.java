/*
 * Switches call audio between the loudspeaker and the earpiece through the system AudioManager.
 * setSpeakerphone puts audio into communication mode before turning the speaker on or off. reset
 * turns the speaker off and returns to normal mode. If no AudioManager is available, both methods
 * still resolve.
 */
package website.petrovitchbro.app;

import android.content.Context;
import android.media.AudioManager;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "CallAudio")
public class CallAudioPlugin extends Plugin {

    private AudioManager audioManager() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @PluginMethod
    public void setSpeakerphone(PluginCall call) {
        // enabled defaults to true when absent.
        Boolean enabledValue = call.getBoolean("enabled", true);
        boolean enabled = enabledValue != null ? enabledValue : true;
        try {
            AudioManager am = audioManager();
            if (am != null) {
                // The mode is set first because speakerphone routing applies to communication
                // audio.
                am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                am.setSpeakerphoneOn(enabled);
            }
            call.resolve();
        } catch (Exception e) {
            call.reject("speakerphone_failed", e);
        }
    }

    @PluginMethod
    public void reset(PluginCall call) {
        try {
            AudioManager am = audioManager();
            if (am != null) {
                // Reverses setSpeakerphone's steps: the speaker is turned off first, then the mode
                // is restored.
                am.setSpeakerphoneOn(false);
                am.setMode(AudioManager.MODE_NORMAL);
            }
            call.resolve();
        } catch (Exception e) {
            call.reject("speakerphone_reset_failed", e);
        }
    }
}
