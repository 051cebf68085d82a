/*
 * Drives the activity tests: start builds a screen with string extras and waits for its load,
 * online sets the connectivity that Network.isOnline reads, and waitFor advances the main looper
 * while real time passes for background threads, failing after 10 seconds.
 */
package com.ixmerex.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests do as the device: start screens, and let the main looper and loads run. */
final class Device {

    static <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent();
        // Extras come as name/value pairs, so start(TestView.class, "tc", "1268") puts tc=1268; an
        // odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        loaded(activity);
        return activity;
    }

    /** Connects the device to a network, or takes it off. */
    static void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Network.isOnline return false.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper until the screen's progress indicator is gone. */
    static void loaded(Activity activity) {
        // Relies on each screen's pb view turning GONE when its load ends, as TestList does on
        // both success and failure.
        waitFor(() -> activity.findViewById(R.id.pb).getVisibility() == View.GONE);
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the main looper's clock 100 ms and runs what falls due, so
            // TestList's 100 ms delayed start runs on the first pass; the short sleep gives
            // AsyncTask threads real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
