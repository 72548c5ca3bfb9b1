/*
 * Static helpers for an Android app hosting a Unity player. Init stores the Application and a
 * preference file, then fetches a JSON config on a background thread; parseJson replaces
 * configJson and sets isConfigInit. Most other methods read that shared static state, so Init must
 * run first, because application and sharedPref stay null until then. Debug logging, Unity error
 * reporting and the TA switch depend on manifest meta-data and the fetched config. Media saving
 * picks a path by Android version and reports to Unity through AdsManager messages, while the
 * store helpers map channel codes to installed store packages and open this app's market page.
 */
package com.zalnorix.unitylibs.tools;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.applovin.sdk.AppLovinSdkConfiguration;
import com.zalnorix.unitylibs.ZalnoRixActivity;
import com.zalnorix.unitylibs.ads.AdsManager;
import com.zalnorix.unitylibs.analytics.ThinkingAnalyticsManager;
import com.zalnorix.unitylibs.model.runtimeJson;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {
    static String TAG = "DeviceUtil";
    private static final String USER_DATA = "USER_DATA";
    /**
     * Set by Init and null before it; most methods below dereference it without a check.
     */
    static Application application;

    public static boolean isNotchScreen = false;//刘海屏
    //当前配置数据存储
    public static volatile runtimeJson configJson = new runtimeJson();
    /**
     * Written by the fetch thread in parseJson right after configJson is replaced. Because both
     * fields are volatile, a thread that reads true here also sees the parsed config. Until then
     * configJson holds the runtimeJson defaults.
     */
    public static volatile boolean isConfigInit = false;
    /**
     * 0 and "" mean not yet read; the version getters fill these on their first successful lookup.
     */
    static long appVersionCode = 0;
    static String appVersionName = "";

    /**
     * Both are set in Init, and the single editor is reused by every setter, each of which commits
     * its change at once.
     */
    private static SharedPreferences sharedPref;
    private static SharedPreferences.Editor sharedPrefEdit;
    private static final String SHOW_AD_NUM = "SHOW_AD_NUM";
    private static final String TAICHI_TROAS_CACHE = "TAICHI_TROAS_CACHE";// Taichi tROAS 缓存值

    /**
     * Maps a source file path to the album path returned for it on Android Q and later, so each
     * path is inserted only once per process.
     */
    public static HashMap<String, String> mSharePath = new HashMap<String, String>();

    /**
     * Channel code to store package. Insertion order decides which store getExistAppShop tries
     * first.
     */
    public static LinkedHashMap<String, String> shopList = new LinkedHashMap<String, String>() {{
        put("google", "com.android.vending");
    }};

    public static void Init(Context context) {
        application = (Application) context.getApplicationContext();

        // The preference file is opened before the null check below, so the ad-count and Taichi
        // getters work even if Init returns early.
        sharedPref = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
        sharedPrefEdit = sharedPref.edit();

        if (application == null) {
            DebugLog(TAG, "application 不能为空");
            return;
        }

        // The network fetch runs off the calling thread because Android rejects network access on
        // the main thread. Callers get no signal when it ends and must check isConfigInit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An IOException from the fetch or the read is only printed; configJson then keeps
                // its defaults and isConfigInit stays false.
                try {
                    GetRuntimeJson();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    static void GetRuntimeJson() throws IOException {
        // The config address comes from the ConfigURL entry in the manifest meta-data.
        String sendUrl = readMetaStringFromManifest("ConfigURL");
        URL url = new URL(sendUrl);
        DebugLog(TAG, "startgamejson===" + sendUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // A read that stalls for over 5 seconds throws SocketTimeoutException, an IOException,
        // which ends up in the catch in Init.
        conn.setReadTimeout(5000);
        conn.setRequestMethod("GET");
        // Any status other than 200 leaves the config untouched and raises no error.
        if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
            InputStream input = conn.getInputStream();
            parseJson(input);
        }
    }

    static void parseJson(InputStream input) throws IOException {
        DebugLog(TAG, "loadgamejsonback===");
        InputStreamReader in = new InputStreamReader(input);
        BufferedReader buffer = new BufferedReader(in);
        String line = "";
        // Line breaks are dropped while joining; JSON needs none outside strings, so the parse is
        // unaffected.
        StringBuilder sb = new StringBuilder();
        while ((line = buffer.readLine()) != null) {
            sb.append(line);
        }
        in.close();
        buffer.close();
        DebugLog(TAG, "gamejson===" + sb.toString());
        // Gson ignores unknown keys and keeps field initializers for missing ones. For example,
        // the body {"open_ARO":0} gives open_ARO 0 while closeTAIso stays "us" and unitycrash
        // stays 1.
        configJson = new Gson().fromJson(sb.toString(), runtimeJson.class);
        // Set only after configJson is replaced, so readers never pair true with the default
        // object.
        isConfigInit = true;
        DebugLog(TAG, "open_Taichi===" + configJson.open_Taichi);
        DebugLog(TAG, "open_ARO===" + configJson.open_ARO);
        DebugLog(TAG, "rate_ARO===" + configJson.rate_ARO);
        DebugLog(TAG, "closeTAIso===" + configJson.closeTAIso);
        DebugLog(TAG, "unitycrash===" + configJson.unitycrash);
    }

    public static Application getApplication() {
        return application;
    }

    //应用进入模式：Dev|Pro
    public static boolean IsDebugMode() {
        // Reads the DEBUG_MODEL meta-data on every call. Before Init the lookup throws inside the
        // try and this returns false, so early DebugLog calls print nothing.
        return readMetaBooleanFromManifest("DEBUG_MODEL");
    }

    public static void DebugLog(String tag, String msg) {
        DebugLog(tag, msg, false);
    }

    public static void DebugLog(String tag, String msg, boolean isToast) {
        // The early return also keeps the Toast below from running before Init, since IsDebugMode
        // is false then.
        if (!IsDebugMode()) return;
        Log.d(tag, msg);
        if (isToast) Toast.makeText(application, msg, Toast.LENGTH_LONG).show();
    }

    public static void OnUnityError(String condition, String stackTrace) {
        if (IsDebugMode()) {
            Log.e("UnityErr", condition + "===" + stackTrace);
            Toast.makeText(application, stackTrace, Toast.LENGTH_LONG).show();
        } else {
            // In release mode, errors go to analytics only while unitycrash is 1, which is also
            // the default before the config arrives, so reporting is on from the start.
            if (configJson.unitycrash == 1) {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("condition", condition);
                    properties.put("stackTrace", stackTrace);
                    ThinkingAnalyticsManager.SetTrackEvent("UnityErrorLog", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取App_VersionCode
     */
    public static long getAppVersionCode() {
        // 0 marks "not yet read", so a failed lookup is retried on the next call.
        // getLongVersionCode exists from API 28; older releases only have the int versionCode.
        if (appVersionCode == 0) {
            try {
                PackageManager packageManager = application.getApplicationContext().getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    appVersionCode = packageInfo.getLongVersionCode();
                } else {
                    appVersionCode = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("VerCode", e.getMessage());
            }
        }

        Log.d("VerCode", "getAppVersionCode: " + appVersionCode);
        return appVersionCode;
    }

    /**
     * 获取App_VersionName
     */
    public static String getAppVersionName() {
        // An empty name triggers the lookup, so a failed or empty result is retried each time.
        if (TextUtils.isEmpty(appVersionName)) {
            try {
                PackageManager packageManager = application.getApplicationContext().getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
                appVersionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("VerName", e.getMessage());
            }
        }

        Log.d("VerName", "getAppVersionName: " + appVersionName);
        return appVersionName;
    }

    public static String readMetaStringFromManifest(String key) {
        String content = "";
        try {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA);
            // Returns "" when the lookup throws, including when the app has no meta-data at all,
            // but returns null when meta-data exists without this key.
            content = appInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    public static boolean readMetaBooleanFromManifest(String key) {
        boolean content = false;
        try {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key gives false, and so does any exception, which is dropped silently.
            content = appInfo.metaData.getBoolean(key, false);
        } catch (Exception e) {
        }
        return content;
    }

    /**
     * 将返回的json字符串转为jsonobject
     */
    public static JSONObject convertJsonStringToObject(String jsonStr) {
        JSONObject jsonObj = null;
        // null, empty and the literal text "null" all return null without parsing; malformed JSON
        // also returns null, after printing the trace.
        if (jsonStr != null && !TextUtils.isEmpty(jsonStr) && !jsonStr.equals("null")) {
            try {
                jsonObj = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObj;
    }

    /**
     * 是否有刘海屏
     */
    public static boolean IsNotchScreen() {
        return isNotchScreen;
    }

    public static int GetStatusBarHeight() {
        Resources resources = application.getResources();
        // Uses a fixed 25dp bar height rounded up to whole pixels. For example, density 2.75 gives
        // 68.75, which rounds up to 69.
        return (int) Math.ceil(25 * resources.getDisplayMetrics().density);
    }

    public static void vibrator(long milliseconds) {
        Vibrator vibrator = (Vibrator) application.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService may return null, and then nothing vibrates.
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    public static void saveToAlbum(String filePath, int assetType) {
        DebugLog(TAG, "saveToAlbum:" + filePath + "===" + assetType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later, ExtensionUtil.insert2Album handles the insert, and mSharePath skips
            // paths already inserted in this process. assetType is not used on this path.
            if (!mSharePath.containsKey(filePath)) {
                String newPath = ExtensionUtil.insert2Album(UnityPlayer.currentActivity, filePath);
                mSharePath.put(filePath, newPath);
            }
            // "0" is sent even when the path was already inserted earlier.
            sendUnityMessage("AdsManager", "SaveMediaOK", "0");
        } else {
            saveToAlbumV2(filePath, assetType);
        }
    }

    public static void saveToAlbumV2(String filePath, int assetType) {
        DebugLog(TAG, "saveToAlbumV2:" + filePath + "===" + assetType);

        File file = null;
        // saveToAlbum only sends pre-Q devices here, so this branch runs only when this method is
        // called directly on Q or later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Without the permission nothing is saved and Unity gets no SaveMediaOK message; the
            // user is asked for it instead.
            if (!checkPermission(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermission(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                // assetType 0 is an image and 1 a video; any other value saves nothing and sends
                // no message.
                if (assetType == 0) {
                    saveImage(UnityPlayer.currentActivity, new File(filePath));
                    sendUnityMessage("AdsManager", "SaveMediaOK", "0");
                } else if (assetType == 1) {
                    saveVideo(UnityPlayer.currentActivity, new File(filePath));
                    sendUnityMessage("AdsManager", "SaveMediaOK", "0");
                }
            }
        } else {

            if (checkPermission(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 拷贝到外部存储根目录，再通知媒体库扫描
                File sourceFile = new File(filePath);

                // The target name is the last path segment of filePath. For example,
                // "/data/x/shot.png" becomes shot.png under the external storage root, and an
                // existing file with that name is overwritten.
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Uri.parse(filePath).getLastPathSegment());

                ArrayList<String> listPath = new ArrayList<String>();
                ArrayList<String> listMimeType = new ArrayList<String>();
                if (copyFile(sourceFile, file) == 0) {
                    listPath.add(file.getAbsolutePath());
                    // Any assetType other than 0 is scanned as video/mp4 on this path.
                    if (assetType == 0)
                        listMimeType.add("image/png");
                    else
                        listMimeType.add("video/mp4");
                    new SingleMediaScanner(UnityPlayer.currentActivity, listPath, listMimeType).scanFile();
                    sendUnityMessage("AdsManager", "SaveMediaOK", "0");
                } else {
                    // "2" tells Unity the copy failed, and then nothing is scanned.
                    sendUnityMessage("AdsManager", "SaveMediaOK", "2");
                }
            } else {
                requestPermission(UnityPlayer.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

        }
    }

    /**
     * Returns 0 on success and -1 if opening, reading or writing throws. try-with-resources closes
     * both streams in either case, though a failed copy may leave a partial target file.
     */
    private static int copyFile(File sourcePath, File targetPath) {
        try (InputStream is = new FileInputStream(sourcePath);
             OutputStream os = new FileOutputStream(targetPath)) {
            byte[] buf = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the len
            // bytes just read.
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    /**
     * 通知图库刷新视频或图片
     */
    public static void saveImage(Context context, File imgFile) {
        // Registers the file in MediaStore using getImageContentValues, then broadcasts a scan
        // request for the same path so the gallery picks it up.
        ContentResolver localContentResolver = context.getContentResolver();
        ContentValues localContentValues = getImageContentValues(imgFile, System.currentTimeMillis());
        localContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
        // 通知图库更新
        String path = imgFile.getAbsolutePath();
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * 图库:图片 ContentValues
     */
    public static ContentValues getImageContentValues(File imgFile, long timeStamp) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, imgFile.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imgFile.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, timeStamp);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, timeStamp);
        values.put(MediaStore.Images.Media.DATE_ADDED, timeStamp);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        // DATA records the file's absolute path and SIZE its current length; File.length gives 0
        // for a missing file, so the file should exist first.
        values.put(MediaStore.Images.ImageColumns.DATA, imgFile.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, imgFile.length());
        return values;
    }

    public static void saveVideo(Context context, File videoFile) {
        ContentResolver localContentResolver = context.getContentResolver();
        ContentValues localContentValues = getVideoContentValues(videoFile, System.currentTimeMillis());
        Uri uri = localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
        // The scan intent carries the content URI returned by insert rather than a file URI as in
        // saveImage; insert can return null, and then the intent carries no data.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(mediaScanIntent);
    }

    public static ContentValues getVideoContentValues(File paramFile, long paramTimestamp) {
        ContentValues values = new ContentValues();
        // The Images column constants hold the same shared column names that video rows use.
        values.put(MediaStore.Images.ImageColumns.TITLE, paramFile.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, paramFile.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Images.Media.DATE_TAKEN, paramTimestamp);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, paramTimestamp);
        values.put(MediaStore.Images.Media.DATE_ADDED, paramTimestamp);
        values.put(MediaStore.Images.ImageColumns.DATA, paramFile.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, paramFile.length());
        return values;
    }

    //检查是否已经授予权限
    public static boolean checkPermission(Context context, String permission) {
        // An empty permission falls back to WRITE_EXTERNAL_STORAGE.
        if (TextUtils.isEmpty(permission)) permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        boolean result = true;
        // Below Android M, permissions are granted at install, so this returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    //请求权限
    public static void requestPermission(Activity activity, String permission) {
        if (TextUtils.isEmpty(permission)) permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 2 is what the activity's onRequestPermissionsResult receives. The
            // answer arrives later, so callers here do not retry the save themselves.
            activity.requestPermissions(new String[]{permission}, 2);
        }
    }

    private static void sendUnityMessage(String gameObject, String function, String message) {
        // Empty names are skipped silently, and a failed send is only logged, so callers never see
        // an exception.
        if (gameObject.length() == 0 || function.length() == 0) {
            return;
        }
        try {
            UnityPlayer.UnitySendMessage(gameObject, function, message);
        } catch (Exception e) {
            Log.e(TAG, "sendUnityMessage: 异常");
        }
    }

    public static void checkPlatformMarket() {
        try {
            String shopPackageName = getPlatformChannelPkgName();

            Intent localIntent = new Intent(Intent.ACTION_VIEW);
            Uri marketUri = Uri.parse("market://details?id=" + application.getPackageName());
            // If the channel's store app is not installed, the intent has no package and the
            // system picks any handler for market: links.
            if (checkAppInstalled(shopPackageName)) {
                localIntent.setPackage(shopPackageName);
            }
            localIntent.setData(marketUri);
            // NEW_TASK is required because the activity is started from the Application context,
            // not an Activity.
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(localIntent);
        } catch (Exception e) {
            // Errors such as having no handler for market: links are logged only in debug mode.
            DebugLog("Market", e.getMessage());
        }
    }

    public static void checkStoreReview() {
        try {
            String shopPackageName = getPlatformChannelPkgName();

            // A channel store that is missing or not installed gives way to the first installed
            // entry in shopList.
            if (!checkAppInstalled(shopPackageName)) shopPackageName = "";

            if (TextUtils.isEmpty(shopPackageName)) shopPackageName = getExistAppShop();

            Intent localIntent = new Intent(Intent.ACTION_VIEW);
            Uri marketUri = Uri.parse("market://details?id=" + application.getPackageName());
            if (checkAppInstalled(shopPackageName)) {
                localIntent.setPackage(shopPackageName);
            }
            localIntent.setData(marketUri);
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(localIntent);
        } catch (Exception e) {
            DebugLog("Store", e.getMessage());
        }
    }

    public static String getExistAppShop() {
        String returnValue = "";
        String packageName = "";
        // Goes through the entries in insertion order and returns the first installed package, or
        // "" if none is installed.
        for (String key : shopList.keySet()) {
            packageName = shopList.get(key);
            if (checkAppInstalled(packageName)) {
                returnValue = packageName;
                break;
            }
        }
        return returnValue;
    }

    private static String getPlatformChannelPkgName() {
        String packageName;
        String channelName;
        channelName = getAppChannelNAME();
        // getAppChannelNAME can return null or ""; neither is a key in shopList, so both give "".
        if (shopList.containsKey(channelName))
            packageName = shopList.get(channelName);
        else
            packageName = "";
        return packageName;
    }

    private static String getPckNameForShop(String shopCode) {
        String sPckName = "";
        if (shopList.containsKey(shopCode))
            sPckName = shopList.get(shopCode);
        return sPckName;
    }

    public static String checkStore(String storeCode) {
        if (TextUtils.isEmpty(storeCode)) return "";
        // Codes are split on commas without trimming, and the first installed match wins. For
        // example, "x,google" gives com.android.vending when it is installed, while " google" with
        // a leading space matches nothing.
        if (storeCode.contains(",")) {
            String[] sArray = storeCode.split(",");
            for (String code : sArray) {
                String pname = getPckNameForShop(code);
                if (checkAppInstalled(pname)) {
                    return pname;
                }
            }
        } else {
            String pname = getPckNameForShop(storeCode);
            if (checkAppInstalled(pname)) {
                return pname;
            }
        }

        return "";
    }

    public static void openShop(String storePckName) {
        try {
            String shopPackageName = storePckName;

            // The channel store is used only when no name is given. A given name is not checked
            // for installation, so if that app is missing startActivity throws and the catch drops
            // the error without a log.
            if (TextUtils.isEmpty(shopPackageName)) shopPackageName = getPlatformChannelPkgName();

            Intent localIntent = new Intent(Intent.ACTION_VIEW);
            Uri marketUri = Uri.parse("market://details?id=" + application.getPackageName());
            if (!TextUtils.isEmpty(shopPackageName)) {
                localIntent.setPackage(shopPackageName);
            }
            localIntent.setData(marketUri);
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(localIntent);
        } catch (Exception e) {

        }
    }

    /**
     * 根据包名判断应用是否安装
     *
     * @param packageName
     * @return 是否安装
     */
    private static boolean checkAppInstalled(String packageName) {
        // "" returns false at once. A missing package throws NameNotFoundException, caught as
        // false, and a disabled app also counts as not installed.
        if (packageName.isEmpty()) return false;

        boolean isInstall = false;
        try {
            PackageManager packageManager = application.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            isInstall = applicationInfo.enabled;
        } catch (Exception e) {
            isInstall = false;
        }
        return isInstall;
    }

    //获取渠道包
    private static String getAppChannelNAME() {
        if(application == null)
            return "";
        String channelName = "";
        try {
            PackageManager packageManager = application.getApplicationContext().getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        application.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    // getString returns null when CHANNEL_NAME is absent, so this method can
                    // return null as well as "".
                    channelName = applicationInfo.metaData.getString("CHANNEL_NAME");
                }
            }
        } catch (Exception e) {

        }
        return channelName;
    }

    //跳转到app设置界面
    public static void startSettingPage() {
        DebugLog(TAG, "startSettingPage===");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Needs a non-null UnityPlayer.currentActivity for both the package name and the launch.
        Uri uri = Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    //是否开启关闭TA配置
    public static boolean IsCloseTA() {
        // Before the config arrives this returns false. After that it returns true only when the
        // network country code occurs as a substring of closeTAIso. For example, with "us,gb",
        // "gb" gives true, while "fr" or "" gives false.
        if (!isConfigInit) return false;
        String iso = getNetworkCountryISO();
        if (TextUtils.isEmpty(iso) || configJson.closeTAIso.indexOf(iso) < 0) return false;
        return true;
    }

    public static String getNetworkCountryISO() {
        if (application != null) {
            TelephonyManager telMngr = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
            // The system returns a lowercase ISO code, or "" when not registered on a network,
            // which IsCloseTA treats as "keep TA on".
            return telMngr.getNetworkCountryIso();
        } else {
            return "";
        }
    }

    //获取看广告的次数
    public static int GetShowAdNum() {
        // Requires Init, since sharedPref is set only there; the count is 0 until one is stored.
        int sANum = sharedPref.getInt(SHOW_AD_NUM, 0);
        DebugLog(TAG, "GetShowAdNum===" + sANum);
        return sANum;
    }

    //设置看广告的次数
    public static void SetShowAdNum(int num) {
        sharedPrefEdit.putInt(SHOW_AD_NUM, num);
        // commit writes to disk on the calling thread before returning.
        sharedPrefEdit.commit();
    }

    //获取 Taichi tROAS 缓存值
    public static float GetTaichiVal() {
        // Returns 0 when no value has been stored.
        return sharedPref.getFloat(TAICHI_TROAS_CACHE, 0);
    }

    //设置 Taichi tROAS 缓存值
    public static void SetTaichiVal(float val) {
        sharedPrefEdit.putFloat(TAICHI_TROAS_CACHE, val);
        sharedPrefEdit.commit();
    }

    //GDPR 地区场景
    public static boolean IsGDPRRegion() {
        // True only when the AppLovin geography held in AdsManager.cfug is exactly GDPR.
        if (AdsManager.cfug == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR)
            return true;
        else
            return false;
    }

    //显示 GDPR 隐私授权弹框
    public static void showAppLovinConsentFlow() {
        // Delegates to the activity instance, which must already exist when this is called.
        ZalnoRixActivity.instance().showAppLovinConsentFlow();
    }

    public void startPay(String productId, String payload) {
    }

}
