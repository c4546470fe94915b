package com.veldedor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** What the tests and the start command share: the backend stand-in, the main looper, screens. */
public final class AppTestSupport {
    private static BackendServer server;

    private AppTestSupport() {
    }

    /**
     * Starts the backend stand-in once per JVM and points the app at it. On a device Retrofit hands
     * its callbacks to the main thread; it decides so when its Platform class loads, by the VM's
     * name, so the class is loaded here under Android's VM name.
     */
    public static synchronized BackendServer backend() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("api.host", "http://127.0.0.1:" + server.getPort());
        }
        // The real VM name is put back in finally, even if loading fails, so no other code sees
        // "Dalvik".
        String vm = System.getProperty("java.vm.name");
        try {
            System.setProperty("java.vm.name", "Dalvik");
            // Loading runs the class's static setup now; later calls change nothing once it has
            // run, so this must come before anything else uses Retrofit.
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        return server;
    }

    /**
     * Points the app at another host, e.g. a closed port (no network) or a folder the stand-in does
     * not know (HTTP 404); null points it back at the stand-in.
     */
    public static void serverAt(String host) {
        System.setProperty("api.host", host != null ? host : "http://127.0.0.1:" + backend().getPort());
        try {
            java.lang.reflect.Field retrofit = com.veldedor.parser.ApiClient.class.getDeclaredField("retrofit");
            retrofit.setAccessible(true);
            // Static field: clearing the cached instance makes the next getRetrofit build one for
            // the new host.
            retrofit.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions, so code that needs either fine or coarse passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Each test gets new app folders, but FileProvider keeps the folders it first saw in a static
     * cache: a test that shares a camera file clears it first.
     */
    public static void clearSharedFileRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), at most 10 s. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // A deadline of 10 s. The sleeps let network threads post their answers between rounds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and gives up, as on a timeout.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper for the given time, so that network answers arrive and are shown. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition ignores the app's state. idleUntil stops at 10 s, so idleFor(15000) also
        // returns after about 10 s.
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    /**
     * Runs only the filtering step of a list filter, the part a device runs on the filter's own
     * thread before the main thread shows the result (Robolectric runs both at once).
     */
    public static void runFilteringStep(android.widget.Filter filter, String query) {
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(CharSequence.class, query));
    }

    /** Waits for the activity to start another one and returns that intent, or null. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // A one-element array, since the lambda cannot assign a local variable.
        // getNextStartedActivity takes the intent off the queue, so it is kept here.
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Launches the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) {
        try {
            // The intent must name its component explicitly; Robolectric does not resolve it.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
