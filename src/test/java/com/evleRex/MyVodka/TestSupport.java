/*
 * Shared test helpers: one backend server per test JVM that is reused and cleared, a launcher
 * start that waits for the next activity, product maps built from key-value pairs, a polling wait
 * that drives the main looper, and a switch that takes the network away.
 */
package com.evleRex.MyVodka;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import backend.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Waits for the app's background work, and runs the backend stand-in the code's hosts point at. */
public final class TestSupport {
    private static BackendServer backend;

    private TestSupport() {
    }

    /** The backend, emptied: started once on port 80, where the hosts file sends the app. */
    public static synchronized BackendServer backend() throws Exception {
        // The server is created on the first call only, since port 80 can be bound once. Every
        // call, the first included, empties it.
        if (backend == null) backend = new BackendServer(Files.createTempDirectory("backend").toFile(), 80);
        backend.clear();
        return backend;
    }

    /** The launcher as the phone starts it (its sync runs on); the activity it opens. */
    public static Intent start() throws Exception {
        Activity_Start start = Robolectric.buildActivity(Activity_Start.class).setup().get();
        // getNextStartedActivity gives null until the launcher starts something, so waitFor keeps
        // idling the looper while the sync runs.
        return waitFor(() -> shadowOf(start).getNextStartedActivity());
    }

    public static Map<String, String> product(String... pairs) {
        Map<String, String> product = new HashMap<>();
        // Arguments are key then value: product("name", "X", "catalog", "1") gives {name=X,
        // catalog=1}. An odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) product.put(pairs[i], pairs[i + 1]);
        return product;
    }

    /** Idles the main looper until the value is there (not null, not false); fails after 10 s. */
    public static <T> T waitFor(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round advances the main looper 20 ms, then sleeps 10 ms of real time so that
            // background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T result = value.call();
            // Boolean.FALSE counts as not ready, so a condition may simply return a boolean.
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }

    public static void offline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    public static File tempFile(String name) throws Exception {
        return new File(Files.createTempDirectory("t").toFile(), name);
    }
}
