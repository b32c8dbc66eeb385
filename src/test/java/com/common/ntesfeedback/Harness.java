/*
 * Gives each test a known start. reset() puts the plug-in's singletons and caches back by
 * reflection. startServer() runs a FeedbackServer and writes its URL into the default preferences.
 * waitUntil() advances the main looper while background threads get real time to finish. Tests
 * call reset() and then startServer() in @Before, and stopServer() in @After. The static server
 * field is the single handle that stopServer() clears.
 */
package com.common.ntesfeedback;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.common.ntesfeedback.activities.FeedbackManager;
import com.common.ntesfeedback.activities.MyActivator;
import com.common.ntesfeedback.plugin.BundleContextFactory;
import com.common.ntesfeedback.sendpicture.BitmapUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import feedbackserver.FeedbackServer;

/**
 * What every test needs: the plug-in's process-wide state as a new process has it (Robolectric
 * keeps static fields between tests), the server stand-in on 127.0.0.1, and a wait that runs the
 * main looper.
 */
public final class Harness {

    public static FeedbackServer server;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void reset() throws Exception {
        // FeedbackManager.INSTANCE gets a new object rather than null; setAccessible lets the
        // no-arg constructor be used even if it is not public.
        Constructor<FeedbackManager> manager = FeedbackManager.class.getDeclaredConstructor();
        manager.setAccessible(true);
        setStatic("com.common.ntesfeedback.activities.FeedbackManager", "INSTANCE", manager.newInstance());
        // The remaining singletons and caches go to null or false, so that no instance built in an
        // earlier test reaches this one.
        setStatic("com.common.ntesfeedback.activities.FeedbackConfig", "instance", null);
        setStatic("plugin.feedback.FeedbackCore", "instance", null);
        setStatic("plugin.feedback.UserInfoStore", "instance", null);
        setStatic("plugin.feedback.PreferenceHelper", "preferences", null);
        setStatic("plugin.feedback.ToastUtil", "toast", null);
        setStatic("plugin.feedback.NetworkTask", "hostBlocked", false);
        setStatic("com.common.ntesfeedback.sendpicture.MediaAlbumLoader", "instance", null);
        // With mInstance null, the support library builds a new LocalBroadcastManager on next use,
        // without the receivers registered in earlier tests.
        setStatic("android.support.v4.content.LocalBroadcastManager", "mInstance", null);
        MyActivator.context = null;
        BundleContextFactory.getInstance().setBundleContext(null);
        BitmapUtils.paths.clear();
        BitmapUtils.bitmaps.clear();
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared by that class, not inherited ones; a wrong
        // class or field name throws, which fails the calling test at once.
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the server stand-in and points the plug-in's "sever_url" at it. */
    public static FeedbackServer startServer() {
        // port() gives the port the server actually listens on, so the URL always follows
        // start(0)'s choice.
        server = FeedbackServer.start(0);
        setServerUrl("http://127.0.0.1:" + server.port());
        return server;
    }

    public static void setServerUrl(String url) {
        // commit() writes synchronously, so the URL is in the preferences before the next line of
        // the test runs.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("sever_url", url).commit();
    }

    public static void stopServer() {
        // A second call, or a call after a test has already stopped the server itself, does
        // nothing.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The host app is in front: polls go to the server. */
    public static void hostInFront() {
        // Robolectric's ActivityManager shadow reports this one task as running, with a top
        // activity in the app's own package.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), "Host");
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * Runs the main looper until the condition holds, for 10 s at most. Each round moves the
     * looper's clock on by 100 ms, so delayed work (the next poll, load-more) comes due.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // The limit is wall time, while looper time moves separately: each round takes at least 20
        // ms of real time and adds 100 ms of looper time, so 10 s allows at most about 500 rounds,
        // or about 50 s of looper time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The check comes only after the idle, so even a condition that already holds costs
            // one 100 ms step.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives server and worker threads real time to progress between looper
                // steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail throws an AssertionError, which ends the test with this message.
        fail("condition not met in 10 s");
    }
}
