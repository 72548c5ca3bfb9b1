// Stand-in for the MAX native ad loader (stubs/, compile and test only): loadAd hands a new view
// and its ad to the listener on the main thread; a click on the view reports a click until the ad
// is destroyed. Where the view stands is the app's business: destroying leaves it there.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private final Map<MaxAd, MaxNativeAdView> views = new HashMap<>();

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE);
            MaxNativeAdView view = new MaxNativeAdView(context);
            view.setOnClickListener(clicked -> listener.onNativeAdClicked(ad));
            views.put(ad, view);
            listener.onNativeAdLoaded(view, ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    public void destroy(MaxAd ad) {
        MaxNativeAdView view = views.remove(ad);
        if (view != null) view.setOnClickListener(null);
    }

    public void destroy() {
        for (MaxAd ad : new ArrayList<>(views.keySet())) destroy(ad);
    }
}
