// Stand-in for Facebook's app events logger (stubs/, compile and test only): keeps and prints
// each logged event instead of sending it.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> events = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        events.add(eventName);
        System.out.println("Facebook <- " + eventName);
    }
}
