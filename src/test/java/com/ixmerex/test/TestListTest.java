/*
 * Tests TestList against the served list: two rows with their titles, a tap opening TestView with
 * the row's code, and, offline, the retry button with the network error while the list stays
 * hidden.
 */
package com.ixmerex.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TestListTest {

    @BeforeClass
    public static void serve() throws Exception {
        ContentServer.start();
    }

    @Test
    public void showsTheTestsAndATapOpensTheIntro() {
        TestList activity = Device.start(TestList.class);
        LinearLayout tests = (LinearLayout) activity.findViewById(R.id.tests);

        // Device.start returns only after pb is GONE, so the rows are already built here.
        assertEquals(2, tests.getChildCount());
        assertEquals("Which season are you?", ((TextView) tests.getChildAt(0).findViewById(R.id.ti)).getText().toString());
        assertEquals("What kind of traveller are you?", ((TextView) tests.getChildAt(1).findViewById(R.id.ti)).getText().toString());

        tests.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestView.class.getName(), next.getComponent().getClassName());
        // "2001" is the "tc" of the second entry of the list.
        assertEquals("2001", next.getStringExtra("tc"));
    }

    @Test
    public void offlineTheRetryButtonShowsTheNetworkError() {
        // Offline, AsyncData leaves its content "", which onPostExecute treats as a failure.
        Device.online(false);
        TestList activity = Device.start(TestList.class);
        Button retry = (Button) activity.findViewById(R.id.re);

        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(activity.getString(R.string.errorNetwork), retry.getText().toString());
        // rl turns visible only after a successful load.
        assertEquals(View.GONE, activity.findViewById(R.id.rl).getVisibility());
    }
}
