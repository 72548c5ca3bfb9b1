/*
 * Shows one AppLovin MAX banner on Unity's current activity. It spans the full screen width, is 50
 * dp tall on phones or 90 dp on tablets, and is anchored to the top or bottom edge. onInit builds
 * the view, attaches it to the window's decor view and starts a load. It must run before onShowAd
 * or onCloseAd, because adView and rootView stay null until then. onShowAd reapplies the anchor,
 * attaches the view again and starts auto-refresh, and onCloseAd stops refresh and detaches the
 * view. Every change to the view tree is posted to the main looper, and each listener event is
 * forwarded to AdsManager without arguments.
 */
package com.zalnorix.unitylibs.ads.max;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgrammaticBannerAdActivity extends Activity implements MaxAdViewAdListener, MaxAdRevenueListener {
    private MaxAdView adView;
    /**
     * Set from onInit's topAligned; onShowAd takes its own top flag instead of reading this field.
     */
    boolean adIsTop;
    String adUnitId;
    String TAG = "BannerAds";
    ViewGroup rootView;

    public void onInit(String adUnitId,boolean topAligned) {
        this.adUnitId = adUnitId;
        adIsTop = topAligned;
        adView = new MaxAdView(adUnitId,UnityPlayer.currentActivity);
        adView.setListener(this);
        adView.setRevenueListener(this);
        // Stretch to the width of the screen for banners to be fully functional
        int width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Banner height on phones and tablets is  50 and 90, respectively
        int heightPx = AppLovinSdkUtils.isTablet(UnityPlayer.currentActivity) ? 90 : 50;
        // Converts dp to pixels for the current screen density, so 50 dp at a density of 3.0 gives
        // 150 px.
        int pxHeight = AppLovinSdkUtils.dpToPx(UnityPlayer.currentActivity,heightPx);

        if(topAligned){
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,pxHeight, Gravity.TOP);
            adView.setLayoutParams(layoutParams);
        }else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,pxHeight, Gravity.BOTTOM);
            adView.setLayoutParams(layoutParams);
        }

        rootView = (ViewGroup) UnityPlayer.currentActivity.getWindow().getDecorView();
        // Changes to the view tree must run on the main thread, so the add is posted there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                rootView.addView(adView);
            }
        });
        // The load starts right away, without waiting for the posted add to run.
        adView.loadAd();
    }

    public void onShowAd(boolean top) {
        // Stretch to the width of the screen for banners to be fully functional
        int width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Banner height on phones and tablets is  50 and 90, respectively
        int heightPx = AppLovinSdkUtils.isTablet(UnityPlayer.currentActivity) ? 90 : 50;
        int pxHeight = AppLovinSdkUtils.dpToPx(UnityPlayer.currentActivity,heightPx);

        // The anchor can move on each show, because the layout params are rebuilt from the top
        // argument every time.
        if(top){
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,pxHeight, Gravity.TOP);
            adView.setLayoutParams(layoutParams);
        }else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,pxHeight, Gravity.BOTTOM);
            adView.setLayoutParams(layoutParams);
        }
        rootView = (ViewGroup) UnityPlayer.currentActivity.getWindow().getDecorView();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Android's addView throws IllegalStateException for a child that still has a
                // parent. This add therefore works only after onCloseAd has detached the view that
                // onInit attached.
                rootView.addView(adView);
            }
        });
        // Auto-refresh starts only here, and onCloseAd stops it.
        adView.startAutoRefresh();
    }

    public void onCloseAd(){
        // Refresh stops at once, while the removal below is posted and runs later on the main
        // thread; the view is kept and not destroyed, so onShowAd can attach it again.
        adView.stopAutoRefresh();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                rootView.removeView(adView);
            }
        });
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Only this callback also writes a debug log; the other listener callbacks just forward
        // the event to AdsManager.
        AdsManager.OnBannerAdLoaded();
        DeviceUtil.DebugLog(TAG,"onAdLoaded==="+ad.getRevenue()+"==="+ad.getNetworkName(),true);
    }
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        AdsManager.OnBannerAdLoadedFailed();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        AdsManager.OnBannerAdHidden();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        AdsManager.OnBannerAdDisplayFailed();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        AdsManager.OnBannerAdDisplayed();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        AdsManager.OnBannerAdClicked();
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        AdsManager.OnBannerAdExpanded();
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        AdsManager.OnBannerAdCollaped();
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
            jsonObject.put("publisher_revenue_decimal",String.valueOf(ad.getRevenue()));
            jsonObject.put("ad_revenue_currency","USD");
            // As in the other formats, revenue is stored as a decimal string with the currency
            // fixed to USD.
            jsonObject.put("revenue",String.valueOf(ad.getRevenue()));
            jsonObject.put("creative_id",ad.getCreativeId());
            jsonObject.put("network_name","AppLovin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DeviceUtil.DebugLog(TAG,"onAdRevenuePaid: "+ad.getRevenue()+"==="+ad.toString());
    }
}
