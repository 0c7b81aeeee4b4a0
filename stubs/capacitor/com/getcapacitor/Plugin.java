// Stand-in for the Capacitor runtime, which can't be had here: only what this app calls.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

/** Base of the app's plugins; the host sets its activity when it loads the plugin. */
public class Plugin {

    private Activity activity;

    void load(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
