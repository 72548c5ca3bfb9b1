/*
 * Bridges a Unity game to the AppLovin MAX mediation SDK through static state and methods. Init
 * sets privacy and consent flags and starts the SDK. Its completion callback starts analytics,
 * creates the app-open manager when configured, and tells Unity INIT_SUCCEED. Loading and the
 * banner, MREC and native show calls do nothing until that callback has set inited. Interstitial
 * and rewarded ads are created one per comma-separated unit ID read from the manifest, report back
 * by index when loaded, and are queued so each show call plays the oldest loaded one. Per-format
 * callbacks from the ad wrappers turn SDK events into string codes sent to the Unity object named
 * AdsManager.
 */
package com.zalnorix.unitylibs.ads;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.zalnorix.unitylibs.ads.max.AppOpenADManager;
import com.zalnorix.unitylibs.ads.max.InterstitialActivity;
import com.zalnorix.unitylibs.ads.max.ProgrammaticBannerAdActivity;
import com.zalnorix.unitylibs.ads.max.ProgrammaticMrecAdActivity;
import com.zalnorix.unitylibs.ads.max.RewardedAdActivity;
import com.zalnorix.unitylibs.ads.max.TemplateNativeAdActivity;
import com.zalnorix.unitylibs.analytics.FacebookManager;
import com.zalnorix.unitylibs.analytics.FirebaseManager;
import com.zalnorix.unitylibs.analytics.ThinkingAnalyticsManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;
import com.facebook.ads.AdSettings;
import com.unity3d.player.UnityPlayer;

import java.util.Stack;

import org.json.JSONObject;

public class AdsManager {

    /**
     * Log tag used for the DeviceUtil.DebugLog calls in this class.
     */
    static String TAG = "Ads";
    /**
     * Set true only inside the SDK initialization callback and never cleared. StartAdLoad,
     * ShowMediationDebugger and the banner, MREC and native show calls return early while it is
     * false, and those calls are not retried later.
     */
    static boolean inited;

    /**
     * Indices into interad of interstitials that finished loading. New indices are inserted at the
     * bottom (position 0) while pop takes from the top, so the queue is first-in first-out: loads
     * of 2 then 0 give [0, 2], and the next show plays 2.
     */
    static Stack<Integer> interStack = new Stack<>();
    /**
     * One slot per manifest entry, indexed by the position of its unit ID; an empty entry leaves
     * its slot null.
     */
    static InterstitialActivity[] interad;
    /**
     * True from the moment a queued interstitial is popped for showing until it closes or fails to
     * display; it blocks further shows and feeds IsShowAd.
     */
    static boolean isShowInter;

    /**
     * Same first-in first-out index queue as interStack, holding indices into rewardad.
     */
    static Stack<Integer> rewardStack = new Stack<>();
    static RewardedAdActivity[] rewardad;
    static boolean isShowReward;

    /**
     * Created on the first OnShowBanner that has a unit ID, then reused.
     */
    static ProgrammaticBannerAdActivity banner = null;
    /**
     * Last requested banner position; true means top.
     */
    static boolean bTop = false;

    static ProgrammaticMrecAdActivity mrec = null;
    static TemplateNativeAdActivity nativeAd = null;

    static AppOpenADManager appOpen;

    /**
     * Null until the SDK initialization callback stores the consent-flow geography reported by the
     * configuration.
     */
    public static AppLovinSdkConfiguration.ConsentFlowUserGeography cfug;

    static AppLovinSdk sdkinst;
    static boolean mUserConsent;
    /**
     * Privacy flags and the terms and privacy flow are configured before AppLovinSdk.getInstance,
     * so the instance is created from these settings. The listener runs asynchronously, so inited
     * is not yet true when Init returns; callers should wait for INIT_SUCCEED.
     */
    public static void Init(Context context) {
        DeviceUtil.DebugLog(TAG, "Init: 广告sdk初始化");

        AppLovinSdkSettings settings = new AppLovinSdkSettings(context);
        settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
        settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse("https://docs.example/privacy-policy"));
        settings.getTermsAndPrivacyPolicyFlowSettings().setTermsOfServiceUri(Uri.parse("https://docs.example/terms-of-service"));
        // Passes an empty data-processing-options list to the Facebook ads SDK.
        AdSettings.setDataProcessingOptions(new String[] {});
        // Marks the user as not age restricted, consenting and not opted out of sale, all before
        // the SDK starts.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
        AppLovinPrivacySettings.setHasUserConsent(true, context);
        AppLovinPrivacySettings.setDoNotSell(false, context);

