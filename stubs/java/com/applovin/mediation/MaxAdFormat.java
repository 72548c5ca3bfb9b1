// Stand-in for the MAX ad formats (stubs/, compile and test only).
package com.applovin.mediation;

public enum MaxAdFormat {
    BANNER, MREC, INTERSTITIAL, REWARDED, NATIVE, APP_OPEN;

    public String getLabel() {
        return name();
    }
}
