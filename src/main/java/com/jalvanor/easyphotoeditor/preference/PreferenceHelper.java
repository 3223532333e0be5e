/*
 * Each call fetches the default preferences from the given context, so the helper holds no state
 * and any context may be passed.
 */
package com.jalvanor.easyphotoeditor.preference;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings in its default shared preferences.
 */
public class PreferenceHelper {

    public static int getInt(Context context, String key, int defaultValue) {
        // A missing key gives defaultValue; a key stored as another type throws
        // ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply() updates memory at once and writes to disk in the background, so a following
        // getInt sees the new value immediately.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
