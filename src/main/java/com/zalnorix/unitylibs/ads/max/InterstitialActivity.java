/*
 * Drives one AppLovin MAX interstitial slot, tagged with an index that is passed back to
 * AdsManager on every load, display, display failure, click and close. onInit must run first: it
 * creates the ad on Unity's current activity and starts loading it. onShowAd shows the ad only
 * when it is ready. A close or a display failure triggers a reload, and failed loads retry with
 * exponential backoff. Revenue callbacks forward impression data to AdsManager and, depending on
 * config flags, log Firebase events, among them a running revenue total that is sent once it
 * reaches 0.01.
 */
package com.zalnorix.unitylibs.ads.max;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.analytics.FirebaseManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialActivity extends Activity implements MaxAdListener, MaxAdRevenueListener {

    MaxInterstitialAd interstitialAd;
    private int retryAttempt;
    String TAG = "InterAds";
    /**
     * The slot index given to onInit, which lets AdsManager tell several instances apart.
     */
    private int nIndex;
    /**
     * Until this runs, interstitialAd is null, so onLoadAd and onShowAd do nothing.
     */
    public void onInit(int n_index,String interstitialUnitId) {
        nIndex = n_index;
        DeviceUtil.DebugLog(TAG,"onInit: "+n_index);
        // The ad is bound to UnityPlayer.currentActivity, not to this Activity instance.
        interstitialAd = new MaxInterstitialAd(interstitialUnitId, UnityPlayer.currentActivity);
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(this);
        onLoadAd();
        DeviceUtil.DebugLog(TAG,"onInit: "+interstitialAd.toString());
    }

    void onLoadAd(){
        if(interstitialAd!=null){
            interstitialAd.loadAd();
        }
    }
    public void onShowAd(){
        // A call made while the ad is not ready is dropped with no load started, so callers should
        // wait for OnInterstitalAdLoaded.
        if(interstitialAd!=null && interstitialAd.isReady()){
            interstitialAd.showAd();
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        DeviceUtil.DebugLog(TAG,"onAdLoaded: "+ad.toString());
        AdsManager.OnInterstitalAdLoaded(nIndex);
        // A successful load resets the backoff, so the next failure waits 2 s again.
        retryAttempt=0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        DeviceUtil.DebugLog(TAG,"onAdLoadFailed: "+adUnitId+"==="+error.getMessage()+error.getAdLoadFailureInfo());
        retryAttempt++;
        long delayMillis =
                TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                onLoadAd();
                            }
                        },
                        delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        DeviceUtil.DebugLog(TAG,"onAdDisplayFailed: "+ad.toString());
        AdsManager.OnInterstialAdDisplayFailed(nIndex);
        // Starts a load to replace the ad that failed to display; the slot stays usable without a
        // call from the caller.
        onLoadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        AdsManager.OnInterstialAdDisplayed(nIndex);
        DeviceUtil.DebugLog(TAG,"onAdDisplayed==="+ad.getRevenue()+"==="+ad.getNetworkName(),true);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("country",AppLovinSdk.getInstance(UnityPlayer.currentActivity).getConfiguration().getCountryCode());
            jsonObject.put("network_name",ad.getNetworkName());
            jsonObject.put("adunit_id",ad.getAdUnitId());
            jsonObject.put("adunit_format",ad.getFormat().getLabel());
            jsonObject.put("placement",ad.getPlacement());
            jsonObject.put("creative_id",ad.getCreativeId());
            jsonObject.put("revenue",ad.getRevenue());
        } catch (JSONException e) {
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        DeviceUtil.DebugLog(TAG,"onAdClicked: "+ad.toString());
        AdsManager.OnInterstialClick(nIndex);
        HashMap<String,Object> hashMap = new HashMap<String,Object>();
        hashMap.put("testdate",new Date().toString());
        hashMap.put("testdouble",ad.getRevenue());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        DeviceUtil.DebugLog(TAG,"onAdHidden: "+ad.getRevenue()+"==="+ad.getNetworkName());
        AdsManager.OnInterstialAdOver(nIndex);
        // Preloads the next interstitial as soon as this one closes.
        onLoadAd();
    }
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Revenue is multiplied by 1000 before it is sent as a string, so a revenue of 0.0025 is
        // sent as "2.5".
        AdsManager.SendUnityAdImpressionData("inter",ad.getNetworkName(),ad.getNetworkPlacement(),String.valueOf(ad.getRevenue()*1000));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("format",ad.getFormat().getLabel());
            jsonObject.put("revenue_precision",ad.getRevenuePrecision());
            jsonObject.put("ad_unit_id",ad.getAdUnitId());
            jsonObject.put("network_placement",ad.getNetworkPlacement());
            jsonObject.put("placement",ad.getPlacement());
            jsonObject.put("publisher_revenue_decimal",String.valueOf(ad.getRevenue()));
            jsonObject.put("ad_revenue_currency","USD");
            jsonObject.put("revenue",String.valueOf(ad.getRevenue()));
            jsonObject.put("creative_id",ad.getCreativeId());
            jsonObject.put("network_name","AppLovin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // open_ARO must be 1 for any Firebase revenue event to be logged; otherwise only the
        // AdsManager call above and the debug log run.
        if(DeviceUtil.configJson.open_ARO==1){
            Bundle loggedEventBundle = new Bundle();
            loggedEventBundle.putString("ad_platform", "appLovin");
            loggedEventBundle.putString("ad_source",ad.getNetworkName());
            loggedEventBundle.putString("ad_unit_name",ad.getAdUnitId());
            loggedEventBundle.putString("ad_format",ad.getFormat().getLabel());
            loggedEventBundle.putDouble("value", BigDecimal.valueOf(ad.getRevenue()).doubleValue());
            loggedEventBundle.putString("currency","USD");

            boolean isCanSendAroTaich = true;
            if(!TextUtils.isEmpty(DeviceUtil.configJson.rate_ARO)){
                // rate_ARO is "modulus,skipRemainder": skip the event when the counter hits that remainder
                int _ShowAdNum = DeviceUtil.GetShowAdNum();
                String[] strArray = DeviceUtil.configJson.rate_ARO.split(",");
                // With rate_ARO "3,1" and a stored counter running 0, 1, 2, 3, 4, the remainders
                // are 0, 1, 2, 0, 1, so the impressions at counts 1 and 4 are skipped. The counter
                // goes up whether or not the event is sent, and an empty rate_ARO sends every
                // event without touching the counter.
                isCanSendAroTaich =_ShowAdNum%Integer.parseInt(strArray[0])!=Integer.parseInt(strArray[1]);
                DeviceUtil.SetShowAdNum(_ShowAdNum+1);
            }
            if(isCanSendAroTaich){
                FirebaseManager.logEvent("ad_impression",loggedEventBundle);

                // open_Taichi adds a second event with the same bundle and keeps a revenue total;
                // a skipped impression adds nothing to that total.
                if(DeviceUtil.configJson.open_Taichi==1){
                    FirebaseManager.logEvent("Ad_Impression_Revenue",loggedEventBundle);
                    // Adds this revenue to the stored total. Stored 0.004 plus 0.007 gives 0.011,
                    // which is at least 0.01, so Total_Ads_Revenue_001 is logged with 0.011 and
                    // the total resets to 0. Stored 0.004 plus 0.003 gives 0.007, which is saved
                    // through SetTaichiVal as a float and logs nothing.
                    BigDecimal bigDecimal = BigDecimal.valueOf(DeviceUtil.GetTaichiVal()).add(BigDecimal.valueOf(ad.getRevenue()));
                    if(bigDecimal.doubleValue()>=0.01){
                        Bundle taichiBundle = new Bundle();
                        taichiBundle.putDouble("value", bigDecimal.doubleValue());
                        taichiBundle.putString("currency","USD");
                        FirebaseManager.logEvent("Total_Ads_Revenue_001",taichiBundle);
                        DeviceUtil.SetTaichiVal(0f);
                    }else{
                        DeviceUtil.SetTaichiVal(bigDecimal.floatValue());
                    }
                }
            }

        }
        DeviceUtil.DebugLog(TAG,"onAdRevenuePaid:"+(BigDecimal.valueOf(ad.getRevenue()).doubleValue())+"==="+ad.toString());

    }
}
