package com.google.android.gms.internal.play_billing;

/** Stands in for Google Play Billing's internals (not served here): the client a log record comes from. */
public final class zzfm {
    final String version;
    final String packageName;

    public zzfm(String version, String packageName) {
        this.version = version;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return packageName + " (billing " + version + ")";
    }
}
