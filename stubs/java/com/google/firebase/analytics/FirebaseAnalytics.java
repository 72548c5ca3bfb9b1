// Stand-in for Firebase Analytics (stubs/, compile and test only): keeps and prints each logged
// event with its parameters instead of sending it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    public static final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Pair<>(name, params));
        StringBuilder line = new StringBuilder("Firebase <- " + name);
        if (params != null) {
            for (String key : params.keySet()) line.append(' ').append(key).append('=').append(params.get(key));
        }
        System.out.println(line);
    }
}
