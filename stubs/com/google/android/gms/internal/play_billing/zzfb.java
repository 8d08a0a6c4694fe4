package com.google.android.gms.internal.play_billing;

/** Stands in for Google Play Billing's internals (not served here): log record of a failed call (operation, result, details). */
public final class zzfb {
    int operation;
    zzfj result;
    zzfw details;

    public static zzfa zzv() {
        return new zzfa();
    }

    @Override
    public String toString() {
        return "failure of operation " + operation + ": " + result
                + (details != null ? ", " + details : "");
    }
}
