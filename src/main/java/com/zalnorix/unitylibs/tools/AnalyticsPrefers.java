/*
 * Stores ad and attribution IDs and two consent flags in one private preference file, one key per
 * value. Each setter writes in the background through apply, and each getter returns "" or false
 * when nothing was stored under its key. Every call goes through the application context, so any
 * Context the caller has will work, and all values land in the same file.
 */
package com.zalnorix.unitylibs.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AnalyticsPrefers {
    private static final String USER_PROPERTY_FILE = "Analytics_User_property";

    private static final String TRACK_NETWORK = "TRACK_NETWORK";
    private static final String USER_IDFA = "USER_IDFA";
    private static final String OAID_NETWORK = "KK_OAID_NETWORK";
    private static final String GPS_ADID_NETWORK = "KK_GPS_ADID_NETWORK";
    private static final String USER_GP_GAID = "KK_USER_GP_GAID";
    private static final String USER_GP_ADMOB_GDPR = "user_gp_admob_gdpr";
    private static final String USER_GP_MAX_GDPR = "user_gp_max_gdpr";

    /**
     * The application context is resolved first, so an Activity passed in is only used for this
     * lookup and is not held.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(USER_PROPERTY_FILE, Context.MODE_PRIVATE);
    }

    public static void setTrackNetwork(Context context, String trackNetwork) {
        getSharedPreferences(context).edit().putString(TRACK_NETWORK, trackNetwork).apply();
    }

    public static String getTrackNetwork(Context context) {
        return getSharedPreferences(context).getString(TRACK_NETWORK, "");
    }

    /**
     * apply returns at once and writes to disk later, so a get right after a set in the same
     * process still sees the new value.
     */
    public static void setUserIDFA(Context context, String idfa) {
        getSharedPreferences(context).edit().putString(USER_IDFA, idfa).apply();
    }

    public static String getUserIDFA(Context context) {
        return getSharedPreferences(context).getString(USER_IDFA, "");
    }

    public static void setUserOAID(Context context, String oaid) {
        // An empty or null OAID is ignored, so a value stored earlier survives; setTrackNetwork,
        // setUserIDFA and setUserGAID store empty strings as given.
        if (TextUtils.isEmpty(oaid)) return;
        getSharedPreferences(context).edit().putString(OAID_NETWORK, oaid).apply();
    }

    public static String getUserOAID(Context context) {
        return getSharedPreferences(context).getString(OAID_NETWORK, "");
    }

    public static void setGpsAdId(Context context, String adId) {
        // Same guard as setUserOAID: an empty ad ID never overwrites a stored one.
        if (TextUtils.isEmpty(adId)) return;
        getSharedPreferences(context).edit().putString(GPS_ADID_NETWORK, adId).apply();
    }

    public static String getGpsAdId(Context context) {
        return getSharedPreferences(context).getString(GPS_ADID_NETWORK, "");
    }

    public static void setUserGAID(Context context, String gaId) {
        getSharedPreferences(context).edit().putString(USER_GP_GAID, gaId).apply();
    }

    public static String getUserGAID(Context context) {
        return getSharedPreferences(context).getString(USER_GP_GAID, "");
    }

    public static void setUserAdmobGDPR(Context context, boolean gp_gdpr) {
        getSharedPreferences(context).edit().putBoolean(USER_GP_ADMOB_GDPR, gp_gdpr).apply();
    }

    public static boolean getUserAdmobGDPR(Context context) {
        // Reads false until a value has been stored, so no stored answer and a stored false look
        // the same to callers.
        return getSharedPreferences(context).getBoolean(USER_GP_ADMOB_GDPR, false);
    }

    public static void setUserMaxGDPR(Context context, boolean gp_gdpr) {
        getSharedPreferences(context).edit().putBoolean(USER_GP_MAX_GDPR, gp_gdpr).apply();
    }

    public static boolean getUserMaxGDPR(Context context) {
        return getSharedPreferences(context).getBoolean(USER_GP_MAX_GDPR, false);
    }

}
