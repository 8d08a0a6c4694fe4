package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

/**
 * Stands in for Google Play Billing's internals (not served here): logging, and reading the response code and debug message of a service reply.
 */
public final class zzb {
    private zzb() {}

    public static void zzi(String tag, String message) {
        Log.i(tag, message);
    }

    public static void zzj(String tag, String message) {
        Log.w(tag, message);
    }

    public static void zzk(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }

    /** The reply's response code; 6 (ERROR) for a missing reply. */
    public static int zzb(Bundle reply, String tag) {
        if (reply == null) {
            zzj(tag, "Unexpected null bundle received!");
            return 6;
        }
        return reply.getInt("RESPONSE_CODE", 0);
    }

    /** The reply's debug message, or "". */
    public static String zzf(Bundle reply, String tag) {
        return reply == null ? "" : reply.getString("DEBUG_MESSAGE", "");
    }
}
