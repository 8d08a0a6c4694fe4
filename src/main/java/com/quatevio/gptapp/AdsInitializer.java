/*
 * Sets up the Amazon and AppLovin ad SDKs and reports the outcome through an InitCallback. Amazon
 * registration runs at most once per process, guarded by amazonRegistered. The static flags
 * initializing and timedOut are shared between initialize() and the AppLovin completion listener.
 * A 60-second timer is started before any SDK work. The listener cancels that timer and reports
 * onInitialized only while timedOut is still false. An exception during setup cancels the timer
 * and reports onInitFailure instead.
 */
package com.quatevio.gptapp;

import android.content.Context;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import app.chat.AppUtils;
import app.chat.DelayedTask;

public final class AdsInitializer {

    public interface InitCallback {
        void onInitialized();
        void onTimeout();
        void onInitFailure();
    }

    /**
     * Set while an initialize() call is in progress, and cleared on success or on an exception.
     */
    public static boolean initializing = false;

    // True if the initialization took longer than the timeout.
    public static boolean timedOut = false;

    /**
     * Started at the beginning of each initialize() call and cancelled by whichever of success or
     * exception comes first.
     */
    public static final DelayedTask initTimeout = new DelayedTask();

    // True if we have initialized Amazon ad network
    public static boolean amazonRegistered = false;

    public static void initialize(Context context, InitCallback callback) {
        // A call made while another is still in progress reports onInitialized at once and does
        // not start a second setup or timer.
        if (initializing) {
            callback.onInitialized();
            return;
        }

        initializing = true;
        // Reset on every new attempt, so a completion from this attempt takes the normal success
        // branch unless the flag is set again.
        timedOut = false;

        // Set a 60 second timer for the SDK initialization.
        initTimeout.start(60000, new androidx.camera.core.impl.DeferredCallDispatcher(callback, 21));

        // The flag is never cleared, so later calls skip the Amazon setup and only repeat the
        // AppLovin part.
        if (!amazonRegistered) {
            AdRegistration.getInstance( "YOUR_AMAZON_APP_KEY", GptApp.instance );
            AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
            AdRegistration.setMRAIDSupportedVersions( new String[] { "1.0", "2.0", "3.0" } );
            AdRegistration.setMRAIDPolicy( MRAIDPolicy.CUSTOM );
            amazonRegistered = true;
        }

        try {
            AppLovinSdk.getInstance(context.getApplicationContext()).setMediationProvider( "max" );
            AppLovinPrivacySettings.setHasUserConsent( true, context.getApplicationContext() );
            AppLovinPrivacySettings.setDoNotSell( false, context.getApplicationContext() );
            AppLovinPrivacySettings.setIsAgeRestrictedUser( false, context.getApplicationContext() );
            AppLovinSdk.initializeSdk(context.getApplicationContext(), new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration appLovinSdkConfiguration) {
                    AppLog.log("AppLovinUtil", "Applovin SDK initialized.");

                    AppUtils.logAnalyticsEvent("AdsSdkInitialized", null, null);

                    // When timedOut is set, the listener only logs. initTimeout, initializing and
                    // the callback are left untouched.
                    if ( timedOut ) {
                        AppLog.error("AppLovinUtil", "Delayed AppLovin Init", "The AppLovin SDK took a long time to initialize.");
                    } else {
                        initTimeout.cancel();
                        initializing = false;
                        callback.onInitialized();
                    }
                }
            } );
        } catch (Exception e) {
            // An exception thrown during setup cancels the timer and is reported to the callback
            // as onInitFailure().
            AppLog.error("AppLovinUtil", "AppLovin Init Exception", "The " +
                    "AppLovin SDK threw an exception on initialization.", e);
            initTimeout.cancel();
            initializing = false;
            callback.onInitFailure();
        }
    }
}