        sdkinst = AppLovinSdk.getInstance(settings,context);
        sdkinst.setMediationProvider( "max" );
        sdkinst.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                DeviceUtil.DebugLog(TAG, "onSdkInitialized: 广告sdk初始化成功");
                inited = true;
                FirebaseManager.Init(context);
                FacebookManager.Init(context);

                //初始化AppOpen
                if (!TextUtils.isEmpty(DeviceUtil.readMetaStringFromManifest("Max_OPEN"))) {
                    appOpen = new AppOpenADManager(context);
                }

                cfug = configuration.getConsentFlowUserGeography();
                // Status codes from this class go to the Callback method of the Unity object named
                // AdsManager, as a single string argument.
                UnityPlayer.UnitySendMessage("AdsManager", "Callback", "INIT_SUCCEED");
            }
        });

    }

    /**
     * Must run after INIT_SUCCEED; before that it is a silent no-op. Calling it again rebuilds
     * both wrapper arrays, while the index queues keep their entries.
     */
    public static void StartAdLoad() {
        if(inited) {
            InitInterstitialAd();
            InitRewardedAd();
        }
    }

    public static void ShowMediationDebugger() {
        if (inited) {
            AppLovinSdk.getInstance( UnityPlayer.currentActivity ).showMediationDebugger();
        }
    }

    static void InitInterstitialAd() {
        DeviceUtil.DebugLog(TAG, "InitInterstitialAd: 插屏广告预加载");
        if(inited) {
            // Max_INTER is a comma-separated list of unit IDs. The position of each ID becomes the
            // index its wrapper reports back through OnInterstitalAdLoaded and the other
            // interstitial callbacks.
            String adids = DeviceUtil.readMetaStringFromManifest("Max_INTER");
            // split drops trailing empty strings, so "a,b," gives two entries. An empty value
            // gives one empty entry, which the loop skips, so no interstitial is created.
            String[] adidslist = adids.split(",");
            if(adidslist == null || adidslist.length < 1){
                return;
            }
            interad = new InterstitialActivity[adidslist.length];
            for (int i = 0; i < adidslist.length; i++) {
                if(TextUtils.isEmpty(adidslist[i])) continue;
                interad[i] = new InterstitialActivity();
                interad[i].onInit(i, adidslist[i]);
            }
        }
    }
    public static void OnInterstitalAdLoaded(int index) {
        DeviceUtil.DebugLog(TAG, "OnInterstitalAdLoaded: 插屏广告加载成功" + index);
        // Called by a wrapper once its ad is loaded, which makes the index available to
        // OnShowInterstitalAd.
        interStack.add(0, index);
    }
    public static boolean IsInterstialAdReady()
    {
        // Ready only when no interstitial is currently showing and at least one loaded index is
        // queued.
        return !isShowInter && interStack.isEmpty() == false;
    }
    public static void OnShowInterstitalAd()
    {
        if(IsInterstialAdReady()) {
            DeviceUtil.DebugLog(TAG, "OnShowInterstitalAd: " + interStack.toString());
            isShowInter = true;
            // Popping removes the index, so the same ad is not offered again until
            // OnInterstitalAdLoaded queues it once more.
            int index = interStack.pop();
            DeviceUtil.DebugLog(TAG, "OnShowInterstitalAd: 播放插屏广告"+index);
            interad[index].onShowAd();
        }
    }
    public static void OnInterstialAdDisplayed(int index) {
        DeviceUtil.DebugLog(TAG, "OnInterstialAdDisplayed: ");
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "INTERSTITIAL_DISPLAYED");
    }
    public static void OnInterstialAdDisplayFailed(int index) {
        DeviceUtil.DebugLog(TAG, "OnInterstialAdDisplayFailed: 插屏广告播放失败，尝试另外一个加载源");
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "INTERSTITIAL_DISPLAYFAILED");
        // Clearing the flag before retrying lets OnShowInterstitalAd pick the next queued source.
        // If the queue is empty, the call does nothing and nothing is marked as showing. Each
        // failure pops one more index, so the retries end when the queue runs out.
        isShowInter = false;
        OnShowInterstitalAd();
    }

    public static void OnInterstialClick(int index){
        DeviceUtil.DebugLog(TAG, "OnInterstialClick: ");
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "INTERSTITIAL_CLICK");

    }

    public static void OnInterstialAdOver(int index) {
        // Releases the showing lock, so the next OnShowInterstitalAd and IsShowAd see no
        // fullscreen interstitial.
        isShowInter = false;
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "INTERSTITIAL_CLOSE");
    }





    static void InitRewardedAd() {
        if (inited) {
            DeviceUtil.DebugLog(TAG, "InitRewardedAd: 激励广告预加载");

            // Same comma-separated layout as Max_INTER: the position of each ID in Max_REWARD is
            // the index its rewarded wrapper reports back.
            String adids = DeviceUtil.readMetaStringFromManifest("Max_REWARD");
            String[] adidslist = adids.split(",");
            if (adidslist == null || adidslist.length < 1) {
                return;
            }
            rewardad = new RewardedAdActivity[adidslist.length];
            for (int i = 0; i < adidslist.length; i++) {
                if (TextUtils.isEmpty(adidslist[i])) continue;
                rewardad[i] = new RewardedAdActivity();
                rewardad[i].onInit(i, adidslist[i]);
            }
        }
    }
    public static void OnRewardedAdLoaded(int index) {
        DeviceUtil.DebugLog(TAG, "OnRewardedAdLoaded: 激励广告加载成功" + index);
        rewardStack.add(0, index);
    }
    public static boolean IsRewardedAdReady()
    {
        // Ready only when no rewarded ad is showing and a loaded index is queued.
        return !isShowReward && rewardStack.isEmpty() == false;
    }
    public static void OnShowRewardedAd()
    {
        if(IsRewardedAdReady())
        {
            DeviceUtil.DebugLog(TAG, "OnShowRewardedAd: " + rewardStack.toString());
            isShowReward = true;
            int index = rewardStack.pop();
            DeviceUtil.DebugLog(TAG, "OnShowRewardedAd: 播放激励广告"+index);
            rewardad[index].onShowAd();
        }
    }
    public static void OnRewardedAdDisplayFailed(int index)
    {
        DeviceUtil.DebugLog(TAG, "OnRewardedAdDisplayFailed: 激励广告播放失败，尝试另外一个加载源");
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "REWARD_DISPLAYFAILED");
        // Same retry chain as for interstitials: the next queued rewarded source is tried, and an
        // empty queue ends the chain with isShowReward false.
        isShowReward = false;
        OnShowRewardedAd();
    }
    public static void OnRewardedAdDisplayed(int index)
    {
        DeviceUtil.DebugLog(TAG, "OnRewardedAdDisplayed: ");
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "REWARD_DISPLAYED");
    }
    public static void OnRewardedAdClicked(int index)
    {
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "REWARD_CLICK");
    }
    /**
     * Only rewarded == 1 sends REWARD_CLOSE; any other value, such as 0, sends REWARD_INTERRUPT.
     * The reward itself is signalled separately through OnRewardedAdReward.
     */
    public static void OnRewardedAdOver(int index, int rewarded)
    {
        DeviceUtil.DebugLog(TAG, "OnRewardedAdOver:==== " + rewarded);
        isShowReward = false;
        if (rewarded == 1) {
            UnityPlayer.UnitySendMessage("AdsManager", "Callback", "REWARD_CLOSE");
        } else {
            UnityPlayer.UnitySendMessage("AdsManager", "Callback", "REWARD_INTERRUPT");
        }
    }
    public static void OnRewardedAdStarted(int index) {
        DeviceUtil.DebugLog(TAG, "OnRewardedAdStarted: ");
    }
    public static void OnRewardedAdCompleted(int index) {
        DeviceUtil.DebugLog(TAG, "OnRewardedAdCompleted: ");
    }
    public static void OnRewardedAdReward(int index)
    {
        DeviceUtil.DebugLog(TAG, "OnRewardedAdReward: ");
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "REWARD_REWARDED");
    }








    /**
     * Returns early when the SDK is not ready or Max_BANNER is empty. The first call creates and
     * initializes the banner at the requested position. Later calls reuse it and only pass the new
     * position to onShowAd, so a changed Max_BANNER value is not picked up once the banner exists.
     */
    public static void OnShowBanner(boolean top) {
        if (!inited) {
            return;
        }
        DeviceUtil.DebugLog(TAG, "OnShowBanner: 拉起banner广告");
        String adid = DeviceUtil.readMetaStringFromManifest("Max_BANNER");
        if(TextUtils.isEmpty(adid)) return;
        bTop = top;
        if (banner == null) {
            banner = new ProgrammaticBannerAdActivity();
            banner.onInit(adid, bTop);
        } else {
            banner.onShowAd(bTop);
        }
    }
    /**
     * Does not check inited, and does nothing if no banner was ever created.
     */
    public static void OnHideBanner(){
        DeviceUtil.DebugLog(TAG, "OnHideBanner: 关闭banner广告");
        if (banner != null) {
            banner.onCloseAd();
        }
    }
    public static void OnBannerAdLoaded() {
        DeviceUtil.DebugLog(TAG, "OnBannerAdLoaded: ");
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "BANNER_LOADED");
    }
    public static void OnBannerAdLoadedFailed() {
        DeviceUtil.DebugLog(TAG, "OnBannerAdLoadedFailed: ");
    }
    public static void OnBannerAdHidden() {
        DeviceUtil.DebugLog(TAG, "OnBannerAdHidden: ");
    }
    public static void OnBannerAdDisplayFailed() {
        DeviceUtil.DebugLog(TAG, "OnBannerAdDisplayFailed: ");
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "BANNER_DISPLAYFAILED");
    }
    public static void OnBannerAdDisplayed() {
        DeviceUtil.DebugLog(TAG, "OnBannerAdDisplayed: ");
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "BANNER_DISPLAYED");
    }
    public static void OnBannerAdClicked() {
        DeviceUtil.DebugLog(TAG, "OnBannerAdClicked: ");
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "BANNER_CLICK");
    }
    public static void OnBannerAdExpanded() {
        DeviceUtil.DebugLog(TAG, "OnBannerAdExpanded: ");
    }
    public static void OnBannerAdCollaped() {
        DeviceUtil.DebugLog(TAG, "OnBannerAdCollaped: ");
    }






    /**
     * Unlike the banner, the single MREC wrapper gets onInit on every show call, with the current
     * Max_MREC value.
     */
    public static void OnShowMrec() {
        if (!inited) {
            return;
        }
        DeviceUtil.DebugLog(TAG, "OnShowMrec: 拉起Mrec广告");
        String adid = DeviceUtil.readMetaStringFromManifest("Max_MREC");
        if(TextUtils.isEmpty(adid)) return;
        if (mrec == null) {
            mrec = new ProgrammaticMrecAdActivity();
        }
        mrec.onInit(adid);
    }
    public static void OnHideMrec(){
        DeviceUtil.DebugLog(TAG, "OnHideMrec: 关闭Mrec广告");
        if (mrec != null) {
            mrec.onCloseAd();
            // Unity receives MREC events as INTERSPAGE codes. This close code is sent from the
            // hide call itself, not from an SDK callback, and only when a wrapper exists.
            UnityPlayer.UnitySendMessage("AdsManager", "Callback", "INTERSPAGE_CLOSE");
        }
    }
    public static void OnMrecAdLoaded() {
        DeviceUtil.DebugLog(TAG, "OnMrecAdLoaded: ");
    }
    public static void OnMrecAdLoadFailed() {
        DeviceUtil.DebugLog(TAG, "OnMrecAdLoadFailed: ");
    }
    public static void OnMrecAdHidden() {
        DeviceUtil.DebugLog(TAG, "OnMrecAdHidden: ");
    }
    public static void OnMrecAdDisplayFailed() {
        DeviceUtil.DebugLog(TAG, "OnMrecAdDisplayFailed: ");
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "INTERSPAGE_DISPLAYFAILED");
    }
    public static void OnMrecAdDisplayed() {
        DeviceUtil.DebugLog(TAG, "OnMrecAdDisplayed: ");
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "INTERSPAGE_DISPLAYED");
    }
    public static void OnMrecAdClicked() {
        DeviceUtil.DebugLog(TAG, "OnMrecAdClicked: ");
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "INTERSPAGE_CLICK");
    }
    public static void OnMrecAdExpanded() {
        DeviceUtil.DebugLog(TAG, "OnMrecAdExpanded: ");
    }
    public static void OnMrecAdCollapsed(){
        DeviceUtil.DebugLog(TAG, "OnMrecAdCollapsed: ");
    }







    /**
     * Follows the same pattern as OnShowMrec: one wrapper is kept, and onInit runs on each call
     * with Max_NATIVE.
     */
    public static void OnShowNativeAd() {
        if (!inited) {
            return;
        }
        DeviceUtil.DebugLog(TAG, "OnShowNativeAd: 拉起Native广告");
        String adid = DeviceUtil.readMetaStringFromManifest("Max_NATIVE");
        if(TextUtils.isEmpty(adid)) return;
        if (nativeAd == null) {
            nativeAd = new TemplateNativeAdActivity();
        }
        nativeAd.onInit(adid);
    }
    public static void OnHideNativeAd(){
        DeviceUtil.DebugLog(TAG, "OnHideNativeAd: 关闭Native广告");
        if (nativeAd != null) {
            nativeAd.onCloseAd();
            // NATIVE_CLOSE is sent from this hide call only when a native wrapper exists.
            UnityPlayer.UnitySendMessage("AdsManager", "Callback", "NATIVE_CLOSE");
        }
    }
    public static void OnNativeAdLoaded() {
        DeviceUtil.DebugLog(TAG, "OnNativeAdLoaded: ");
    }
    public static void OnNativeAdLoadFailed() {
        DeviceUtil.DebugLog(TAG, "OnNativeAdLoadFailed: ");
    }
    public static void OnNativeAdClicked() {
        DeviceUtil.DebugLog(TAG, "OnNativeAdClicked: ");
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "NATIVE_CLICK");
    }






    public static void OnAppOpenLoaded() {
        DeviceUtil.DebugLog(TAG, "OnAppOpenLoaded: ");
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "APPOPEN_LOADED");
    }
    /**
     * Does nothing without appOpen, which exists only after SDK initialization with Max_OPEN set.
     */
    public static void OnShowAppOpen() {
        if (appOpen == null) {
            return;
        }
        DeviceUtil.DebugLog(TAG, "OnShowAppOpen: 拉起AppOpen广告");
        // Records an appopen_request analytics event with no properties before asking the manager
        // to show.
        ThinkingAnalyticsManager.SetTrackEvent("appopen_request", (JSONObject) null);
        appOpen.showAdIfReady();
    }
    public static void OnAppOpenHidden()
    {
        UnityPlayer.UnitySendMessage("AdsManager", "Callback", "APPOPEN_HIDDEN");
    }






    /**
     * Sends the three values joined by commas; for example "INTER", 0.05 and "Net" become
     * "INTER,0.05,Net", with the double in Java's default string form.
     */
    public static void OnAdRevenuePaid(String adFormat, double Revenue, String NetworkName){
        UnityPlayer.UnitySendMessage("AdsManager", "OnAdRevenuePaid", adFormat +","+Revenue+","+NetworkName);
    }

    /**
     * True while an interstitial or rewarded ad holds its showing flag.
     */
    public static boolean IsShowAd()
    {
        return isShowInter || isShowReward;
    }


    /**
     * If building the JSON throws, nothing is sent to Unity.
     */
    public static void SendUnityAdImpressionData(String adType, String networkName, String placementId, String ecpm) {
        // The JSON goes to ImpressionCallback rather than Callback, with ecpm passed through as a
        // string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adtype", adType);
            jsonObject.put("networkName", networkName);
            jsonObject.put("placementId", placementId);
            jsonObject.put("ecpm", ecpm);
            UnityPlayer.UnitySendMessage("AdsManager", "ImpressionCallback", jsonObject.toString());
        } catch (Exception e) {}
    }



}
