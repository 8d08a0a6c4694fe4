package com.google.android.gms.internal.play_billing;

/** Stands in for Google Play Billing's internals (not served here): log record of a call's result. */
public final class zzfj {
    int code;
    String message = "";
    int reason;

    public static zzfh zzv() {
        return new zzfh();
    }

    @Override
    public String toString() {
        return "result " + code + " (" + message + "), reason " + reason;
    }
}
