/*
 * Records whether keep-alive is on in a private SharedPreferences file, defaulting to false when
 * it was never set; the class offers only static helpers and cannot be instantiated.
 */
package website.petrovitchbro.app;

import android.content.Context;

final class KeepAlivePrefs {

    private static final String PREFS_NAME = "pb_native_prefs";
    private static final String KEY_ENABLED = "keep_alive_enabled";

    private KeepAlivePrefs() {
    }

    static void setEnabled(Context ctx, boolean enabled) {
        ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_ENABLED, enabled)
                .apply();
    }

    static boolean isEnabled(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_ENABLED, false);
    }
}
