/*
 * Drives AdsManager's static API after a fresh launch and judges it by what reaches
 * UnityPlayer.messages, Firebase and ThinkingData events and the views in the decor view. The
 * first two Unity messages come from start-up, so sublists start at index 2. MaxAd.setRevenue and
 * FullscreenAd.displayError set what the SDK stubs report next, and Launcher.idle runs the posted
 * work that delivers displays, closes and callbacks.
 */
package com.zalnorix.unitylibs.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.FullscreenAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;
import com.zalnorix.unitylibs.ZalnoRixActivity;
import com.zalnorix.unitylibs.ads.max.AppOpenADManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    /**
     * One error reused for every load and display failure the tests inject.
     */
    private static final MaxError ERROR = new MaxError(-1, "failed");
    private ZalnoRixActivity activity;

    @Before
    public void launch() throws Exception {
        activity = Launcher.launch();
    }

    /**
     * The live list, so later reads see messages sent after this call.
     */
    private static List<String> unity() {
        return UnityPlayer.messages;
    }

    /**
     * Counts Firebase events by name only, ignoring their parameters.
     */
    private static long firebase(String name) {
        return FirebaseAnalytics.events.stream().filter(e -> e.first.equals(name)).count();
    }

    /**
     * Only direct children of the decor view are searched; the first instance of the type is
     * returned, and null after a hide means the view was removed.
     */
    private <T extends View> T view(Class<T> type) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (type.isInstance(decor.getChildAt(i))) return type.cast(decor.getChildAt(i));
        }
        return null;
    }

    /**
     * ThinkingData event names in the order they were tracked; an event with no "#event_name" maps
     * to "".
     */
    private static List<String> taEvents() throws Exception {
        List<JSONObject> events = ThinkingAnalyticsSDK.sharedInstance(UnityPlayer.currentActivity, "", "").events;
        return Arrays.asList(events.stream().map(e -> e.optString("#event_name")).toArray(String[]::new));
    }

    @Test
    public void startAdLoadPreloadsEverySlotAndBlankEntriesLeaveAnEmptySlot() throws Exception {
        // The middle entry of "inter-a,,inter-c" is blank, so three slots are made and slot 1
        // stays null.
        Launcher.meta().putString("Max_INTER", "inter-a,,inter-c");
        AdsManager.StartAdLoad();
        Launcher.idle();
        assertEquals(3, AdsManager.interad.length);
        assertNull(AdsManager.interad[1]);
        // Only the loaded slots 2 and 0 are queued, slot 2 first.
        assertEquals(Arrays.asList(2, 0), AdsManager.interStack);
        assertEquals(2, AdsManager.rewardad.length);
        assertTrue(AdsManager.IsInterstialAdReady());
        assertTrue(AdsManager.IsRewardedAdReady());
    }

    @Test
    public void interstitialShowsTheOldestLoadedAdOnceAndReportsRevenue() {
        AdsManager.StartAdLoad();
        Launcher.idle();
        // 0.0025 in revenue is reported to Unity as an ecpm of "2.5", which is 0.0025 × 1000.
        MaxAd.setRevenue(0.0025);
        AdsManager.OnShowInterstitalAd();
        // Before idle runs, the one loaded ad is taken, so nothing is ready and a show is in
        // progress.
        assertFalse(AdsManager.IsInterstialAdReady());
        assertTrue(AdsManager.IsShowAd());
        // A second call during the show adds no messages: the expected list holds a single
        // DISPLAYED.
        AdsManager.OnShowInterstitalAd();
        Launcher.idle();
        assertEquals(Arrays.asList("AdsManager.Callback(INTERSTITIAL_DISPLAYED)",
                "AdsManager.ImpressionCallback({\"adtype\":\"inter\",\"networkName\":\"AppLovin\",\"placementId\":\"inter-unit-a\",\"ecpm\":\"2.5\"})",
                "AdsManager.Callback(INTERSTITIAL_CLOSE)"), unity().subList(2, unity().size()));
        assertEquals(1, firebase("ad_impression"));
        assertEquals(1, firebase("Ad_Impression_Revenue"));
        assertFalse(AdsManager.IsShowAd());
        // After the show, the test expects the queue to read 0 then 1.
        assertEquals(Arrays.asList(0, 1), AdsManager.interStack);
        AdsManager.interad[0].onAdClicked(new MaxAd("inter-unit-a", MaxAdFormat.INTERSTITIAL));
        assertTrue(unity().contains("AdsManager.Callback(INTERSTITIAL_CLICK)"));
    }

    @Test
    public void aDisplayFailureTriesTheNextLoadedAd() {
        AdsManager.StartAdLoad();
        Launcher.idle();
        // Only the next display fails; the test expects the next loaded ad, inter-unit-b, to
        // produce the impression at index 4.
        FullscreenAd.displayError = ERROR;
        AdsManager.OnShowInterstitalAd();
        Launcher.idle();
        assertEquals("AdsManager.Callback(INTERSTITIAL_DISPLAYFAILED)", unity().get(2));
        assertTrue(unity().get(4).contains("inter-unit-b"));
        FullscreenAd.displayError = ERROR;
        AdsManager.OnShowRewardedAd();
        Launcher.idle();
        assertTrue(unity().contains("AdsManager.Callback(REWARD_DISPLAYFAILED)"));
        // A rewarded display failure still ends with REWARD_CLOSE as the last message.
        assertEquals("AdsManager.Callback(REWARD_CLOSE)", unity().get(unity().size() - 1));
    }

    @Test
    public void rewardedClosesWithTheRewardOrReportsAnInterruption() {
        AdsManager.StartAdLoad();
        Launcher.idle();
        AdsManager.OnShowRewardedAd();
        assertTrue(AdsManager.IsShowAd());
        Launcher.idle();
        // Index 3 lies between DISPLAYED and REWARDED and is skipped; the reward is reported
        // before the close.
        assertEquals(Arrays.asList("AdsManager.Callback(REWARD_DISPLAYED)", "AdsManager.Callback(REWARD_REWARDED)",
                "AdsManager.Callback(REWARD_CLOSE)"), Arrays.asList(unity().get(2), unity().get(4), unity().get(5)));
        AdsManager.rewardad[1].onAdClicked(new MaxAd("reward-unit-b", MaxAdFormat.REWARDED));
        // Clicking and hiding slot 1 with no reward between them makes the close arrive as
        // REWARD_INTERRUPT.
        AdsManager.rewardad[1].onAdHidden(new MaxAd("reward-unit-b", MaxAdFormat.REWARDED));
        assertEquals(Arrays.asList("AdsManager.Callback(REWARD_CLICK)", "AdsManager.Callback(REWARD_INTERRUPT)"),
                unity().subList(6, 8));
    }

    @Test
    public void loadFailuresRetryWithGrowingDelaysThatALoadResets() {
        AdsManager.StartAdLoad();
        Launcher.idle();
        // Each failure doubles the retry delay from 2 s up to a cap of 64 s: 2, 4, 8, 16, 32, 64,
        // 64.
        long[] seconds = {2, 4, 8, 16, 32, 64, 64};
        for (long expected : seconds) {
            AdsManager.interad[0].onAdLoadFailed("inter-unit-a", ERROR);
            Duration last = shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime();
            // The last scheduled task time minus the current uptime is the delay just set.
            assertEquals(expected * 1000, last.toMillis() - SystemClock.uptimeMillis());
        }
        // Letting the 64 s retry run counts as a load, so the next failure starts again at 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(64));
        AdsManager.interad[0].onAdLoadFailed("inter-unit-a", ERROR);
        assertEquals(2000, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
    }

    @Test
    public void revenueRulesFollowTheRemoteConfig() {
        AdsManager.StartAdLoad();
        Launcher.idle();
        // With rate_ARO "2,1", three rewarded shows give two ad_impression events, and each show
        // is counted.
        DeviceUtil.configJson.rate_ARO = "2,1";
        for (int i = 0; i < 3; i++) {
            AdsManager.OnShowRewardedAd();
            Launcher.idle();
        }
        assertEquals(2, firebase("ad_impression"));
        assertEquals(3, DeviceUtil.GetShowAdNum());
        DeviceUtil.configJson.rate_ARO = "";
        for (int i = 0; i < 2; i++) {
            AdsManager.OnShowInterstitalAd();
            Launcher.idle();
        }
        assertEquals(4, firebase("ad_impression"));
        // With rate_ARO empty, two interstitials add two impressions (4 in all) while the show
        // count stays at 3.
        assertEquals(3, DeviceUtil.GetShowAdNum());
        // With open_ARO at 0, neither ad type adds an impression.
        DeviceUtil.configJson.open_ARO = 0;
        AdsManager.OnShowInterstitalAd();
        AdsManager.OnShowRewardedAd();
        Launcher.idle();
        assertEquals(4, firebase("ad_impression"));
    }

    @Test
    public void taichiRevenueIsCarriedBelowOneCentAndSentFromIt() {
        AdsManager.StartAdLoad();
        Launcher.idle();
        MaxAd.setRevenue(0.004);
        AdsManager.OnShowInterstitalAd();
        Launcher.idle();
        // 0.004 is below one cent, so it is held and no Total_Ads_Revenue_001 is sent.
        assertEquals(0.004, DeviceUtil.GetTaichiVal(), 1e-6);
        assertEquals(0, firebase("Total_Ads_Revenue_001"));
        MaxAd.setRevenue(0.007);
        AdsManager.OnShowRewardedAd();
        Launcher.idle();
        assertEquals(1, firebase("Total_Ads_Revenue_001"));
        // 0.004 + 0.007 = 0.011 reaches one cent, so one event carries 0.011 and the held value
        // drops to 0.
        assertEquals(0.011, FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1).second.getDouble("value"), 1e-6);
        assertEquals(0, DeviceUtil.GetTaichiVal(), 0);
    }

    @Test
    public void bannerShowsAtTheTopOrBottomAndHides() {
        AdsManager.OnShowBanner(true);
        Launcher.idle();
        MaxAdView banner = view(MaxAdView.class);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        banner.performClick();
        assertEquals(Arrays.asList("AdsManager.Callback(BANNER_LOADED)", "AdsManager.Callback(BANNER_DISPLAYED)",
                "AdsManager.Callback(BANNER_CLICK)"), unity().subList(2, 5));
        AdsManager.OnHideBanner();
        Launcher.idle();
        assertNull(view(MaxAdView.class));
        // Hiding removes the view and stops auto-refresh on the same banner object that a later
        // show reuses, as the check at 584 on that object shows.
        assertFalse(banner.autoRefresh);
        AdsManager.OnShowBanner(false);
        Launcher.idle();
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) view(MaxAdView.class).getLayoutParams()).gravity);
        assertTrue(banner.autoRefresh);
        // Calling the listener directly checks that a display failure is forwarded to Unity.
        AdsManager.banner.onAdDisplayFailed(null, ERROR);
        assertTrue(unity().contains("AdsManager.Callback(BANNER_DISPLAYFAILED)"));
    }

    @Test
    public void mrecShowsCentredAndCloses() {
        AdsManager.OnShowMrec();
        Launcher.idle();
        MaxAdView mrec = view(MaxAdView.class);
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) mrec.getLayoutParams()).gravity);
        mrec.performClick();
        AdsManager.mrec.onAdDisplayFailed(null, ERROR);
        AdsManager.OnHideMrec();
        Launcher.idle();
        assertNull(view(MaxAdView.class));
        // The MREC reports to Unity under the INTERSPAGE names, in display, click, failure and
        // close order.
        assertEquals(Arrays.asList("AdsManager.Callback(INTERSPAGE_DISPLAYED)", "AdsManager.Callback(INTERSPAGE_CLICK)",
                "AdsManager.Callback(INTERSPAGE_DISPLAYFAILED)", "AdsManager.Callback(INTERSPAGE_CLOSE)"), unity().subList(2, 6));
    }

    @Test
    public void nativeAdShowsClicksAndCloses() {
        AdsManager.OnShowNativeAd();
        Launcher.idle();
        view(MaxNativeAdView.class).performClick();
        AdsManager.OnHideNativeAd();
        Launcher.idle();
        assertNull(view(MaxNativeAdView.class));
        // The native ad's click and close are the only Unity messages after start-up.
        assertEquals(Arrays.asList("AdsManager.Callback(NATIVE_CLICK)", "AdsManager.Callback(NATIVE_CLOSE)"), unity().subList(2, 4));
    }

    @Test
    public void appOpenShowsWhenReadyAndReportsRevenue() throws Exception {
        // The app-open ad loaded at start-up, so showing it hides it and then loads the next one,
        // giving HIDDEN then LOADED.
        AdsManager.OnShowAppOpen();
        Launcher.idle();
        AdsManager.appOpen.onAdClicked(new MaxAd("appopen-unit", MaxAdFormat.APP_OPEN));
        assertEquals(Arrays.asList("appopen_request", "appopen_show", "appopen_click"), taEvents().subList(taEvents().size() - 3, taEvents().size()));
        assertEquals(Arrays.asList("AdsManager.Callback(APPOPEN_HIDDEN)", "AdsManager.Callback(APPOPEN_LOADED)"), unity().subList(2, 4));
        assertTrue(ShadowLog.getLogsForTag("OpenAD").stream().anyMatch(log -> log.msg.startsWith("onAdRevenuePaid")));
    }

    @Test
    public void appOpenLoadsThenShowsWhenNotReadyAndAfterADisplayFailure() throws Exception {
        // A fresh manager has not loaded yet; a show must still end with APPOPEN_HIDDEN.
        AdsManager.appOpen = new AppOpenADManager(activity);
        AdsManager.OnShowAppOpen();
        Launcher.idle();
        assertEquals("AdsManager.Callback(APPOPEN_HIDDEN)", unity().get(2));
        FullscreenAd.displayError = ERROR;
        AdsManager.OnShowAppOpen();
        Launcher.idle();
        // After a display failure Unity is still told HIDDEN, and both attempts count as
        // appopen_show.
        assertEquals("AdsManager.Callback(APPOPEN_HIDDEN)", unity().get(4));
        assertEquals(2, taEvents().stream().filter("appopen_show"::equals).count());
        AdsManager.appOpen = null;
        // With no manager, the call must return without throwing.
        AdsManager.OnShowAppOpen();
    }

    @Test
    public void revenueReachesUnityAndTheMediationDebuggerOpens() {
        AdsManager.OnAdRevenuePaid("INTER", 0.0123, "X");
        // The arguments reach Unity joined with commas, values unchanged.
        assertEquals("AdsManager.OnAdRevenuePaid(INTER,0.0123,X)", unity().get(2));
        AdsManager.ShowMediationDebugger();
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").stream().anyMatch(log -> log.msg.startsWith("showMediationDebugger")));
    }
}
