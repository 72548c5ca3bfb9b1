/*
 * Passes the application object to DeviceUtil.Init when the process starts.
 */
package com.zalnorix.unitylibs;

import android.app.Application;

import com.zalnorix.unitylibs.tools.DeviceUtil;

public class GlobalApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DeviceUtil.Init(this);
    }
}
