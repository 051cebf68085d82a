/*
 * Tests Util's helpers as written: the null and postfix checks on strings, the character shifts,
 * the account email, and viewImage loading an image not yet saved.
 */
package com.ixmerex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void isNullAndGetPostfix() {
        assertTrue(Util.isNull(null));
        assertTrue(Util.isNull("  "));
        assertTrue(Util.isNull(" Null "));
        assertTrue(Util.isNull("undefined"));
        assertTrue(Util.isNull("nan"));
        // "0" is not null, which is why TestList checks for "0" apart from isNull.
        assertFalse(Util.isNull("0"));

        assertEquals(".jpg", Util.getPostfix("/data/test/1268/im-1.jpg"));
        // The padding is trimmed, the query dropped and the dot of the directory a.b skipped,
        // leaving ".png".
        assertEquals(".png", Util.getPostfix(" /a.b/c.png?x=1 "));
    }

    @Test
    public void theOtherCallsWorkAsWritten() {
        assertEquals("cba", Util.reverse("abc"));
        assertEquals("abc", Util.same("abc"));
        // increment moves each character up by one, "abc" to "bcd", and decrement moves it back.
        assertEquals("bcd", Util.increment("abc"));
        assertEquals("abc", Util.decrement("bcd"));

        Context context = RuntimeEnvironment.getApplication();
        // With no accounts the result is "", and with a com.google account it is that account's
        // name.
        assertEquals("", Util.getEmail(context));
        shadowOf(AccountManager.get(context)).addAccount(new Account("me@mail.example", "com.google"));
        assertEquals("me@mail.example", Util.getEmail(context));
    }

    @Test
    public void anImageNotSavedYetIsShownFromTheImageHostAndThenSaved() throws Exception {
        ContentServer.start();
        Context context = RuntimeEnvironment.getApplication();
        File saved = new File(context.getDir("com.ixmerex.test", Context.MODE_PRIVATE), "tc-2001.jpg");
        // Deleted first, so the picture cannot come from a file saved earlier.
        saved.delete();
        ImageView view = new ImageView(context);

        Util.viewImage(context, "tc", "2001", "/data/test/2001/im-1.jpg", view);
        // The view gets its picture and the file is written on other threads, so both are polled.
        Device.waitFor(() -> view.getDrawable() != null && saved.exists());
        assertNotNull(view.getDrawable());
    }
}
