// Stand-in for the SafeDK build plugin's Logger (not served here): the plugin adds a log line before
// calls it watches; here the line goes to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
