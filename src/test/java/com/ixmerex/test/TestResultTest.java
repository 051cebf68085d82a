/*
 * Tests TestResult for test 2001 and result 2: it shows the result's title and description, retry
 * opens TestView with the same code, list opens TestList, and share starts a chooser around an
 * image send whose text names the result.
 */
package com.ixmerex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TestResultTest {

    @BeforeClass
    public static void serve() throws Exception {
        ContentServer.start();
    }

    @Test
    public void showsTheResultAndItsButtonsGoOn() {
        // Extras go as pairs: tc=2001 and r=2.
        TestResult activity = Device.start(TestResult.class, "tc", "2001", "r", "2");
        assertEquals("The explorer", ((TextView) activity.findViewById(R.id.ti)).getText().toString());
        assertEquals("Off the map is where you feel at home.", ((TextView) activity.findViewById(R.id.de)).getText().toString());

        activity.findViewById(R.id.retry).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestView.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra("tc"));

        // getNextStartedActivity takes each tap's intent off the queue, so this check sees only
        // the list tap's intent.
        activity.findViewById(R.id.list).performClick();
        assertEquals(TestList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ImageView image = (ImageView) activity.findViewById(R.id.im);
        // The share tap comes only after the result image is shown; the test then expects a stream
        // extra.
        Device.waitFor(() -> image.getDrawable() != null);
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("The explorer"));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
