package com.google.android.gms.internal.play_billing;

/** Stands in for Google Play Billing's internals (not served here): log record of a successful call (operation, details). */
public final class zzff {
    int operation;
    zzfw details;

    public static zzfe zzv() {
        return new zzfe();
    }

    @Override
    public String toString() {
        return "success of operation " + operation + (details != null ? ", " + details : "");
    }
}
