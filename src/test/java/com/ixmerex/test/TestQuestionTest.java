/*
 * Tests TestQuestion on test 2001, which has three questions. The counter cq_tq shows the position
 * over the total, and next without a checked answer toasts an error. Back keeps the earlier
 * answer, and taps made during a load are dropped. The last next starts TestResult with the test
 * code and, as r, the answer number chosen most often, the lower number winning a tie. The radio
 * buttons' ids are their answer numbers, which is how the helpers find them.
 */
package com.ixmerex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TestQuestionTest {

    @BeforeClass
    public static void serve() throws Exception {
        ContentServer.start();
    }

    @Test
    public void answersLeadThroughTheInterstitialToTheMostFrequentResult() {
        TestQuestion activity = Device.start(TestQuestion.class, "tc", "2001");
        assertEquals("1/3", shown(activity));
        assertEquals("How do you pack?", ((TextView) activity.findViewById(R.id.qu)).getText().toString());

        // No answer is checked yet, so next only toasts errorChoose and the counter stays.
        activity.findViewById(R.id.next).performClick();
        assertEquals(activity.getString(R.string.errorChoose), ShadowToast.getTextOfLatestToast());
        assertEquals("1/3", shown(activity));

        // Choosing 2 and then 1 reaches the third question.
        choose(activity, 2);
        choose(activity, 1);
        assertEquals("3/3", shown(activity));

        activity.findViewById(R.id.back).performClick();
        Device.loaded(activity);
        assertEquals("2/3", shown(activity));
        // Back restores the answer chosen for question 2.
        assertTrue(((RadioButton) activity.findViewById(1)).isChecked());

        choose(activity, 1);
        Button result = (Button) activity.findViewById(R.id.next);
        assertEquals(activity.getString(R.string.result), result.getText().toString());
        // Answers 2, 1 and 2: 2 is chosen twice, so r is "2".
        assertEquals("2", finish(activity, 2));
    }

    @Test
    public void aTieGoesToTheLowerResult() {
        TestQuestion activity = Device.start(TestQuestion.class, "tc", "2001");
        choose(activity, 2);
        choose(activity, 3);
        // Answers 2, 3 and 1 tie at one each, and the lowest, 1, wins.
        assertEquals("1", finish(activity, 1));
    }

    @Test
    public void aSecondTapWhileTheQuestionLoadsIsIgnored() {
        TestQuestion activity = Device.start(TestQuestion.class, "tc", "2001");
        ((RadioButton) activity.findViewById(2)).performClick();
        activity.findViewById(R.id.next).performClick();
        // The second next arrives while question 2 loads and is dropped, so the counter shows 2/3,
        // not 3/3.
        activity.findViewById(R.id.next).performClick();
        Device.loaded(activity);
        assertEquals("2/3", shown(activity));

        choose(activity, 1);
        activity.findViewById(R.id.back).performClick();
        // Of the two backs only the first counts, going from 3/3 to 2/3.
        activity.findViewById(R.id.back).performClick();
        Device.loaded(activity);
        assertEquals("2/3", shown(activity));

        choose(activity, 1);
        ((RadioButton) activity.findViewById(3)).performClick();
        activity.findViewById(R.id.back).performClick();
        // This next comes while the back load runs, so no TestResult is started.
        activity.findViewById(R.id.next).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static String shown(TestQuestion activity) {
        return ((TextView) activity.findViewById(R.id.cq_tq)).getText().toString();
    }

    /** Checks the answer with that number and goes on to the next question. */
    private static void choose(TestQuestion activity, int answer) {
        ((RadioButton) activity.findViewById(answer)).performClick();
        activity.findViewById(R.id.next).performClick();
        // Waits for the next question to finish loading before the caller goes on.
        Device.loaded(activity);
    }

    /** Checks the last answer, taps result and returns the result number that TestResult gets. */
    private static String finish(TestQuestion activity, int answer) {
        ((RadioButton) activity.findViewById(answer)).performClick();
        activity.findViewById(R.id.next).performClick();
        // The started intent is read without waiting for a load, right after the tap on the last
        // question.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestResult.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra("tc"));
        return next.getStringExtra("r");
    }
}
