// Stand-in for Unity's player (stubs/, compile and test only): it hands each message to the game's
// side by printing it and keeping it, in order, for the example and the tests.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        messages.add(line);
        System.out.println("Unity <- " + line);
    }
}
