package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The hosts' part in tests: what Unity receives, posted work, notifications, singletons. */
public final class Host {
    private static final List<String> unity = new ArrayList<>();

    static {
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
                if (line.toString().startsWith("UnitySendMessage(")) {
                    synchronized (unity) {
                        unity.add(line.substring("UnitySendMessage(".length(), line.length() - 1));
                    }
                }
                line.setLength(0);
            }
        }, true));
    }

    private Host() {
    }

    /** Messages to Unity since the last clear, each "object, method, text". */
    public static List<String> unity() {
        synchronized (unity) {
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

    public static List<Notification> notifications() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Clears a static singleton field so a test starts from a fresh plug-in. */
    public static void reset(Class<?> type, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
