/*
 * Wraps the ThinkingAnalytics SDK in static calls. Init builds one shared SDK instance from
 * manifest metadata and caches its distinct and device ids. Every tracking or user-property method
 * first returns early when DeviceUtil.IsCloseTA() is true. It then acts only if Init has already
 * set the instance, and otherwise just logs. String overloads parse their JSON and hand off to the
 * JSONObject overloads or straight to the SDK. The last three methods forward events to the
 * Firebase, Facebook and Tenjin paths without these checks.
 */
package com.zalnorix.unitylibs.analytics;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.android.TDPresetProperties;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.zalnorix.unitylibs.ZalnoRixActivity;
import com.zalnorix.unitylibs.tools.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsManager {

    /**
     * Null until Init runs, and every other method treats null as "not initialised".
     */
    static ThinkingAnalyticsSDK thinkingAnalyticsSDK;
    static String TAG = "TA";

    /**
     * Filled once in Init and stays empty before it, so GetDistinctId and GetDeviceId return ""
     * until then.
     */
    static String distinctId = "";
    static String deviceId = "";

    public static void Init(Context activity) {
        // The app id and server URL are read from manifest meta-data under the keys TA_APP_ID and
        // TA_SERVER_URL.
        thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(activity,
                DeviceUtil.readMetaStringFromManifest("TA_APP_ID"),
                DeviceUtil.readMetaStringFromManifest("TA_SERVER_URL"));
        // Both ids are read before the IsCloseTA check, so the getters return real ids even when
        // analytics is switched off.
        distinctId = thinkingAnalyticsSDK.getDistinctId();
        deviceId = thinkingAnalyticsSDK.getDeviceId();

        // When analytics is closed, Init stops here: the instance exists but auto-tracking and
        // track logging are never enabled.
        if(DeviceUtil.IsCloseTA()) return;
        DeviceUtil.DebugLog(TAG, "Init: " + distinctId + "===" + deviceId);
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        // Track logging is turned on only in debug mode, and before auto-tracking starts, so the
        // auto-tracked events are logged too.
        if (DeviceUtil.IsDebugMode())
            ThinkingAnalyticsSDK.enableTrackLog(true);
        thinkingAnalyticsSDK.enableAutoTrack(eventTypeList);
    }

    /**
     * Parses the text with DeviceUtil's helper. If that yields null, the JSONObject overload takes
     * its else branch and only logs, so no user_set call is made.
     */
    public static void SetUserProperties(String properties) {
        DeviceUtil.DebugLog(TAG, "SetUserProperties: " + properties);
        if(DeviceUtil.IsCloseTA()) return;
        if (thinkingAnalyticsSDK != null) {
            JSONObject jsonObject = DeviceUtil.convertJsonStringToObject(properties);
            SetUserProperties(jsonObject);
        } else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Needs both an initialised SDK and a non-null object before calling user_set, which
     * overwrites existing values of the same keys.
     */
    public static void SetUserProperties(JSONObject properties) {
        DeviceUtil.DebugLog(TAG, "SetUserPropertiesObj: " + properties);
        if(DeviceUtil.IsCloseTA()) return;
        if (thinkingAnalyticsSDK != null && properties != null) {
            thinkingAnalyticsSDK.user_set(properties);
        } else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Adds the SDK's preset device fields to the caller's properties before the set-once call, so
     * they are sent together with whatever the caller passed.
     */
    public static void SetUserPropertiesOnce(String properties) {
        DeviceUtil.DebugLog(TAG, "SetUserPropertiesOnce: " + properties);
        if(DeviceUtil.IsCloseTA()) return;
        if (thinkingAnalyticsSDK != null) {
            JSONObject jsonObject = DeviceUtil.convertJsonStringToObject(properties);
            TDPresetProperties presetProperties = thinkingAnalyticsSDK.getPresetProperties();
            presetProperties.toEventPresetProperties();
            try {
                // JSONObject.put replaces existing keys. For example, a caller passing
                // {"os":"custom"} has "os" overwritten by the preset value.
                jsonObject.put("bundle_id", presetProperties.bundleId);
                jsonObject.put("os", presetProperties.os);
                jsonObject.put("system_language", presetProperties.systemLanguage);
                jsonObject.put("screen_width", presetProperties.screenWidth);
                jsonObject.put("screen_height", presetProperties.screenHeight);
                jsonObject.put("device_model", presetProperties.deviceModel);
                jsonObject.put("device_id", presetProperties.deviceId);
                jsonObject.put("carrier", presetProperties.carrier);
                jsonObject.put("manufacture", presetProperties.manufacture);
                jsonObject.put("network_type", presetProperties.networkType);
                jsonObject.put("os_version", presetProperties.osVersion);
                jsonObject.put("app_version", presetProperties.appVersion);
                jsonObject.put("zone_offset", presetProperties.zoneOffset);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SetUserPropertiesOnce(jsonObject);
        } else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    public static void SetUserPropertiesOnce(JSONObject properties) {
        DeviceUtil.DebugLog(TAG, "SetUserPropertiesOnceObj: " + properties);
        if(DeviceUtil.IsCloseTA()) return;
        if (thinkingAnalyticsSDK != null && properties != null) {
            thinkingAnalyticsSDK.user_setOnce(properties);
        } else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Unlike SetUserProperties, this builds the JSONObject directly, so malformed text throws
     * JSONException. The exception is printed and nothing is sent to user_add.
     */
    public static void AddUserProperties(String properties) {
        if(DeviceUtil.IsCloseTA()) return;
        DeviceUtil.DebugLog(TAG, "AddUserProperties: " + properties);
        if (thinkingAnalyticsSDK != null) {
            try {
                JSONObject jsonObject = new JSONObject(properties);
                thinkingAnalyticsSDK.user_add(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Adds a single numeric value under one key, with no parsing and no debug log of the input.
     */
    public static void AddUserProperties(String key, Number number) {
        if(DeviceUtil.IsCloseTA()) return;
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.user_add(key, number);
        } else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Passes the array of property names straight to user_unset, with no null or empty check here.
     */
    public static void UnSetUserProperties(String[] properties) {
        if(DeviceUtil.IsCloseTA()) return;
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.user_unset(properties);
        } else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    public static void DeleteUser() {
        if(DeviceUtil.IsCloseTA()) return;
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.user_delete();
        } else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * If the properties string parses to null, the event is still tracked, through the
     * single-argument track call in the overload below.
     */
    public static void SetTrackEvent(String event, String properties) {
        DeviceUtil.DebugLog(TAG, "SetTrackEvent: " + event + "===" + properties);
        if(DeviceUtil.IsCloseTA()) return;
        if (thinkingAnalyticsSDK != null) {
            JSONObject jsonObject = DeviceUtil.convertJsonStringToObject(properties);
            SetTrackEvent(event, jsonObject);
        } else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * A null properties object falls back to track(event), so an event is never dropped only for
     * lacking properties.
     */
    public static void SetTrackEvent(String event, JSONObject properties) {
        DeviceUtil.DebugLog(TAG, "SetTrackEventObj: " + event + "===" + properties);
        if(DeviceUtil.IsCloseTA()) return;
        if (thinkingAnalyticsSDK != null) {
            if (properties != null) {
                thinkingAnalyticsSDK.track(event, properties);
            } else {
                thinkingAnalyticsSDK.track(event);
            }
        } else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Malformed JSON is caught and printed, and the existing super properties are left unchanged.
     */
    public static void SetSuperProperties(String properties) {
        if(DeviceUtil.IsCloseTA()) return;
        if (thinkingAnalyticsSDK != null) {
            try {
                JSONObject jsonObject = new JSONObject(properties);
                thinkingAnalyticsSDK.setSuperProperties(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    public static void UnSetSuperProperty(String key) {
        if(DeviceUtil.IsCloseTA()) return;
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.unsetSuperProperty(key);
        } else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    public static void ClearSuperProperties() {
        if(DeviceUtil.IsCloseTA()) return;
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.clearSuperProperties();
        } else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Returns "" both when analytics is closed and before Init. Otherwise it returns the SDK's
     * super properties serialised as JSON text.
     */
    public static String GetSuperProperties() {
        if(DeviceUtil.IsCloseTA()) return "";
        if (thinkingAnalyticsSDK == null) {
            return "";
        }
        return thinkingAnalyticsSDK.getSuperProperties().toString();
    }

    /**
     * Returns the value cached at Init, not a fresh SDK read, so later identity changes inside the
     * SDK are not reflected.
     */
    public static String GetDistinctId() {
        return distinctId;
    }

    public static String GetDeviceId() {
        return deviceId;
    }

    /**
     * USER_SOURCE is always set, and USER_CAMPAIGN only when it is non-empty. For example, ("ads",
     * "") sends {"USER_SOURCE":"ads"} through user_set.
     */
    public static void SetUserSource(String user_source, String user_campaign) {
        if(DeviceUtil.IsCloseTA()) return;
        if (thinkingAnalyticsSDK != null) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("USER_SOURCE", user_source);
                if (!TextUtils.isEmpty(user_campaign)) {
                    properties.put("USER_CAMPAIGN", user_campaign);
                }
                SetUserProperties(properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Routes through the JSONObject set-once overload, so this property goes to user_setOnce
     * rather than user_set.
     */
    public static void SetUserOnceSource(String user_once_source) {
        if(DeviceUtil.IsCloseTA()) return;
        if (thinkingAnalyticsSDK != null) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("USER_ONCE_SOURCE", user_once_source);
                SetUserPropertiesOnce(properties);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            DeviceUtil.DebugLog(TAG, "请先初始化数数");
        }
    }

    /**
     * Forwards straight to FirebaseManager, with no IsCloseTA or initialisation check.
     */
    public static void FBLogEvent(String eventName, String properties) {
        FirebaseManager.SetTrackEvent(eventName, properties);
    }

    /**
     * Forwards only the event name to FacebookManager, with no IsCloseTA check.
     */
    public static void FacebookEvent(String eventName) {
        FacebookManager.SetCustomEvent(eventName);
    }

    // tenjin 的上报事件
    public static void OnTenjinCustomEvent(String eventName) {
        // Logs before the check. TextUtils.isEmpty also treats null as empty, so null or "" names
        // never reach the activity.
        DeviceUtil.DebugLog(TAG, "tenjincustomevent===" + eventName);
        if(!TextUtils.isEmpty(eventName))
            ZalnoRixActivity.instance().OnTenjinCustomEvent(eventName);
    }

}
