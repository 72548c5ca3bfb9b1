// Stand-in for a MAX native ad view (stubs/, compile and test only): a plain coloured view.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class MaxNativeAdView extends View {
    public MaxNativeAdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(46, 160, 67));
    }
}
