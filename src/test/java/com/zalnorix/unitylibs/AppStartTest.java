/*
 * Checks what a cold start leaves behind: the application class, the current activity shared with
 * Unity, the first two Unity messages, AppLovin consent, ThinkingData auto-tracking and ids. It
 * also checks how Tenjin attribution on each resume reaches the ThinkingData user, the saved notch
 * answer, debug-only lifecycle logging and the Unity2Android calls. Each test starts from
 * Launcher.launch, which clears static state first.
 */
package com.zalnorix.unitylibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.tenjin.android.TenjinSDK;
import com.unity3d.player.UnityPlayer;
import com.zalnorix.unitylibs.ads.Launcher;
import com.zalnorix.unitylibs.analytics.ThinkingAnalyticsManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private ZalnoRixActivity activity;
    private ThinkingAnalyticsSDK thinkingData;

    @Before
    public void launch() throws Exception {
        activity = Launcher.launch();
        // The tests read this instance's user, autoTrackTypes and distinct id to compare with what
        // the app's start-up set.
        thinkingData = ThinkingAnalyticsSDK.sharedInstance(activity, "", "");
    }

    @Test
    public void activityStartInitialisesAdsAndAnalyticsAndTellsUnity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApplication);
        assertSame(activity, ZalnoRixActivity.instance());
        assertSame(activity, UnityPlayer.currentActivity);
        // The start-up order is fixed: INIT_SUCCEED comes at index 0 and APPOPEN_LOADED at index
        // 1, which is why other tests read Unity messages from index 2 on.
        assertEquals("AdsManager.Callback(INIT_SUCCEED)", UnityPlayer.messages.get(0));
        assertEquals("AdsManager.Callback(APPOPEN_LOADED)", UnityPlayer.messages.get(1));
        assertTrue(AppLovinPrivacySettings.hasUserConsent);
        assertFalse(AppLovinPrivacySettings.doNotSell);
        assertEquals(4, thinkingData.autoTrackTypes.size());
        assertEquals(thinkingData.getDistinctId(), ThinkingAnalyticsManager.GetDistinctId());
    }

    @Test
    public void everyResumeConnectsTenjinAndKeepsTheFirstNetworkOnce() throws Exception {
        TenjinSDK.setAttribution("ad_network", "unityads");
        TenjinSDK.setAttribution("campaign_id", "c1");
        // Pausing then resuming runs onResume again, where the attribution set above is read.
        Launcher.controller.pause().resume();
        TenjinSDK.setAttribution("ad_network", "applovin");
        Launcher.controller.pause().resume();
        JSONObject user = thinkingData.user;
        // With unityads on the first resume and applovin on the second, AD_NETWORK follows the
        // latest resume while First_AD_NETWORK keeps the first value.
        assertEquals("applovin", user.getString("AD_NETWORK"));
        assertEquals("unityads", user.getString("First_AD_NETWORK"));
        assertEquals("c1", user.getString("CAMPAIGN_ID"));
        assertTrue(activity.tenjinSDK.connected);
        assertEquals(TenjinSDK.AppStoreType.googleplay, activity.tenjinSDK.appStore);
    }

    @Test
    public void windowAttachSavesTheNotchAnswer() {
        // Robolectric's window reports no cutout, so the answer is false, but the key must still
        // be written.
        assertFalse(DeviceUtil.IsNotchScreen());
        assertTrue(activity.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).contains("NOTCH_SCREEN"));
    }

    @Test
    public void lifecycleIsLoggedInDebugModeOnly() {
        assertTrue(ShadowLog.getLogsForTag("ZalnoRix").stream().anyMatch(log -> log.msg.equals("onResume: ZalnoRixActivity")));
        // meta() changes the manifest value the app reads; clearing the log afterwards means only
        // logs from pause and stop are checked.
        Launcher.meta().putBoolean("DEBUG_MODEL", false);
        ShadowLog.clear();
        Launcher.controller.pause().stop();
        assertTrue(ShadowLog.getLogsForTag("ZalnoRix").isEmpty());
    }

    @Test
    public void unity2AndroidKeepsTheLogAndTheNameAndShowsMessages() {
        Unity2Android.SetLOG("hello");
        // SetLOG also sends "Canvas.GetLOG()" to Unity, as the most recent message.
        assertEquals("Canvas.GetLOG()", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
        assertEquals("hello", Unity2Android.GetLOG());
        Unity2Android unity2Android = new Unity2Android();
        unity2Android.SetName("player");
        assertEquals("player", unity2Android.GetName());
        Unity2Android.ShowMsg("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }
}
