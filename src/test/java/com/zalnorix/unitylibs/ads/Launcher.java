/*
 * Gives every test a cold start. It clears the static state of AdsManager, DeviceUtil and the SDK
 * stubs, builds the manifest's launch activity through Robolectric and drains the main looper.
 * Tests then change the manifest's meta-data or the network country through the helpers, and drive
 * the lifecycle through the kept controller.
 */
package com.zalnorix.unitylibs.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.FullscreenAd;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tenjin.android.TenjinSDK;
import com.unity3d.player.UnityPlayer;
import com.zalnorix.unitylibs.ZalnoRixActivity;
import com.zalnorix.unitylibs.model.runtimeJson;
import com.zalnorix.unitylibs.tools.DeviceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does from the manifest, after clearing what earlier tests left in static fields. */
public class Launcher {
    /**
     * Kept so tests can pause, resume and stop the same activity launch() started.
     */
    public static ActivityController<? extends Activity> controller;

    public static ZalnoRixActivity launch() throws Exception {
        // Static fields keep their values between tests, so without these resets a test would see
        // the ad slots, messages and events of the one before.
        AdsManager.interStack.clear();
        AdsManager.rewardStack.clear();
        AdsManager.isShowInter = AdsManager.isShowReward = AdsManager.inited = false;
        AdsManager.banner = null;
        AdsManager.mrec = null;
        AdsManager.nativeAd = null;
        AdsManager.appOpen = null;
        DeviceUtil.configJson = new runtimeJson();
        DeviceUtil.isConfigInit = false;
        DeviceUtil.mSharePath.clear();
        UnityPlayer.messages.clear();
        FirebaseAnalytics.events.clear();
        AppEventsLogger.events.clear();
        TenjinSDK.events.clear();
        TenjinSDK.attribution.clear();
        // Resets the revenue the MaxAd stub reports, and clears any pending display error.
        MaxAd.setRevenue(0);
        FullscreenAd.displayError = null;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume.
        controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Runs the posted start-up work, so the INIT_SUCCEED and APPOPEN_LOADED messages are in
        // place before a test looks.
        idle();
        // The cast fails if the manifest's launch activity is not a ZalnoRixActivity.
        return (ZalnoRixActivity) controller.get();
    }

    /** The manifest's meta-data as the app reads it; a test may change a value. */
    public static Bundle meta() {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager's own mutable package info, so a value put into this Bundle is what
        // the app reads on its next lookup.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    /** The network country that the device reports. */
    public static void setCountry(String iso) {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the country TelephonyManager reports from then on.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(iso);
    }

    public static void idle() {
        // Runs every task already due on the main looper; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
