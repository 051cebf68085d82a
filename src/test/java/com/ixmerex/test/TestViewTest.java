/*
 * Tests the intro screen TestView. For test 1268 it shows the question count, title and
 * description, and start opens TestQuestion with the same code. For 9999 the load fails and retry
 * is shown; a tap hides it and loads again, with the same outcome.
 */
package com.ixmerex.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TestViewTest {

    @BeforeClass
    public static void serve() throws Exception {
        ContentServer.start();
    }

    @Test
    public void showsTheIntroAndStartOpensTheQuestions() {
        TestView activity = Device.start(TestView.class, "tc", "1268");

        // The count text is the number, a space, then R.string.questions.
        assertEquals("3 " + activity.getString(R.string.questions), ((TextView) activity.findViewById(R.id.tq)).getText().toString());
        assertEquals("Which season are you?", ((TextView) activity.findViewById(R.id.ti)).getText().toString());
        assertEquals("Three questions tell whether you are summer or winter.", ((TextView) activity.findViewById(R.id.de)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl).getVisibility());

        activity.findViewById(R.id.start).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestQuestion.class.getName(), next.getComponent().getClassName());
        assertEquals("1268", next.getStringExtra("tc"));
    }

    @Test
    public void aFailedLoadShowsRetryWhoseTapLoadsAgain() {
        // 9999 is a code this test expects to fail to load.
        TestView activity = Device.start(TestView.class, "tc", "9999");
        Button retry = (Button) activity.findViewById(R.id.re);

        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(activity.getString(R.string.retry), retry.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rl).getVisibility());

        retry.performClick();
        // Checked right after the tap, before the looper runs: the tap hides retry and shows pb at
        // once.
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb).getVisibility());
        Device.loaded(activity);
        // The second load fails as well and shows retry again.
        assertEquals(View.VISIBLE, retry.getVisibility());
    }
}
