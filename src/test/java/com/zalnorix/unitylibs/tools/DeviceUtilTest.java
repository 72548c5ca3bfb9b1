/*
 * Robolectric tests for DeviceUtil, NotchUtil and AnalyticsPrefers, each starting from an activity
 * built by Launcher.launch in launch(). Config tests stand up a local HttpServer at the manifest's
 * ConfigURL and stop it in a finally block so the port is free for the next test. Other tests
 * drive the shadows for the package manager, content resolver, permissions, toasts, vibrator and
 * media scanner, then read back UnityPlayer.messages and the ThinkingData stub's in-memory events.
 * Tests that change Build.VERSION.SDK_INT set it back to 35 before they end, since the other save
 * test relies on that API level.
 */
package com.zalnorix.unitylibs.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.zalnorix.unitylibs.ZalnoRixActivity;
import com.zalnorix.unitylibs.ads.Launcher;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    private ZalnoRixActivity activity;
    private Application app;

    @Before
    public void launch() throws Exception {
        // Each test gets a fresh activity, and two UnityPlayer messages already exist by the time
        // a test body runs, which is why later tests skip them with subList(2, 4).
        activity = Launcher.launch();
        app = RuntimeEnvironment.getApplication();
    }

    /** Plays the config server at the manifest's ConfigURL. */
    private static HttpServer serveConfig(int status, String body) throws IOException {
        URI url = URI.create(DeviceUtil.readMetaStringFromManifest("ConfigURL"));
        // Binding the exact host and port from ConfigURL means the server cannot start if
        // something else already holds that port.
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            // The declared length is body.length(), a char count, so it matches the bytes written
            // only for ASCII bodies like the ones these tests pass.
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void appStartFetchesTheRemoteConfigAndAbsentFieldsKeepTheirDefaults() throws Exception {
        HttpServer server = serveConfig(200, "{\"closeTAIso\":\"kr\",\"open_ARO\":0}");
        try {
            app.onCreate();
            // onCreate may return before the fetch finishes, so this polls up to 100 times at 50
            // ms, about 5 seconds, for isConfigInit instead of checking once.
            for (int i = 0; i < 100 && !DeviceUtil.isConfigInit; i++) Thread.sleep(50);
        } finally {
            // Stopping in finally frees the port even when onCreate throws, so later tests can
            // bind it again.
            server.stop(0);
        }
        assertTrue(DeviceUtil.isConfigInit);
        // Fields present in the body overwrite the defaults (closeTAIso becomes kr, open_ARO
        // becomes 0), while rate_ARO, unitycrash and open_Taichi are absent and keep 5,2, 1 and 1.
        assertEquals("kr", DeviceUtil.configJson.closeTAIso);
        assertEquals(0, DeviceUtil.configJson.open_ARO);
        assertEquals("5,2", DeviceUtil.configJson.rate_ARO);
        assertEquals(1, DeviceUtil.configJson.unitycrash);
        assertEquals(1, DeviceUtil.configJson.open_Taichi);
    }

    @Test
    public void aFailedFetchKeepsTheDefaults() throws Exception {
        HttpServer server = serveConfig(500, "{\"open_ARO\":0}");
        try {
            // With a 500 reply this call must return without throwing, or the test fails here, and
            // it leaves the config untouched, as checked below.
            DeviceUtil.GetRuntimeJson();
        } finally {
            server.stop(0);
        }
        // Once the server is stopped nothing listens at ConfigURL, so the connection fails and
        // GetRuntimeJson lets the IOException out.
        assertThrows(IOException.class, DeviceUtil::GetRuntimeJson);
        assertFalse(DeviceUtil.isConfigInit);
        assertEquals(1, DeviceUtil.configJson.open_ARO);
    }

    @Test
    public void thinkingDataIsClosedOnlyInTheConfiguredCountriesOnceTheConfigArrived() {
        Launcher.setCountry("us");
        // Before the config arrives IsCloseTA is false even for us, a country the default
        // closeTAIso already covers, as the next assertion shows.
        assertFalse(DeviceUtil.IsCloseTA());
        DeviceUtil.isConfigInit = true;
        assertTrue(DeviceUtil.IsCloseTA());
        Launcher.setCountry("fr");
        assertFalse(DeviceUtil.IsCloseTA());
        // An empty country matches no configured country and keeps ThinkingData open.
        Launcher.setCountry("");
        assertFalse(DeviceUtil.IsCloseTA());
    }

    @Test
    public void unityErrorsAreToastedInDebugAndTrackedInReleaseWhenUnitycrashIsOne() throws Exception {
        // DEBUG_MODEL is true in the test manifest (deviceFacts asserts IsDebugMode), so the stack
        // trace is toasted instead of tracked.
        DeviceUtil.OnUnityError("NullReferenceException", "at Game.Update");
        assertEquals("at Game.Update", ShadowToast.getTextOfLatestToast());
        Launcher.meta().putBoolean("DEBUG_MODEL", false);
        // The stub keeps one instance per application context, so this reads the events of the
        // same instance DeviceUtil tracked into.
        ThinkingAnalyticsSDK thinkingData = ThinkingAnalyticsSDK.sharedInstance(app, "", "");
        DeviceUtil.OnUnityError("NullReferenceException", "at Game.Update");
        JSONObject event = thinkingData.events.get(thinkingData.events.size() - 1);
        assertEquals("UnityErrorLog", event.getString("#event_name"));
        assertEquals("at Game.Update", event.getJSONObject("properties").getString("stackTrace"));
        int events = thinkingData.events.size();
        // With unitycrash at 0 a release-mode error is not tracked, so the event count stays the
        // same.
        DeviceUtil.configJson.unitycrash = 0;
        DeviceUtil.OnUnityError("NullReferenceException", "at Game.Update");
        assertEquals(events, thinkingData.events.size());
    }

    private File picture(String name) throws IOException {
        File file = new File(app.getFilesDir(), name);
        // Three known bytes let the tests compare the album copy with its source.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        return file;
    }

    @Test
    public void fromApi29EachPathGoesIntoTheAlbumOnce() throws Exception {
        String path = picture("shot.png").getPath();
        // SDK_INT is 35 here, so saveToAlbum takes the MediaStore path, and the second call for
        // the same path is answered from mSharePath without a new insert, which is why only one
        // insert statement is seen.
        DeviceUtil.saveToAlbum(path, 0);
        DeviceUtil.saveToAlbum(path, 0);
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertEquals("content://media/external/images/media/1", DeviceUtil.mSharePath.get(path));
        try (InputStream album = activity.getContentResolver().openInputStream(Uri.parse(DeviceUtil.mSharePath.get(path)))) {
            assertArrayEquals(new byte[] {1, 2, 3}, album.readAllBytes());
        }
        // Both calls report code 0 to Unity, the cached second call included.
        assertEquals(Collections.nCopies(2, "AdsManager.SaveMediaOK(0)"), UnityPlayer.messages.subList(2, 4));
    }

    @Test
    public void belowApi29TheUserIsAskedThenTheFileIsCopiedAndScanned() throws Exception {
        String path = picture("shot.png").getPath();
        // saveToAlbumV2 asks for WRITE_EXTERNAL_STORAGE even at API 35.
        DeviceUtil.saveToAlbumV2(path, 0);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // From here on saveToAlbum sees API 28 and takes the external-storage copy path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            DeviceUtil.saveToAlbum(path, 0);
            // Without the permission the call asks again with a new request and sends no message,
            // which the size check of 2 confirms.
            assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
            assertEquals(2, UnityPlayer.messages.size());
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            DeviceUtil.saveToAlbum(path, 0);
            // A source file that does not exist is reported with code 2, and nothing is copied or
            // scanned for it.
            DeviceUtil.saveToAlbum(new File(app.getFilesDir(), "missing.png").getPath(), 0);
        } finally {
            // This is restored in finally so a failed assertion cannot leave other tests running
            // on API 28.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // The copy keeps the file name and lands at the external storage root.
        File copy = new File(Environment.getExternalStorageDirectory(), "shot.png");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));
        assertEquals(Collections.singleton(copy.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());
        assertEquals(Arrays.asList("AdsManager.SaveMediaOK(0)", "AdsManager.SaveMediaOK(2)"), UnityPlayer.messages.subList(2, 4));
    }

    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    @Test
    public void storesOpenTheMarketPageInTheInstalledStore() {
        installPlayStore();
        assertEquals("com.android.vending", DeviceUtil.getExistAppShop());
        // checkStore takes a comma-separated list of store names and returns the package of a
        // listed store that is installed, with google mapping to com.android.vending, while huawei
        // alone finds nothing and gives an empty string.
        assertEquals("com.android.vending", DeviceUtil.checkStore("huawei,google"));
        assertEquals("", DeviceUtil.checkStore("huawei"));
        DeviceUtil.checkPlatformMarket();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("market://details?id=com.zalnorix.unitylibs", market.getDataString());
        DeviceUtil.openShop("com.other.store");
        assertEquals("com.other.store", shadowOf(app).getNextStartedActivity().getPackage());
        DeviceUtil.openShop("");
        // An empty package falls back to the installed store.
        assertEquals("com.android.vending", shadowOf(app).getNextStartedActivity().getPackage());
        DeviceUtil.startSettingPage();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zalnorix.unitylibs", settings.getDataString());
    }

    @Test
    public void storeReviewFallsBackToAnyInstalledStore() {
        Launcher.meta().putString("CHANNEL_NAME", "amazon");
        DeviceUtil.checkStoreReview();
        // With channel amazon and no store installed, the review intent carries no package.
        assertNull(shadowOf(app).getNextStartedActivity().getPackage());
        installPlayStore();
        DeviceUtil.checkStoreReview();
        // Once Google Play is installed, the review goes there even though the channel says
        // amazon.
        assertEquals("com.android.vending", shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void deviceFacts() throws Exception {
        assertEquals(1, DeviceUtil.getAppVersionCode());
        assertEquals("1.0", DeviceUtil.getAppVersionName());
        assertEquals("google", DeviceUtil.readMetaStringFromManifest("CHANNEL_NAME"));
        assertTrue(DeviceUtil.IsDebugMode());
        assertEquals(1, DeviceUtil.convertJsonStringToObject("{\"a\":1}").getInt("a"));
        // Empty text, the JSON literal null and malformed text all give null rather than an
        // exception.
        for (String notJson : new String[] {"", "null", "{bad"}) assertNull(DeviceUtil.convertJsonStringToObject(notJson));
        // The expected height is 25 dp rounded up to whole pixels, so density 2.625 gives
        // ceil(65.625) = 66 px.
        assertEquals((int) Math.ceil(25 * app.getResources().getDisplayMetrics().density), DeviceUtil.GetStatusBarHeight());
        DeviceUtil.vibrator(300);
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Launcher.setCountry("de");
        assertEquals("de", DeviceUtil.getNetworkCountryISO());
    }

    @Test
    public void aDisplayCutoutIsANotch() {
        // A cutout with an 80 px top safe inset and no bounding rects counts as a notch, and
        // insets without a cutout do not.
        WindowInsets cutout = new WindowInsets.Builder().setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null)).build();
        assertTrue(NotchUtil.IsNotchScreen(activity, cutout));
        assertFalse(NotchUtil.IsNotchScreen(activity, new WindowInsets.Builder().build()));
    }

    @Test
    public void gdprRegionFollowsTheConsentGeographyAndTheConsentFlowCompletes() throws Exception {
        assertFalse(DeviceUtil.IsGDPRRegion());
        Launcher.setCountry("de");
        // The country is set before a second launch, so that launch sees a German user in the
        // consent geography.
        Launcher.launch();
        assertTrue(DeviceUtil.IsGDPRRegion());
        DeviceUtil.showAppLovinConsentFlow();
        // The consent flow is checked through the AppLovinSdk log line for an existing user.
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").stream().anyMatch(log -> log.msg.startsWith("showCmpForExistingUser")));
    }

    @Test
    public void analyticsPrefersKeepValuesButIgnoreAnEmptyOaidOrAdId() {
        AnalyticsPrefers.setTrackNetwork(app, "tenjin");
        AnalyticsPrefers.setUserIDFA(app, "idfa");
        AnalyticsPrefers.setUserOAID(app, "oaid");
        // An empty OAID or ad id is ignored and the earlier value stays, but an empty GAID
        // replaces gaid, as the trailing empty string in the expected list shows.
        AnalyticsPrefers.setUserOAID(app, "");
        AnalyticsPrefers.setGpsAdId(app, "adid");
        AnalyticsPrefers.setGpsAdId(app, "");
        AnalyticsPrefers.setUserGAID(app, "gaid");
        AnalyticsPrefers.setUserGAID(app, "");
        AnalyticsPrefers.setUserAdmobGDPR(app, true);
        AnalyticsPrefers.setUserMaxGDPR(app, true);
        assertEquals(Arrays.asList("tenjin", "idfa", "oaid", "adid", ""), Arrays.asList(AnalyticsPrefers.getTrackNetwork(app),
                AnalyticsPrefers.getUserIDFA(app), AnalyticsPrefers.getUserOAID(app), AnalyticsPrefers.getGpsAdId(app), AnalyticsPrefers.getUserGAID(app)));
        assertTrue(AnalyticsPrefers.getUserAdmobGDPR(app) && AnalyticsPrefers.getUserMaxGDPR(app));
    }
}
