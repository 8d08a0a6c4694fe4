/*
 * One helper that writes a single boolean preference through a fresh editor on each call.
 */
package com.quatevio.gptapp;

import android.content.SharedPreferences;

/**
 * Preference helpers.
 */
public final class PrefUtil {
    /** Stores a boolean preference; apply() writes it in the background. */
    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
