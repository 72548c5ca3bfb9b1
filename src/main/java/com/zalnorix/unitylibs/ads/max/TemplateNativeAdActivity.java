/*
 * Loads one AppLovin MAX native ad and shows it by adding the SDK-built view straight onto the
 * current Unity activity's window decor view. onInit creates the loader, attaches the load,
 * failure and click listener plus the revenue listener, and starts a single load; each outcome is
 * reported to AdsManager. The view is attached on the main thread. onCloseAd destroys the ad,
 * removes that view and destroys the loader, so another ad needs a new onInit. Revenue callbacks
 * are written to the debug log.
 */
package com.zalnorix.unitylibs.ads.max;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateNativeAdActivity extends Activity implements MaxAdRevenueListener {
    private MaxNativeAdLoader nativeAdLoader;
    private MaxAd nativeAd;
    private FrameLayout nativeAdLayout;
    private MaxNativeAdView shownAdView;

    String TAG = "NativeAd";
    public void onInit(final String adsid){
        // The decor view is cast to FrameLayout, so the ad view is laid over the whole game
        // window.
        nativeAdLayout = (FrameLayout) UnityPlayer.currentActivity.getWindow().getDecorView();
        nativeAdLoader = new MaxNativeAdLoader(adsid, UnityPlayer.currentActivity);
        nativeAdLoader.setRevenueListener(this);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
                   @Override
                   public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad)
                   {
                       AdsManager.OnNativeAdLoaded();
                       // A newer load replaces the old ad, and destroying the previous one first
                       // keeps only one loaded ad held.
                       if ( nativeAd != null )
                       {
                           nativeAdLoader.destroy( nativeAd );
                       }
                       nativeAd = ad;
                       // Posting to the main looper keeps the view change on the UI thread,
                       // whatever thread delivers this callback.
                       new Handler(Looper.getMainLooper()).post(new Runnable() {
                           @Override
                           public void run() {
                               // shownAdView is kept so that onCloseAd removes exactly this view.
                               shownAdView = nativeAdView;
                               nativeAdLayout.addView(nativeAdView);
                           }
                       });
                   }
                   @Override
                   public void onNativeAdLoadFailed(final String adUnitId, final MaxError error)
                   {
                       AdsManager.OnNativeAdLoadFailed();
                   }
                   @Override
                   public void onNativeAdClicked(final MaxAd ad)
                   {
                       AdsManager.OnNativeAdClicked();
                   }
               });
        // Only one load is issued; a failure is reported but not retried here.
        nativeAdLoader.loadAd();
    }
    public void onCloseAd(){
        if ( nativeAd != null )
        {
            nativeAdLoader.destroy( nativeAd );
        }
        // The shown view is taken off the window and the loader destroyed on the main thread after
        // the current ad. Showing another ad needs onInit again, which builds a new loader.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                nativeAdLayout.removeView(shownAdView);
                nativeAdLoader.destroy();
            }
        });
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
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
        DeviceUtil.DebugLog(TAG, "onAdRevenuePaid: " + ad.getRevenue()+"==="+ad.toString());
    }
}
