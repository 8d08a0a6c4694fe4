// Stand-in for the AppLovin MAX SDK's AppLovinSdkConfiguration (not served here): the value that
// initialization hands to its listener; the app reads nothing from it.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
