// Stand-in for the AppLovin SDK (stubs/, compile and test only): no ad server. initializeSdk marks
// the SDK initialized and answers on the main thread with the device's network country.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    private final Context context;
    public final AppLovinSdkSettings settings;
    public String mediationProvider;
    private AppLovinSdkConfiguration configuration;

    private AppLovinSdk(AppLovinSdkSettings settings, Context context) {
        this.settings = settings;
        this.context = context;
    }

    public static AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppLovinSdk(settings, context.getApplicationContext());
        }
        return instance;
    }

    public static AppLovinSdk getInstance(Context context) {
        return getInstance(new AppLovinSdkSettings(context), context);
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    /**
     * No ad server is contacted in this stub: the configuration comes only from the device's
     * network country, while the real SDK gets its configuration over the network.
     */
    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            configuration = new AppLovinSdkConfiguration(telephony.getNetworkCountryIso());
            listener.onSdkInitialized(configuration);
        });
    }

    public boolean isInitialized() {
        return configuration != null;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Only logs in this stub, where the real SDK opens its mediation debugger screen.
     */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "showMediationDebugger: the stand-in has no mediated networks to show");
    }

    public AppLovinCmpService getCmpService() {
        return new AppLovinCmpService();
    }
}
