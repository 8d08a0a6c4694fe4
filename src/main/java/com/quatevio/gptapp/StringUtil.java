package com.quatevio.gptapp;

import android.content.SharedPreferences;

/**
 * Preference helpers. putBoolean is also called as setBoolPref and setBoolean.
 */
public final class StringUtil {
    /** Stores a boolean preference; apply() writes it in the background. */
    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void setBoolPref(SharedPreferences prefs, String key, boolean value) {
        putBoolean(prefs, key, value);
    }

    public static void setBoolean(SharedPreferences prefs, String key, boolean value) {
        putBoolean(prefs, key, value);
    }
}
