// Stand-in for the MAX revenue listener (stubs/, compile and test only).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
