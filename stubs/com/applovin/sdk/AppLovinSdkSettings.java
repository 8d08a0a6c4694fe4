// Stand-in for the AppLovin MAX SDK's AppLovinSdkSettings (not served here): verbose logging turns
// on the stand-ins' log lines.
package com.applovin.sdk;

import android.util.Log;

public final class AppLovinSdkSettings {
    private boolean verbose;

    AppLovinSdkSettings() {
    }

    public void setVerboseLogging(boolean enabled) {
        verbose = enabled;
    }

    void log(String message) {
        if (verbose) Log.d("AppLovinSdk", message);
    }
}
