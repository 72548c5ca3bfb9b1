// Stand-in for the AppLovin SDK settings (stubs/, compile and test only): keeps what it is given.
package com.applovin.sdk;

import android.content.Context;
import android.net.Uri;

public class AppLovinSdkSettings {
    public static class TermsAndPrivacyPolicyFlowSettings {
        public boolean enabled;
        public Uri privacyPolicyUri;
        public Uri termsOfServiceUri;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setPrivacyPolicyUri(Uri uri) {
            privacyPolicyUri = uri;
        }

        public void setTermsOfServiceUri(Uri uri) {
            termsOfServiceUri = uri;
        }
    }

    private final TermsAndPrivacyPolicyFlowSettings termsAndPrivacyPolicyFlowSettings = new TermsAndPrivacyPolicyFlowSettings();

    /**
     * The context is ignored in this stub, while the real settings use it to read the app's
     * starting values.
     */
    public AppLovinSdkSettings(Context context) {
    }

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsAndPrivacyPolicyFlowSettings;
    }
}
