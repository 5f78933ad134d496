package com.ey.sdk;

import android.os.Looper;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.android.billingclient.api.StandInPlayStore;
import com.dalrevex.sdk.cocos.helper.HelperInterface;
import com.ey.sdk.base.ad.auto.AppLifecycle;
import com.ey.sdk.base.ad.auto.PluginConfig;
import com.ey.sdk.base.service.SDKManager;
import com.ey.sdk.google.pay.billing.RetrofitClient;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric gives each test a new application, but the SDK's static singletons live on in the
 * shared class loader; resetSdk drops them so that each test starts as a fresh process would. The
 * test applications call it before they attach.
 */
public final class SdkTestSupport {
    /**
     * Each class needs a public static field named instance. Otherwise getField throws and
     * resetSdk raises IllegalStateException.
     */
    private static final String[] SINGLETONS = {
            "com.ey.sdk.base.service.SDKManager", "com.ey.sdk.base.pub.EasyPlatform", "com.ey.sdk.base.pub.EasyAdPlaform",
            "com.ey.sdk.base.ad.auto.PluginLoader", "com.ey.sdk.base.ad.auto.AdManager", "com.ey.sdk.base.ad.auto.NativeAdManager",
            "com.ey.sdk.base.ad.auto.BannerController", "com.ey.sdk.base.ad.auto.InterstitialManager",
            "com.ey.sdk.base.ad.auto.RewardManager", "com.ey.sdk.base.ad.auto.AutoAdManager", "com.ey.sdk.base.ad.auto.CloudManager",
            "com.ey.sdk.base.ad.auto.ReportManager", "com.ey.sdk.base.ad.auto.ImputeManager", "com.ey.sdk.base.ad.auto.PayManager",
            "com.ey.sdk.base.ad.auto.PadManager", "com.ey.sdk.base.ad.auto.GdprManager", "com.ey.sdk.base.ad.auto.HwebManager",
            "com.ey.sdk.base.ad.auto.CrossManager", "com.ey.sdk.base.ad.auto.PushManager", "com.ey.sdk.base.ad.auto.UpdateManager",
            "com.ey.sdk.base.ad.auto.ShareManager", "com.ey.sdk.base.ad.auto.SnapshotManager"};

    private SdkTestSupport() {
    }

    public static void resetSdk() {
        try {
            // Timers are cancelled first, so no scheduled task runs against half-reset statics.
            cancelTimers();
            SDKManager old = SDKManager.instance;
            // The old plugins are reached through SDKManager.instance. That only works before the
            // loop below clears it.
            if (old != null) {
                for (Object config : old.plugins) shutDownExecutors(((PluginConfig) config).getPlugin());
            }
            for (String name : SINGLETONS) {
                Field field = Class.forName(name).getField("instance");
                // Executors are shut down before the instance is dropped, because afterwards
                // nothing here can reach them.
                shutDownExecutors(field.get(null));
                field.set(null, null);
            }
            AppLifecycle.activityCount = 0;
            AppLifecycle.activities = new ArrayList();
            AppLifecycle.foreground = true;
            AppLifecycle.topActivity = null;
            // These fields are private, hence setAccessible. Primitive boolean fields get false,
            // because setting null on a primitive field throws.
            for (String name : new String[]{"listener", "mActivity", "remoteData", "isReward"}) {
                Field f = HelperInterface.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
            }
            RetrofitClient.retrofit = null;
            RetrofitClient.baseUrl = null;
            StandInPlayStore.reset();
            CredentialProviderPlayServicesImpl.signIn(null, null, null);
            ReviewManagerFactory.flowsLaunched = 0;
            UserMessagingPlatform.formsShown = 0;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The SDK schedules work on java.util.Timer threads that it keeps no handle to; a new process
     * would have none of them, so each one is cancelled as Timer.cancel() does (this needs
     * --add-opens java.base/java.util, given in the pom).
     */
    private static void cancelTimers() throws ReflectiveOperationException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // TimerThread is not public, so it is matched by its class name.
            if (!thread.getClass().getName().equals("java.util.TimerThread")) continue;
            Field queueField = thread.getClass().getDeclaredField("queue");
            Field moreField = thread.getClass().getDeclaredField("newTasksMayBeScheduled");
            queueField.setAccessible(true);
            moreField.setAccessible(true);
            Object queue = queueField.get(thread);
            java.lang.reflect.Method clear = queue.getClass().getDeclaredMethod("clear");
            clear.setAccessible(true);
            // Timer.cancel does the same under the queue's lock. The waiting thread wakes to a
            // false flag and an empty queue, and exits.
            synchronized (queue) {
                moreField.set(thread, false);
                clear.invoke(queue);
                queue.notify();
            }
        }
    }

    private static void shutDownExecutors(Object owner) throws IllegalAccessException {
        if (owner == null) return;
        // getFields sees only public fields, inherited ones included. Non-public executors keep
        // running.
        for (Field f : owner.getClass().getFields()) {
            if (ExecutorService.class.isAssignableFrom(f.getType()) && f.get(owner) != null) {
                ((ExecutorService) f.get(owner)).shutdownNow();
            }
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most timeoutMs of real time, so that
     * work of background threads and delayed posts can arrive.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // nanoTime is monotonic, so a clock change cannot stretch the wait. For example, 500 ms
        // becomes 500,000,000 ns.
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        while (System.nanoTime() < end) {
            // idleFor advances the paused main looper by 50 ms and runs what is due. The sleep
            // below lets real threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        // The condition is checked once more at the deadline, so a result that lands during the
        // last sleep still counts.
        return condition.getAsBoolean();
    }

    /** Runs the main looper for ms of real time. */
    public static void idle(long ms) throws InterruptedException {
        // A condition that never holds makes this run for the full ms.
        waitFor(() -> false, ms);
    }

    /** The argument of a script line, with the single-quoted string literal's escapes undone. */
    public static String argument(String line) {
        // Takes the text between the first (' and the last ') of the line.
        String literal = line.substring(line.indexOf("('") + 2, line.lastIndexOf("')"));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // A backslash is dropped and the next character kept, so \' becomes ' and \\ becomes
            // \. A sequence such as \n yields n, and the literal must not end in a lone backslash.
            text.append(c == '\\' ? literal.charAt(++i) : c);
        }
        return text.toString();
    }

    /** The messages the stand-ins wrote to the Android log under a tag, in order. */
    public static List<String> logOf(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /** The script lines sent for one callback function, in order. */
    public static List<String> linesOf(List<String> lines, String function) {
        List<String> found = new ArrayList<>();
        // Iterates over a copy, so lines added meanwhile by other threads do not disturb the loop.
        for (String line : new ArrayList<>(lines)) {
            // The closing parenthesis in the prefix keeps a function whose name begins with
            // another's from matching.
            if (line.startsWith("if(" + function + ")")) {
                found.add(line);
            }
        }
        return found;
    }
}
