/*
 * Wraps the app's private preferences file "bustracker", so every instance, whatever Context it
 * was built from, reads and writes the same store. The setters use apply, which updates the
 * in-memory values at once and writes them to disk in the background.
 */
package com.project.verbosetech.bustracker.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file.
 */
public class SharedPreferenceUtil {
    private final SharedPreferences preferences;

    public SharedPreferenceUtil(Context context) {
        preferences = context.getSharedPreferences("bustracker", Context.MODE_PRIVATE);
    }

    public String getStringPreference(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setStringPreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBooleanPreference(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBooleanPreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
