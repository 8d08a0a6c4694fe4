package com.google.android.gms.internal.play_billing;

/**
 * Stands in for Google Play Billing's internals (not served here): argument checks.
 */
public final class zzm {
    private zzm() {}

    public static <T> T zzc(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
