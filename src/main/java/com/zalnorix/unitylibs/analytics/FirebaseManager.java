/*
 * Holds one FirebaseAnalytics instance, set by Init, and logs events through it, either from a
 * comma-separated parameter string or from a ready Bundle.
 */
package com.zalnorix.unitylibs.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.zalnorix.unitylibs.tools.DeviceUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseManager {

    static String TAG="FB";
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void Init(Context context){
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
    //eventName:事件名，paramsArr:[参数名1,参数值类型,参数值1,参数名2,参数值类型,参数值2]
    public static void SetTrackEvent(String eventName, String paramsStr) {
        if(mFirebaseAnalytics!=null){
            if (paramsStr.length() > 0) {
                Bundle bundle = new Bundle();
                // Fields come in groups of three: name, type, value. The type is ignored and every
                // value is stored as a string, so "level,int,3,mode,str,hard" gives level="3" and
                // mode="hard". A limit of -1 keeps empty trailing fields.
                String[] paramsArr = paramsStr.split(",", -1);
                for (int i = 0; i < paramsArr.length; i += 3) {
                    String key = paramsArr[i];
                    String valStr = paramsArr[i + 2];
                    bundle.putString(key, valStr);
                }
                logEvent(eventName, bundle);
            } else {
                // An empty parameter string logs the event with no parameters.
                logEvent(eventName, null);
            }
        }
        else{
            DeviceUtil.DebugLog(TAG,"请先初始化Firebase");
        }
    }
    public static void logEvent(String name, Bundle params) {
        try {
            // Any exception from logging, including the null instance left when Init was never
            // called, is caught and written to the error log instead of reaching the caller.
            mFirebaseAnalytics.logEvent(name, params);
            DeviceUtil.DebugLog(TAG,"logFirebaseEvent name = " + name);

        } catch (Exception e) {
            Log.e(TAG, "logFirebaseEvent name = " + name + e.getMessage());
        }
    }

}
