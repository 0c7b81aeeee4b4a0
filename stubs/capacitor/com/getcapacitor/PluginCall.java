// Stand-in for the Capacitor runtime, which can't be had here: only what this app calls.
package com.getcapacitor;

/** One call from the web page: its JSON options, and the answer it was given. */
public class PluginCall {

    private final JSObject data;
    private volatile JSObject resolved;
    private volatile String rejected;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name) {
        return getString(name, null);
    }

    public String getString(String name, String defaultValue) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    public Integer getInt(String name, Integer defaultValue) {
        Object value = data.opt(name);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public Boolean getBoolean(String name, Boolean defaultValue) {
        Object value = data.opt(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject result) {
        resolved = result;
    }

    public void reject(String message) {
        rejected = message;
    }

    public void reject(String message, Exception e) {
        reject(message);
    }

    /** The resolved JSON, or null while not resolved. */
    public JSObject getResolved() {
        return resolved;
    }

    /** The rejection's message, or null while not rejected. */
    public String getRejected() {
        return rejected;
    }
}
