/*
 * Loads and shows one AppLovin MAX rewarded ad unit for a Unity game and forwards each lifecycle
 * callback to AdsManager, tagged with the slot index given to onInit. onInit must run first: it
 * binds the ad to the current Unity activity, registers this object for ad and revenue callbacks,
 * and starts the first load. Failed loads retry with exponential backoff, and hidden or failed
 * displays start a fresh load so an ad is ready for the next onShowAd. Paid revenue is sent to
 * Unity and, when remote config enables it, logged to Firebase with sampling and a running revenue
 * total.
 */
package com.zalnorix.unitylibs.ads.max;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.analytics.FirebaseManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAdActivity extends Activity implements MaxRewardedAdListener, MaxAdRevenueListener {
    private MaxRewardedAd rewardedAd;
    /**
     * Counts consecutive load failures; it sets the retry delay and is reset to zero on each
     * successful load.
     */
    private int retryAttempt;
    /**
     * Slot index passed with every AdsManager callback so the Unity side can tell ad units apart.
     */
    private int nIndex;
    String TAG = "RewardAds";
    public void onInit(final int nIndex,final String adsid){
        this.nIndex = nIndex;
        // The ad is tied to UnityPlayer's current activity rather than to this object.
        rewardedAd = MaxRewardedAd.getInstance(adsid,UnityPlayer.currentActivity);
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);
        onLoadAd();
    }
    void onLoadAd(){
        if (rewardedAd != null){
            rewardedAd.loadAd();
        }
    }
    public void onShowAd(){
        // When the ad is not ready yet, nothing is shown and no callback fires.
        if(rewardedAd!=null && rewardedAd.isReady())
            rewardedAd.showAd();
    }
    @Override
    public void onAdLoaded(MaxAd ad) {
        AdsManager.OnRewardedAdLoaded(nIndex);
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        retryAttempt++;
        // The delay doubles with each failure and is capped at 64 s. Attempt 1 waits 2 s, attempt
        // 3 waits 8 s, and attempt 6 or later waits 2^6 = 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );
        // The Handler binds to the looper of the thread running this callback, and the retry runs
        // on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadAd();
            }
        }, delayMillis );
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        AdsManager.OnRewardedAdDisplayFailed(nIndex);
        // Reloads at once so that a later onShowAd finds a ready ad.
        onLoadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        AdsManager.OnRewardedAdDisplayed(nIndex);
        DeviceUtil.DebugLog(TAG, "onAdDisplayed===" + maxAd.getRevenue() + "===" + maxAd.getNetworkName(), true);
        JSONObject json = new JSONObject();
        try {
            json.put("country", AppLovinSdk.getInstance(UnityPlayer.currentActivity).getConfiguration().getCountryCode());
            json.put("network_name", maxAd.getNetworkName());
            json.put("adunit_id", maxAd.getAdUnitId());
            json.put("adunit_format", maxAd.getFormat().getLabel());
            json.put("placement", maxAd.getPlacement());
            json.put("creative_id", maxAd.getCreativeId());
            json.put("revenue", maxAd.getRevenue());
        } catch (JSONException ex) {
        }
    }


    @Override
    public void onAdClicked(MaxAd maxAd) {
        AdsManager.OnRewardedAdClicked(nIndex);
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("testint", 100);
        parameters.put("teststr", "hello_world");
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        // rewardChk is reported before it is cleared. AdsManager therefore learns whether
        // onUserRewarded fired during this showing (1) or not (0), and the reload then prepares
        // the next ad.
        AdsManager.OnRewardedAdOver(nIndex,rewardChk);
        onLoadAd();
        rewardChk = 0;
    }

    @Override
    public void onRewardedVideoStarted(MaxAd maxAd) {
        AdsManager.OnRewardedAdStarted(nIndex);
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd) {
        AdsManager.OnRewardedAdCompleted(nIndex);
    }
    /**
     * Reward flag for the current showing: onUserRewarded sets it to 1, and onAdHidden resets it
     * to 0.
     */
    int rewardChk;
    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        rewardChk = 1;
        AdsManager.OnRewardedAdReward(nIndex);
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Revenue is multiplied by 1000 before it is sent as text; for example, 0.002 becomes
        // "2.0".
        AdsManager.SendUnityAdImpressionData("reward",ad.getNetworkName(),ad.getNetworkPlacement(), String.valueOf(ad.getRevenue() * 1000));
        JSONObject json = new JSONObject();
        try {
            json.put("format",ad.getFormat().getLabel());
            json.put("revenue_precision",ad.getRevenuePrecision());
            json.put("ad_unit_id",ad.getAdUnitId());
            json.put("network_placement",ad.getNetworkPlacement());
            json.put("placement",ad.getPlacement());
            json.put("publisher_revenue_decimal",String.valueOf(ad.getRevenue()));
            json.put("ad_revenue_currency","USD");
            json.put("revenue",String.valueOf(ad.getRevenue()));
            json.put("creative_id",ad.getCreativeId());
            json.put("network_name","AppLovin");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Firebase impression logging happens only when the remote config switch open_ARO is 1.
        if(DeviceUtil.configJson.open_ARO==1){
            Bundle bundle = new Bundle();
            bundle.putString("ad_platform", "appLovin");
            bundle.putString("ad_source", ad.getNetworkName());
            bundle.putString("ad_unit_name", ad.getAdUnitId());
            bundle.putString("ad_format", ad.getFormat().getLabel());
            bundle.putDouble("value", BigDecimal.valueOf(ad.getRevenue()).doubleValue());
            bundle.putString("currency", "USD");
            boolean bAro = false;
            // rate_ARO holds two integers "n,m", and an impression is skipped when the stored
            // counter mod n equals m. With "5,2" and a counter of 7, 7 % 5 = 2, so nothing is
            // logged, and the counter becomes 8 either way. An empty rate logs every impression
            // and leaves the counter unchanged.
            if(!TextUtils.isEmpty(DeviceUtil.configJson.rate_ARO)){
                int num = DeviceUtil.GetShowAdNum();
                String[] strarr = DeviceUtil.configJson.rate_ARO.split(",");
                if((num%Integer.parseInt(strarr[0])) == Integer.parseInt(strarr[1])){
                    bAro = false;
                }else{
                    bAro = true;
                }
                DeviceUtil.SetShowAdNum(num+1);
            }else{
                bAro = true;
            }
            if(bAro){
                FirebaseManager.logEvent("ad_impression",bundle);
                if(DeviceUtil.configJson.open_Taichi == 1) {
                    FirebaseManager.logEvent("Ad_Impression_Revenue",bundle);
                    // Revenue builds up in the stored value until it reaches 0.01. A stored 0.004
                    // plus 0.003 gives 0.007, which is saved back. A following 0.005 brings the
                    // total to 0.012, which is logged as Total_Ads_Revenue_001 and resets the
                    // store to 0.
                    BigDecimal bigval = BigDecimal.valueOf(DeviceUtil.GetTaichiVal()).add(BigDecimal.valueOf(ad.getRevenue()));
                    if(bigval.doubleValue()>=0.01){
                        Bundle revenuebundle = new Bundle();
                        revenuebundle.putDouble("value", bigval.doubleValue());
                        revenuebundle.putString("currency", "USD");
                        FirebaseManager.logEvent("Total_Ads_Revenue_001",revenuebundle);
                        DeviceUtil.SetTaichiVal(0);
                    }else{
                        // The carried sum is stored as a float, so it loses some precision between
                        // impressions.
                        DeviceUtil.SetTaichiVal(bigval.floatValue());
                    }
                }
            }
        }
        DeviceUtil.DebugLog(TAG, "onAdRevenuePaid: " + BigDecimal.valueOf(ad.getRevenue()).doubleValue()+"==="+ad.toString());
    }
}
