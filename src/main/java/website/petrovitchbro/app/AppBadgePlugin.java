/*
 * Sets or clears the launcher icon badge through ShortcutBadger, resolving on success and
 * rejecting with badge_failed if the library throws.
 */
package website.petrovitchbro.app;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import me.leolin.shortcutbadger.ShortcutBadger;

@CapacitorPlugin(name = "AppBadge")
public class AppBadgePlugin extends Plugin {

    @PluginMethod
    public void setCount(PluginCall call) {
        // A missing count defaults to 0; zero or negative clears the badge (for example -3 removes
        // it), while 5 shows 5.
        Integer count = call.getInt("count", 0);
        if (count == null) count = 0;
        try {
            if (count <= 0) {
                ShortcutBadger.removeCount(getContext());
            } else {
                ShortcutBadger.applyCount(getContext(), count);
            }
            call.resolve();
        } catch (Exception e) {
            call.reject("badge_failed", e);
        }
    }
}
