// Stand-in for a MAX ad (stubs/, compile and test only): its unit id, format and network, and the
// revenue that a run or a test sets with setRevenue (0 when unset).
package com.applovin.mediation;

public class MaxAd {
    private static double revenue;
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double adRevenue = revenue;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public static void setRevenue(double value) {
        revenue = value;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public double getRevenue() {
        return adRevenue;
    }

    public String getRevenuePrecision() {
        return "exact";
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getPlacement() {
        return null;
    }

    public String getCreativeId() {
        return null;
    }

    @Override
    public String toString() {
        return "MaxAd{" + format.getLabel() + ", " + adUnitId + ", revenue=" + adRevenue + "}";
    }
}
