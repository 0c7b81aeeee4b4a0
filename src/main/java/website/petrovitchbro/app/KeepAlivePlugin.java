/*
 * Backs the web page's KeepAlive switch. It saves the on/off choice through KeepAlivePrefs, then
 * starts BackgroundKeepAliveService as a foreground service or stops it, and resolves with an
 * empty result either way.
 */
package website.petrovitchbro.app;

import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "KeepAlive")
public class KeepAlivePlugin extends Plugin {

    @PluginMethod
    public void setEnabled(PluginCall call) {
        // A missing or non-boolean enabled reads as false, so such a call turns the service off.
        boolean enabled = call.getBoolean("enabled", false);
        KeepAlivePrefs.setEnabled(getContext(), enabled);
        Intent service = new Intent(getContext(), BackgroundKeepAliveService.class);
        if (enabled) {
            ContextCompat.startForegroundService(getContext(), service);
        } else {
            getContext().stopService(service);
        }
        call.resolve();
    }
}
