/*
 * Stands in for Unity on a Robolectric device. It sets the device's network country, installs the
 * Play store package, sets an Android id and feeds Tenjin attribution, then waits for the config
 * thread and starts the manifest's launch activity. Next it reads the -Dcalls file a line at a
 * time. Each line names a class, a method and words for its arguments; the matching method is
 * called by reflection and the main looper is drained. After every call, printAndroid reports only
 * what is new, using the fields that remember what has already been printed and answered.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tenjin.android.TenjinSDK;
import com.zalnorix.unitylibs.tools.DeviceUtil;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Plays Unity's part: Android starts the app from the manifest, then the game's scripts call the
 * library by class and method name, one call a line of the file named by -Dcalls (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerExample {
    /**
     * Set once the launch activity is built; arguments() passes it for every Context parameter,
     * and printAndroid answers its permission requests.
     */
    private Activity activity;
    /**
     * Running total of toasts already printed, because ShadowToast's count only grows; when one
     * call shows two toasts, only the latest text is printed.
     */
    private int toasts;
    /**
     * Album keys already reported; Set.add returns false for a repeat, so each saved file is
     * printed once.
     */
    private final Set<String> albumPaths = new HashSet<>();
    /**
     * The last request already allowed, compared by identity so the same request object is
     * answered only once.
     */
    private ShadowActivity.PermissionsRequest permissionRequest;

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // -Dcountry picks the network country, "us" when it is unset.
        shadowOf(telephony).setNetworkCountryIso(System.getProperty("country", "us"));
        // A device as the game ships to: Google Play's store installed, an Android id set.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app.getPackageManager()).installPackage(store);
        // %016x always gives 16 hex digits: a value of 255 becomes 00000000000000ff, and a
        // negative long prints its two's-complement digits.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, String.format("%016x", new SecureRandom().nextLong()));
        // Tenjin's attribution, read on resume: -Dattribution=key=value,key=value
        for (String pair : System.getProperty("attribution", "").split(",")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) TenjinSDK.setAttribution(keyValue[0], keyValue[1]);
        }
        // DeviceUtil.Init fetches the remote config on a thread of its own: wait until it has ended.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Unnamed Java threads are named "Thread-N"; join waits at most 10 s for each and
            // returns at once for one that has already ended.
            if (thread.getName().startsWith("Thread-")) thread.join(10000);
        }
        System.out.println("config fetched: " + DeviceUtil.isConfigInit + ", network country: " + telephony.getNetworkCountryIso());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the manifest's launcher component; setup() runs create,
        // start and resume before any call is read.
        activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Runs the tasks the launch posted to the main thread, so start-up work has finished
        // before the first scripted call.
        shadowOf(Looper.getMainLooper()).idle();
        // One shared instance per class, made on the first call to one of its instance methods, so
        // state set by one line is seen by later lines.
        Map<Class<?>, Object> objects = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // A line reads "class method word...", for example "Unity2Android SetLOG hello"; a
            // blank line splits to a single empty word, which the next check skips.
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            Class<?> type = findClass(words[0]);
            Object[] args = null;
            Method method = null;
            // The first public method with the right name whose parameters accept exactly these
            // words is used; getMethods gives no set order, so if two overloads both accept the
            // words, either may be the one called.
            for (Method candidate : type.getMethods()) {
                if (candidate.getName().equals(words[1]) && (args = arguments(candidate.getParameterTypes(), words)) != null) {
                    method = candidate;
                    break;
                }
            }
            if (method == null) throw new NoSuchMethodException(line);
            // Static methods are called with no target; any other method needs a public
            // no-argument constructor, used through newInstance.
            Object target = Modifier.isStatic(method.getModifiers()) ? null
                    : objects.computeIfAbsent(type, t -> newInstance(t));
            // Only an exception thrown by the called method is caught; a reflective failure such
            // as IllegalAccessException leaves play and ends the run.
            try {
                Object result = method.invoke(target, args);
                // Idling after the call lets posted UI work, such as toasts or started activities,
                // happen before printAndroid looks; a null result prints as "null".
                shadowOf(Looper.getMainLooper()).idle();
                if (method.getReturnType() != void.class) System.out.println("  = " + result);
            } catch (InvocationTargetException e) {
                // Unity hands a call's exception to the script, and the game goes on.
                System.out.println("  ! " + e.getCause());
            }
            // Runs after every line, failed calls included, so Android's reaction to a failure is
            // still printed.
            printAndroid(app);
        }
    }

    /** Prints what Android showed since the last call; the player allows each permission asked for. */
    private void printAndroid(Application app) throws Exception {
        // shownToastCount is cumulative, so comparing it with the stored total finds toasts shown
        // since the last call.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("Android: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // each started activity is printed once.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            // A permission request starts the system's dialog: told below, with the player's answer.
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) System.out.println("Android: starts " + intent.getAction() + " " + intent.getData() + (intent.getPackage() == null ? "" : " in " + intent.getPackage()));
        }
        // What saveToAlbum put into the album (API 29+): read back from the album's new item.
        for (Map.Entry<String, String> saved : DeviceUtil.mSharePath.entrySet()) {
            // Skip paths printed earlier.
            if (!albumPaths.add(saved.getKey())) continue;
            // An empty value, like the "" insert2Album returns when its insert or copy fails,
            // means no album item exists to read back.
            if (saved.getValue().isEmpty()) {
                System.out.println("Android: album holds no copy of " + saved.getKey());
                continue;
            }
            // Reading the item through the content resolver proves the bytes reached the album;
            // try-with-resources closes the stream.
            try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(saved.getValue()))) {
                System.out.println("Android: album " + saved.getValue() + " <- " + saved.getKey() + ", " + in.readAllBytes().length + " bytes");
            }
        }
        // Only a request object different from the last one answered is handled, so a new request
        // for the same permissions is still answered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != permissionRequest) {
            permissionRequest = request;
            System.out.println("Android: asks for " + String.join(", ", request.requestedPermissions) + ": Allow");
            // Granting in the shadow first means a permission check made from inside
            // onRequestPermissionsResult already sees the grant.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // One PERMISSION_GRANTED per requested permission, in the same order as the names.
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        ShadowVibrator shadowVibrator = shadowOf(vibrator);
        if (shadowVibrator.isVibrating()) {
            System.out.println("Android: vibrates " + shadowVibrator.getMilliseconds() + " ms");
            // Cancelling stops isVibrating from reporting the same vibration again after the next
            // call.
            vibrator.cancel();
        }
    }

    /**
     * Short names are tried under the library's package first: "tools.DeviceUtil" resolves to
     * com.zalnorix.unitylibs.tools.DeviceUtil; a name not found there is tried as a full class
     * name.
     */
    private static Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return Class.forName("com.zalnorix.unitylibs." + name);
        } catch (ClassNotFoundException e) {
            return Class.forName(name);
        }
    }

    /**
     * Reflective failures are wrapped unchecked because this runs inside computeIfAbsent's lambda,
     * which cannot throw checked exceptions.
     */
    private static Object newInstance(Class<?> type) {
        try {
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Text ("" for an empty one), numbers and booleans as Unity passes them; a Context parameter gets the current activity. */
    private Object[] arguments(Class<?>[] types, String[] words) {
        // Words 0 and 1 are the class and method, so arguments start at index 2; a Context
        // parameter takes no word.
        Object[] args = new Object[types.length];
        int next = 2;
        for (int i = 0; i < types.length; i++) {
            if (Context.class.isAssignableFrom(types[i])) {
                args[i] = activity;
                continue;
            }
            // Too few words: this overload is rejected and play tries the next candidate.
            if (next >= words.length) return null;
            String word = words[next++];
            // Splitting on whitespace never yields an empty word, so the two quote characters ""
            // stand for an empty string.
            if (word.equals("\"\"")) word = "";
            // "a,b" becomes {"a","b"} for String[]; a Number parameter gets a Double;
            // Boolean.valueOf gives false for anything but "true" in any case. A number that fails
            // to parse throws NumberFormatException out of play instead of trying another
            // overload.
            if (types[i] == String.class) args[i] = word;
            else if (types[i] == String[].class) args[i] = word.split(",");
            else if (types[i] == int.class) args[i] = Integer.valueOf(word);
            else if (types[i] == long.class) args[i] = Long.valueOf(word);
            else if (types[i] == double.class || types[i] == Number.class) args[i] = Double.valueOf(word);
            else if (types[i] == float.class) args[i] = Float.valueOf(word);
            else if (types[i] == boolean.class) args[i] = Boolean.valueOf(word);
            else return null;
        }
        // Leftover words reject the overload: "X M 1 2" for a method taking one int leaves next at
        // 3 against 4 words.
        return next == words.length ? args : null;
    }
}
