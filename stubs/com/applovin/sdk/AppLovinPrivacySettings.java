// Stand-in for the AppLovin MAX SDK's AppLovinPrivacySettings (not served here): keeps the flags
// for the process; no ad network here receives them.
package com.applovin.sdk;

import android.content.Context;

/**
 * No getters here, unlike MAX's class, which reads the flags back through methods such as
 * hasUserConsent(Context).
 */
public final class AppLovinPrivacySettings {
    private static boolean hasUserConsent, doNotSell, ageRestrictedUser;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
        ageRestrictedUser = value;
    }

    static String describe() {
        return "consent=" + hasUserConsent + ", doNotSell=" + doNotSell + ", ageRestricted=" + ageRestrictedUser;
    }
}
