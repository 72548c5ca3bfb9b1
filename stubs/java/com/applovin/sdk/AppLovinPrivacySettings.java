// Stand-in for the AppLovin privacy settings (stubs/, compile and test only): keeps what it is given.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static boolean isAgeRestrictedUser;
    public static boolean hasUserConsent;
    public static boolean doNotSell;

    public static void setIsAgeRestrictedUser(boolean value, Context context) {
        isAgeRestrictedUser = value;
    }

    public static void setHasUserConsent(boolean value, Context context) {
        hasUserConsent = value;
    }

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }
}
