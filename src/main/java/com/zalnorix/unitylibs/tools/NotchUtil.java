package com.zalnorix.unitylibs.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Notch (display cutout) detection; the answer is kept in the USER_DATA preferences.
 */
public class NotchUtil {
    private static final String NOTCH_SCREEN = "NOTCH_SCREEN";

    public static boolean IsNotchScreen(Activity activity, WindowInsets insets) {
        // Display cutouts are reported from API 28; below that there is no notch to report.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || insets == null) return false;
        return insets.getDisplayCutout() != null;
    }

    public static void saveScreen(Context context, boolean isNotchScreen) {
        context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).edit().putBoolean(NOTCH_SCREEN, isNotchScreen).apply();
    }
}
