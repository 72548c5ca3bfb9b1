/*
 * Keeps one AppLovin MAX app-open ad loaded and shows it on request, using an ad unit id read from
 * the manifest meta-data key "Max_OPEN". The constructor starts the first load. The showState
 * field links showAdIfReady with the load, display and failure callbacks, so a show asked for
 * while no ad is ready runs as soon as the next load succeeds. Each close preloads a replacement,
 * and failed loads retry with exponential backoff. Loads that finish with no show pending are
 * reported to AdsManager, and displays and clicks go to ThinkingAnalyticsManager.
 */
package com.zalnorix.unitylibs.ads.max;

import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.analytics.ThinkingAnalyticsManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AppOpenADManager implements LifecycleObserver, MaxAdListener, MaxAdRevenueListener{
    private final Context context;
    private final MaxAppOpenAd appOpenAd;
    /**
     * 0 means no show is pending, 1 means showAd was issued on a ready ad, and 2 means a show is
     * wanted as soon as the next load completes; onAdLoaded and onAdDisplayFailed branch on this
     * value.
     */
    int showState = 0;
    /**
     * Count of load failures in a row; it sets the backoff exponent and is reset to 0 by
     * onAdLoaded.
     */
    private int retryAttempt;
    String TAG = "OpenAD";

    public AppOpenADManager(Context context) {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        this.context = context;
        String adUnitId = DeviceUtil.readMetaStringFromManifest("Max_OPEN");
        appOpenAd = new MaxAppOpenAd(adUnitId,context);
        appOpenAd.setListener(this);
        appOpenAd.setRevenueListener(this);
        DeviceUtil.DebugLog(TAG,"AppOpenADManager: 创建成功");
        appOpenAd.loadAd();
    }

    public void showAdIfReady() {
        // Returns with nothing changed while the SDK is not initialized, so no show stays pending
        // and a later call has to ask again.
        if (appOpenAd == null || !AppLovinSdk.getInstance(context).isInitialized()) {
            return;
        }
        if (appOpenAd.isReady()) {
            showState = 1;
            appOpenAd.showAd();
        } else {
            // State 2 makes onAdLoaded call back into this method, so the ad shows as soon as this
            // load finishes.
            showState = 2;
            appOpenAd.loadAd();
        }
    }
    @Override
    public void onAdLoaded(MaxAd ad) {
        DeviceUtil.DebugLog(TAG,"onAdLoaded: AppOpen广告加载成功");
        retryAttempt = 0;
        // Only state 0 notifies AdsManager; state 2 shows the ad instead, and state 1 does nothing
        // more.
        if(showState ==0){
            AdsManager.OnAppOpenLoaded();
        }else if(showState == 2){
            showAdIfReady();
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        DeviceUtil.DebugLog(TAG,"onAdLoaded: AppOpen广告加载失败"+error.getMessage());
        retryAttempt++;
        long delayMillis =
                TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        // A Handler built without a Looper binds to the looper of the thread running this
        // callback.
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                appOpenAd.loadAd();
                            }
                        },
                        delayMillis);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        DeviceUtil.DebugLog(TAG,"onAdDisplayed==="+ad.getRevenue()+"==="+ad.getNetworkName(),true);
        // Clearing the pending state here means the preload started in onAdHidden is reported
        // through OnAppOpenLoaded rather than shown.
        showState = 0;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value",ad.getRevenue());
            jsonObject.put("channel",ad.getNetworkName());
            ThinkingAnalyticsManager.SetTrackEvent("appopen_show",jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAdClicked(MaxAd ad) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value",ad.getRevenue());
            jsonObject.put("channel",ad.getNetworkName());
            ThinkingAnalyticsManager.SetTrackEvent("appopen_click",jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAdHidden(MaxAd ad) {
        DeviceUtil.DebugLog(TAG,"onAdHidden: ");
        showState = 0;
        AdsManager.OnAppOpenHidden();
        // Preloads the next ad straight after one closes, with showState already 0.
        appOpenAd.loadAd();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // Only a failure after this class's own showAd (state 1) is retried; state 2 then shows
        // the fresh ad automatically when it loads.
        if(showState == 1){
            showState = 2;
            appOpenAd.loadAd();
        }
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("format",ad.getFormat().getLabel());
            jsonObject.put("revenue_precision",ad.getRevenuePrecision());
            jsonObject.put("ad_unit_id",ad.getAdUnitId());
            jsonObject.put("network_placement",ad.getNetworkPlacement());
            jsonObject.put("placement",ad.getPlacement());
            // Revenue is written as its decimal string under both publisher_revenue_decimal and
            // revenue, and the currency is fixed to USD.
            jsonObject.put("publisher_revenue_decimal",String.valueOf(ad.getRevenue()));
            jsonObject.put("ad_revenue_currency","USD");
            jsonObject.put("revenue",String.valueOf(ad.getRevenue()));
            jsonObject.put("creative_id",ad.getCreativeId());
            jsonObject.put("network_name","AppLovin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DeviceUtil.DebugLog(TAG,"onAdRevenuePaid: "+ad.getRevenue()+"==="+ad.toString());
    }
}
