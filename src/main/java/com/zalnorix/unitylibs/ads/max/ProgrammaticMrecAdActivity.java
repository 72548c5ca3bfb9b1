/*
 * Shows one AppLovin MAX MREC ad, 300x250 dp and centered, on the decor view of Unity's current
 * activity. onInit builds the view, posts its attachment to the main looper and starts loading it.
 * onCloseAd detaches and destroys the view. Each listener event is forwarded to AdsManager without
 * arguments, and revenue is only logged.
 */
package com.zalnorix.unitylibs.ads.max;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.tools.DeviceUtil;
import com.unity3d.player.UnityPlayer;

public class ProgrammaticMrecAdActivity extends Activity implements MaxAdViewAdListener, MaxAdRevenueListener {
    private MaxAdView adView;
    String TAG = "MrecAd";

    public void onInit(String mrecUnitId) {
        // The MREC format is passed in explicitly; without it the view would be built with the
        // constructor that the banner class uses.
        adView = new MaxAdView(mrecUnitId, MaxAdFormat.MREC, UnityPlayer.currentActivity);

        adView.setListener(this);
        adView.setRevenueListener(this);

        // MREC size is 300x250 dp
        int width  = AppLovinSdkUtils.dpToPx(UnityPlayer.currentActivity, 300);
        // At a density of 2.0 the 300x250 dp size becomes 600x500 px.
        int height = AppLovinSdkUtils.dpToPx(UnityPlayer.currentActivity, 250);

        // Centered on the screen
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        adView.setLayoutParams(layoutParams);

        // Add ad view to view
        final ViewGroup rootView = (ViewGroup) UnityPlayer.currentActivity.getWindow().getDecorView();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The add is posted to the main thread because it changes the view tree, and
                // loadAd below runs without waiting for it.
                rootView.addView(adView);
            }
        });
        adView.loadAd();
    }

    /**
     * Takes adView off the decor view and destroys it; it is not reused. Another MREC needs onInit
     * to build a new one.
     */
    public void onCloseAd() {
        // The removal and the destroy run together on the main thread, so destroy always follows
        // the removal.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) UnityPlayer.currentActivity.getWindow().getDecorView()).removeView(adView);
                adView.destroy();
            }
        });
    }


    @Override
    public void onAdLoaded(MaxAd ad) {
        // Load results reach AdsManager with no ad data or error details.
        AdsManager.OnMrecAdLoaded();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        AdsManager.OnMrecAdLoadFailed();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        AdsManager.OnMrecAdHidden();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        AdsManager.OnMrecAdDisplayFailed();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        AdsManager.OnMrecAdDisplayed();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        AdsManager.OnMrecAdClicked();
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        AdsManager.OnMrecAdExpanded();
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        AdsManager.OnMrecAdCollapsed();
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        DeviceUtil.DebugLog(TAG,"onAdRevenuePaid: "+ad.getRevenue()+"==="+ad.toString());
    }
}
