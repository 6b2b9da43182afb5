/*
 * Test support that collects messages sent to Unity, runs main-looper work, reads posted
 * notifications, installs packages, clears static singletons and answers permission requests.
 * Unity messages are gathered from standard output. The static initializer wraps System.out when
 * the class is first loaded, and each printed line of the form UnitySendMessage(...) is kept until
 * clearUnity.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The hosts' part in tests: what Unity receives, posted work, notifications, singletons. */
public final class Host {
    /**
     * Collected Unity messages. Every access locks this list, since lines can be printed from
     * threads other than the test's.
     */
    private static final List<String> unity = new ArrayList<>();

    static {
        // Keeps the original stream so every byte is still echoed to the console.
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public synchronized void write(int b) {
                out.write(b);
                if (b != '\n') {
                    line.append((char) b);
                    return;
                }
                // Keeps the text between the prefix and the line's last character, e.g.
                // UnitySendMessage(ReplayKit, OnReplayKitInitialiseSuccess, ) is stored as
                // "ReplayKit, OnReplayKitInitialiseSuccess, " with its trailing space.
                if (line.toString().startsWith("UnitySendMessage(")) {
                    synchronized (unity) {
                        unity.add(line.substring("UnitySendMessage(".length(), line.length() - 1));
                    }
                }
                // Every completed line resets the buffer, whether or not it was a Unity message.
                line.setLength(0);
            }
        }, true));
    }

    private Host() {
    }

    /** Messages to Unity since the last clear, each "object, method, text". */
    public static List<String> unity() {
        synchronized (unity) {
            // Returns a copy, so later messages don't change a list a test already holds.
            return new ArrayList<>(unity);
        }
    }

    public static void clearUnity() {
        synchronized (unity) {
            unity.clear();
        }
    }

    /** Runs posted work until the condition holds, for work that other threads finish. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 500 rounds of idle, check and 20 ms sleep, about ten seconds, before failing
        // with an AssertionError.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    public static void cancelAll() {
        notificationManager().cancelAll();
    }

    /** Installs a package of that name on the device. */
    public static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Clears a static singleton field so a test starts from a fresh plug-in. */
    public static void reset(Class<?> type, String field) throws ReflectiveOperationException {
        // The field must be static: Field.set with a null target on an instance field throws
        // NullPointerException.
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Answers the activity's pending permission request as the system does: true grants; none given, the dialog was interrupted. */
    public static void answerPermissions(Activity activity, boolean... grants) {
        // Idles first so the permission request has been started.
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // With no grants, names and results stay empty, which the receiver sees as an interrupted
        // dialog. Otherwise grants needs at least one entry per requested name, or the loop throws
        // ArrayIndexOutOfBoundsException.
        String[] names = grants.length == 0 ? new String[0] : request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = grants[i] ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (grants[i]) {
                // Granted names are also granted on the application, so later permission checks
                // pass.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names[i]);
            }
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Idles again so the activity's result callback runs.
        idle();
    }
}
