// Stand-in (stubs/, compile and test only) shared by the full-screen MAX ads: no ad server. loadAd
// makes the ad ready and reports it on the main thread; showAd of a ready ad reports it displayed,
// its revenue paid and then hidden, and the ad is no longer ready. A test may set displayError:
// the next show then fails with it instead.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public abstract class FullscreenAd {
    public static MaxError displayError;
    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onAdLoaded(new MaxAd(adUnitId, format));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) return;
        ready = false;
        MaxError error = displayError;
        displayError = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAd ad = new MaxAd(adUnitId, format);
            if (error != null) {
                listener.onAdDisplayFailed(ad, error);
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            onShown(ad);
            listener.onAdHidden(ad);
        });
    }

    void onShown(MaxAd ad) {
    }
}
