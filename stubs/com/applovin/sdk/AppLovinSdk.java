// Stand-in for the AppLovin MAX SDK's AppLovinSdk (not served here): one instance per process,
// and initializeSdk completes on the main looper, since there is no ad server to set up with.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private String mediationProvider;
    /**
     * Only logged here; MAX's AppLovinSdk also reports it through isInitialized(), which this stub
     * lacks.
     */
    private boolean initialized;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    /** Initialization completes on the main looper, after the current message. */
    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final AppLovinSdk sdk = getInstance(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdk.initialized = true;
                sdk.settings.log("SDK initialized, mediation provider " + sdk.mediationProvider);
                if (listener != null) listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** There are no mediated networks to inspect here, so the debugger is a log line. */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "Mediation debugger: initialized=" + initialized + ", provider="
                + mediationProvider + ", " + AppLovinPrivacySettings.describe() + ", mediated networks: none");
    }
}
