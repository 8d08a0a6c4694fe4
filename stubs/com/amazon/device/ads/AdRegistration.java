// Stand-in for Amazon Publisher Services' AdRegistration (not served here): registers the app key
// and the settings for the process; a bid request made before registration fails.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static AdRegistration instance;

    final String appKey;
    static DTBAdNetworkInfo networkInfo;
    static String[] mraidVersions;
    static MRAIDPolicy mraidPolicy;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    /**
     * The context is ignored in this stub, while the library uses it to initialize the SDK.
     */
    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null || !instance.appKey.equals(appKey)) instance = new AdRegistration(appKey);
        return instance;
    }

    static synchronized boolean isRegistered() {
        return instance != null;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        networkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }
}
