// Stand-in for ThinkingData's preset properties (stubs/, compile and test only): read from the device.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TDPresetProperties {
    public final String bundleId;
    public final String os = "Android";
    public final String systemLanguage = Locale.getDefault().getLanguage();
    public final int screenWidth;
    public final int screenHeight;
    public final String deviceModel = Build.MODEL;
    public final String deviceId;
    public final String carrier;
    public final String manufacture = Build.MANUFACTURER;
    public final String networkType;
    public final String osVersion = Build.VERSION.RELEASE;
    public final String appVersion;
    public final double zoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;

    TDPresetProperties(Context context, String deviceId) {
        this.deviceId = deviceId;
        bundleId = context.getPackageName();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        carrier = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        networkType = network == null ? "NULL" : network.getTypeName();
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(bundleId, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        appVersion = version;
    }

    public JSONObject toEventPresetProperties() {
        try {
            return new JSONObject().put("#bundle_id", bundleId).put("#os", os).put("#system_language", systemLanguage)
                    .put("#screen_width", screenWidth).put("#screen_height", screenHeight).put("#device_model", deviceModel)
                    .put("#device_id", deviceId).put("#carrier", carrier).put("#manufacturer", manufacture)
                    .put("#network_type", networkType).put("#os_version", osVersion).put("#app_version", appVersion)
                    .put("#zone_offset", zoneOffset);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
