package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.plugin.PluginBase;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

public final class TestSupport {
    /**
     * Each class here must declare a static field named "instance". Otherwise getDeclaredField
     * throws NoSuchFieldException.
     */
    private static final String[] SINGLETONS = {
            "app.events.EventBus", "net.ConnectionManager", "com.appsflyer.socket.ConnectionManager",
            "com.appsflyer.socket.SocketClient", "com.appsflyer.socket.ReconnectManager", "billing.BillingManager",
            "billing.EnvironmentChecker", "com.appsflyer.plugin.PluginHub", "com.appsflyer.plugin.AppsFlyerPluginCore",
            "holder.ConfigHolder", "holder.UserHolder", "holder.StoreHolder"};

    // The plug-in's singletons live as long as the test JVM: each test starts with new ones
    public static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    // Runs the main looper, where the sockets' callbacks arrive from OkHttp's threads, until the condition holds
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The timeout is ten seconds of real time. idle() runs only tasks that are already due and
        // does not move the looper clock.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // This gives OkHttp's threads time to post their callbacks to the looper.
            Thread.sleep(10);
        }
    }

    // The game's side of the bridge: the last message of each method
    public static class Game extends PluginBase {
        public final Map<String, String> messages = new ConcurrentHashMap<>();

        @Override
        protected boolean sendMessage(String methodName, String message) {
            // A later message for the same method replaces the earlier one.
            messages.put(methodName, message);
            return true;
        }
    }

    public static long logCount(String tag) {
        return ShadowLog.getLogsForTag(tag).size();
    }

    public static String lastLog(String tag) {
        // With no log for the tag, get(-1) throws.
        return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }
}
