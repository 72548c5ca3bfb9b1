/*
 * Wraps a Facebook AppEventsLogger so game code can log named custom events. Init must run before
 * SetCustomEvent, which uses the logger that Init creates.
 */
package com.zalnorix.unitylibs.analytics;

import android.content.Context;

import com.zalnorix.unitylibs.tools.DeviceUtil;
import com.facebook.appevents.AppEventsLogger;

public class FacebookManager {
    static String TAG="FaceBook";
    private static AppEventsLogger fblogger;
    public static void Init(Context context){
        fblogger =  AppEventsLogger.newLogger(context);
    }
    public static void SetCustomEvent(String evtname){
        fblogger.logEvent(evtname);
        DeviceUtil.DebugLog(TAG,"customevent==="+evtname);
    }

}
