/*
 * Calls the static analytics API after a fresh launch and reads the results from the ThinkingData
 * stub's user JSON and event list, and from the events the Firebase, Facebook and Tenjin stubs
 * record. It checks user and super properties, ids, user sources, and the cases where calls are
 * dropped: malformed JSON, a closed state and no SDK. It also checks how Firebase parameter
 * strings become a Bundle.
 */
package com.zalnorix.unitylibs.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tenjin.android.TenjinSDK;
import com.zalnorix.unitylibs.ZalnoRixActivity;
import com.zalnorix.unitylibs.ads.Launcher;
import com.zalnorix.unitylibs.tools.DeviceUtil;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private ZalnoRixActivity activity;
    private ThinkingAnalyticsSDK thinkingData;

    @Before
    public void launch() throws Exception {
        activity = Launcher.launch();
        thinkingData = ThinkingAnalyticsSDK.sharedInstance(activity, "", "");
    }

    /**
     * Throws on an empty list, so each test tracks an event before reading it.
     */
    private JSONObject lastEvent() {
        return thinkingData.events.get(thinkingData.events.size() - 1);
    }

    @Test
    public void userProfileCallsChangeTheUser() throws Exception {
        ThinkingAnalyticsManager.SetUserProperties("{\"a\":1}");
        // The once-call leaves a at 1 but adds b, which was unset.
        ThinkingAnalyticsManager.SetUserPropertiesOnce("{\"a\":2,\"b\":3}");
        ThinkingAnalyticsManager.AddUserProperties("{\"coins\":5}");
        // Adding a number sums: 5 + 3 gives coins 8.
        ThinkingAnalyticsManager.AddUserProperties("coins", 3);
        JSONObject user = thinkingData.user;
        assertEquals(1, user.getInt("a"));
        assertEquals(3, user.getInt("b"));
        // bundle_id and os are expected on the user alongside what the test set.
        assertEquals(activity.getPackageName(), user.getString("bundle_id"));
        assertEquals("Android", user.getString("os"));
        assertEquals(8, user.getInt("coins"));
        ThinkingAnalyticsManager.UnSetUserProperties(new String[] {"b"});
        assertFalse(thinkingData.user.has("b"));
        ThinkingAnalyticsManager.DeleteUser();
        // DeleteUser leaves an empty user object.
        assertEquals(0, thinkingData.user.length());
    }

    @Test
    public void eventsCarryTheSuperProperties() throws Exception {
        ThinkingAnalyticsManager.SetSuperProperties("{\"vip\":true,\"x\":1}");
        ThinkingAnalyticsManager.UnSetSuperProperty("x");
        assertEquals("{\"vip\":true}", ThinkingAnalyticsManager.GetSuperProperties());
        ThinkingAnalyticsManager.SetTrackEvent("level_up", "{\"level\":2}");
        assertEquals("level_up", lastEvent().getString("#event_name"));
        // The super property vip is merged into the event's own properties, and the unset x is
        // gone.
        assertEquals("{\"vip\":true,\"level\":2}", lastEvent().getJSONObject("properties").toString());
        ThinkingAnalyticsManager.ClearSuperProperties();
        // The text "null" as properties gives an event with an empty properties object.
        ThinkingAnalyticsManager.SetTrackEvent("quit", "null");
        assertEquals("quit", lastEvent().getString("#event_name"));
        assertEquals(0, lastEvent().getJSONObject("properties").length());
    }

    @Test
    public void idsAndUserSources() throws Exception {
        assertFalse(ThinkingAnalyticsManager.GetDistinctId().isEmpty());
        assertEquals(thinkingData.getDeviceId(), ThinkingAnalyticsManager.GetDeviceId());
        ThinkingAnalyticsManager.SetUserSource("ads", "");
        // An empty campaign leaves the user holding only USER_SOURCE.
        assertEquals("{\"USER_SOURCE\":\"ads\"}", thinkingData.user.toString());
        ThinkingAnalyticsManager.SetUserSource("ads", "spring");
        assertEquals("spring", thinkingData.user.getString("USER_CAMPAIGN"));
        ThinkingAnalyticsManager.SetUserOnceSource("first");
        ThinkingAnalyticsManager.SetUserOnceSource("second");
        // A second once-source does not overwrite the first.
        assertEquals("first", thinkingData.user.getString("USER_ONCE_SOURCE"));
    }

    @Test
    public void nothingIsSentWhileClosedBeforeInitOrForMalformedJson() {
        // Malformed JSON changes neither the user nor the super properties.
        ThinkingAnalyticsManager.SetUserProperties("{bad");
        ThinkingAnalyticsManager.AddUserProperties("{bad");
        ThinkingAnalyticsManager.SetSuperProperties("{bad");
        assertEquals(0, thinkingData.user.length());
        assertEquals("{}", ThinkingAnalyticsManager.GetSuperProperties());
        Launcher.setCountry("us");
        // With the country set to "us" and the config marked fetched, the test expects tracking
        // and user calls to be dropped.
        DeviceUtil.isConfigInit = true;
        int events = thinkingData.events.size();
        ThinkingAnalyticsManager.SetTrackEvent("closed", "{}");
        ThinkingAnalyticsManager.SetUserProperties("{\"a\":1}");
        assertEquals(events, thinkingData.events.size());
        assertFalse(thinkingData.user.has("a"));
        DeviceUtil.isConfigInit = false;
        // With no SDK instance, tracking adds nothing and logs the exact text checked below under
        // the tag TA.
        ThinkingAnalyticsManager.thinkingAnalyticsSDK = null;
        ThinkingAnalyticsManager.SetTrackEvent("early", "{}");
        assertEquals(events, thinkingData.events.size());
        assertTrue(ShadowLog.getLogsForTag("TA").stream().anyMatch(log -> log.msg.equals("请先初始化数数")));
    }

    @Test
    public void firebaseFacebookAndTenjinEvents() {
        // The parameter string holds triples of name, type and value; level comes back as the
        // string "5".
        ThinkingAnalyticsManager.FBLogEvent("level_end", "level,int,5,name,string,bob");
        Bundle params = FirebaseAnalytics.events.get(0).second;
        assertEquals("5", params.getString("level"));
        assertEquals("bob", params.getString("name"));
        FirebaseManager.SetTrackEvent("start", "");
        // Empty parameters give a null Bundle.
        assertNull(FirebaseAnalytics.events.get(1).second);
        ThinkingAnalyticsManager.FBLogEvent("level_end", "level,int,5,name,string,");
        // A trailing empty value gives name the empty string.
        assertEquals("", FirebaseAnalytics.events.get(2).second.getString("name"));
        ThinkingAnalyticsManager.FacebookEvent("purchase");
        assertEquals(Arrays.asList("purchase"), AppEventsLogger.events);
        ThinkingAnalyticsManager.OnTenjinCustomEvent("tutorial_done");
        ThinkingAnalyticsManager.OnTenjinCustomEvent("");
        // Only the named event reaches Tenjin; the empty name is not sent.
        assertEquals(Arrays.asList("tutorial_done"), TenjinSDK.events);
    }
}
