// Stand-in for the ThinkingData SDK and its server (stubs/, compile and test only), in memory: a
// distinct id kept in the app's preferences, the device's id, a user profile that the user_*
// calls change, tracked events with the super properties merged in, and the auto-track types and
// track-log switch kept. While the track log is on, each event and each profile change is printed.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType { APP_INSTALL, APP_START, APP_END, APP_CRASH }

    private static ThinkingAnalyticsSDK instance;
    public static boolean trackLog;
    private final Context context;
    private final String distinctId;
    public List<AutoTrackEventType> autoTrackTypes = new ArrayList<>();
    public JSONObject user = new JSONObject();
    public final List<JSONObject> events = new ArrayList<>();
    private JSONObject superProperties = new JSONObject();

    private ThinkingAnalyticsSDK(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences("ThinkingData", Context.MODE_PRIVATE);
        if (!prefs.contains("distinct_id")) prefs.edit().putString("distinct_id", UUID.randomUUID().toString()).apply();
        distinctId = prefs.getString("distinct_id", null);
    }

    /**
     * appId and serverUrl are ignored in this stub, which keeps one instance per application
     * context, unlike the SDK, which sends events to that server for that project.
     */
    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ThinkingAnalyticsSDK(context.getApplicationContext());
        }
        return instance;
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public void enableAutoTrack(List<AutoTrackEventType> types) {
        autoTrackTypes = types;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public TDPresetProperties getPresetProperties() {
        return new TDPresetProperties(context, getDeviceId());
    }

    private static void merge(JSONObject into, JSONObject from, boolean onlyAbsent) {
        try {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!onlyAbsent || !into.has(key)) into.put(key, from.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void printUser(String call) {
        if (trackLog) System.out.println("ThinkingData user <- " + call + ": " + user);
    }

    public void user_set(JSONObject properties) {
        merge(user, properties, false);
        printUser("user_set");
    }

    public void user_setOnce(JSONObject properties) {
        merge(user, properties, true);
        printUser("user_setOnce");
    }

    public void user_add(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            user_add(key, (Number) properties.opt(key));
        }
    }

    public void user_add(String key, Number number) {
        try {
            user.put(key, user.optDouble(key, 0) + number.doubleValue());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        printUser("user_add");
    }

    public void user_unset(String... keys) {
        for (String key : keys) user.remove(key);
        printUser("user_unset");
    }

    public void user_delete() {
        user = new JSONObject();
        printUser("user_delete");
    }

    public void track(String eventName) {
        track(eventName, new JSONObject());
    }

    /**
     * Events are only kept in the events list, with the super properties copied in, and never
     * sent, unlike the SDK, which uploads them to its server.
     */
    public void track(String eventName, JSONObject properties) {
        JSONObject merged = getSuperProperties();
        merge(merged, properties, false);
        try {
            events.add(new JSONObject().put("#event_name", eventName).put("properties", merged));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (trackLog) System.out.println("ThinkingData <- " + eventName + " " + merged);
    }

    public void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties, false);
    }

    public void unsetSuperProperty(String key) {
        superProperties.remove(key);
    }

    public void clearSuperProperties() {
        superProperties = new JSONObject();
    }

    public JSONObject getSuperProperties() {
        JSONObject copy = new JSONObject();
        merge(copy, superProperties, false);
        return copy;
    }
}
