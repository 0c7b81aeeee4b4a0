/*
 * Registers the app's five plugins before super.onCreate, because the bridge loads registered
 * plugins there. It then starts the keep-alive foreground service again whenever the saved setting
 * is on, so the service resumes on each launch.
 */
package website.petrovitchbro.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(ApkInstallerPlugin.class);
        registerPlugin(AppBadgePlugin.class);
        registerPlugin(BiometricUnlockPlugin.class);
        registerPlugin(CallAudioPlugin.class);
        registerPlugin(KeepAlivePlugin.class);
        super.onCreate(savedInstanceState);
        if (KeepAlivePrefs.isEnabled(this)) {
            ContextCompat.startForegroundService(this, new Intent(this, BackgroundKeepAliveService.class));
        }
    }
}
