import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zalnorix.unitylibs.tools.DeviceUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays Unity's part: Android starts the app from the manifest, then the game's scripts call the
 * library by class and method name, one call a line of the file named by -Dcalls (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerExample {
    private Activity activity;

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso(System.getProperty("country", "us"));
        // DeviceUtil.Init fetches the remote config on a thread of its own: wait until it has ended.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) thread.join(10000);
        }
        System.out.println("config fetched: " + DeviceUtil.isConfigInit + ", network country: " + telephony.getNetworkCountryIso());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Map<Class<?>, Object> objects = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            Class<?> type = findClass(words[0]);
            Object[] args = null;
            Method method = null;
            for (Method candidate : type.getMethods()) {
                if (candidate.getName().equals(words[1]) && (args = arguments(candidate.getParameterTypes(), words)) != null) {
                    method = candidate;
                    break;
                }
            }
            if (method == null) throw new NoSuchMethodException(line);
            Object target = Modifier.isStatic(method.getModifiers()) ? null
                    : objects.computeIfAbsent(type, t -> newInstance(t));
            Object result = method.invoke(target, args);
            shadowOf(Looper.getMainLooper()).idle();
            if (method.getReturnType() != void.class) System.out.println("  = " + result);
        }
    }

    private static Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return Class.forName("com.zalnorix.unitylibs." + name);
        } catch (ClassNotFoundException e) {
            return Class.forName(name);
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Text, numbers and booleans as Unity passes them; a Context parameter gets the current activity. */
    private Object[] arguments(Class<?>[] types, String[] words) {
        Object[] args = new Object[types.length];
        int next = 2;
        for (int i = 0; i < types.length; i++) {
            if (Context.class.isAssignableFrom(types[i])) {
                args[i] = activity;
                continue;
            }
            if (next >= words.length) return null;
            String word = words[next++];
            if (types[i] == String.class) args[i] = word;
            else if (types[i] == String[].class) args[i] = word.split(",");
            else if (types[i] == int.class) args[i] = Integer.valueOf(word);
            else if (types[i] == long.class) args[i] = Long.valueOf(word);
            else if (types[i] == double.class || types[i] == Number.class) args[i] = Double.valueOf(word);
            else if (types[i] == float.class) args[i] = Float.valueOf(word);
            else if (types[i] == boolean.class) args[i] = Boolean.valueOf(word);
            else return null;
        }
        return next == words.length ? args : null;
    }
}
