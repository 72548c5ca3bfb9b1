// Stand-in for the Tenjin SDK (stubs/, compile and test only): no network; custom events are kept
// and printed, and the attribution is the one that a run or a test sets (none by default).
package com.tenjin.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TenjinSDK {
    public enum AppStoreType { googleplay }

    public static final Map<String, String> attribution = new HashMap<>();
    public static final List<String> events = new ArrayList<>();
    private static TenjinSDK instance;
    public final String apiKey;
    public AppStoreType appStore;
    public boolean connected;

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    public static TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null || !apiKey.equals(instance.apiKey)) instance = new TenjinSDK(apiKey);
        return instance;
    }

    public static void setAttribution(String key, String value) {
        attribution.put(key, value);
    }

    public void setAppStore(AppStoreType appStore) {
        this.appStore = appStore;
    }

    public void connect() {
        connected = true;
    }

    public void eventWithName(String name) {
        events.add(name);
        System.out.println("Tenjin <- " + name);
    }

    public void getAttributionInfo(AttributionInfoCallback callback) {
        callback.onSuccess(new HashMap<>(attribution));
    }
}
