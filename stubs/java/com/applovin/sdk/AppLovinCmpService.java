// Stand-in for the AppLovin consent flow (stubs/, compile and test only): there is no consent form
// to show, so it says so in the log and completes without an error.
package com.applovin.sdk;

import android.app.Activity;
import android.util.Log;

public class AppLovinCmpService {
    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }

    public void showCmpForExistingUser(Activity activity, OnCompletedListener listener) {
        Log.i("AppLovinSdk", "showCmpForExistingUser: the stand-in has no consent form to show");
        listener.onCompleted(null);
    }
}
