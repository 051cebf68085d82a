/*
 * Tests the start screen: online it hides the action bar, imports seven images into the app's
 * private directory as tc-<code>.jpg, stores "1" under the preference "in", then finishes and
 * starts TestList; offline its retry button shows the network error and, once online, a tap goes
 * on the same way.
 */
package com.ixmerex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void serve() throws Exception {
        ContentServer.start();
    }

    @Test
    public void onlineImportsTheBundledImagesAndOpensTheList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.getSupportActionBar().isShowing());

        // Waits until the activity finishes; only then are the files, the preference and the
        // started screen checked.
        Device.waitFor(activity::isFinishing);

        File dir = activity.getDir("com.ixmerex.test", Context.MODE_PRIVATE);
        for (String code : new String[] {"1268", "3742", "6743", "4118", "4748", "5054", "5621"}) {
            assertTrue(code, new File(dir, "tc-" + code + ".jpg").exists());
        }
        // The default "0" makes a missing key fail the check.
        assertEquals("1", activity.getSharedPreferences("com.ixmerex.test", Context.MODE_PRIVATE).getString("in", "0"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestList.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineShowsTheNetworkErrorAndRetryGoesOnOnceOnline() {
        // Set before the activity is built, so its first connectivity check sees no network.
        Device.online(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button retry = (Button) activity.findViewById(R.id.re);

        // Waits on the retry button instead of on pb.
        Device.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.errorNetwork), retry.getText().toString());

        Device.online(true);
        // Back online, the tap starts the load again.
        retry.performClick();
        Device.waitFor(activity::isFinishing);
        assertEquals(TestList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
