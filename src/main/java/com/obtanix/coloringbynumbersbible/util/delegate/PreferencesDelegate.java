/*
 * Boolean get and set over one SharedPreferences object given by the caller.
 */
package com.obtanix.coloringbynumbersbible.util.delegate;

import android.content.SharedPreferences;

/**
 * Boolean flags kept in the given preferences.
 */
public class PreferencesDelegate {
    private final SharedPreferences preferences;

    public PreferencesDelegate(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void setValue(String key, boolean value) {
        // apply writes to disk in the background, but getValue sees the new value at once.
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * The default is returned only when the key has never been set.
     */
    public boolean getValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
