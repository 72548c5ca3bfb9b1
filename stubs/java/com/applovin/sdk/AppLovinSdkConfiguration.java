// Stand-in for the AppLovin SDK configuration (stubs/, compile and test only): the consent
// geography is GDPR for an EEA or UK country, OTHER otherwise.
package com.applovin.sdk;

import java.util.Arrays;
import java.util.List;

public class AppLovinSdkConfiguration {
    public enum ConsentFlowUserGeography { GDPR, OTHER }

    private static final List<String> GDPR_COUNTRIES = Arrays.asList(("at,be,bg,hr,cy,cz,dk,ee,fi,fr,de,gr,hu,"
            + "ie,it,lv,lt,lu,mt,nl,pl,pt,ro,sk,si,es,se,is,li,no,gb").split(","));
    private final String countryCode;

    AppLovinSdkConfiguration(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return GDPR_COUNTRIES.contains(countryCode) ? ConsentFlowUserGeography.GDPR : ConsentFlowUserGeography.OTHER;
    }
}
