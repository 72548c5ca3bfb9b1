package com.zalnorix.unitylibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.unity3d.player.UnityPlayer;
import com.zalnorix.unitylibs.ads.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void activityStartInitialisesAdsAndTellsUnity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GlobalApplication);
        ZalnoRixActivity activity = Launcher.launch();
        assertEquals(activity, ZalnoRixActivity.instance());
        assertTrue(UnityPlayer.messages.contains("AdsManager.Callback(INIT_SUCCEED)"));
    }
}
