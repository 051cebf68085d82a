/*
 * Tests the options menu of BaseActivity on TestView and the privacy page it opens: the page's
 * WebView loads the privacy url and its container becomes visible.
 */
package com.ixmerex.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    @BeforeClass
    public static void serve() throws Exception {
        ContentServer.start();
    }

    @Test
    public void theMenuItemOpensThePrivacyPage() {
        TestView screen = Device.start(TestView.class, "tc", "1268");
        // onCreateOptionsMenu inflates R.menu.menu into this RoboMenu, so findItem can return the
        // privacy item.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        // Calls the handler directly; the intent it starts is recorded, not run.
        screen.onOptionsItemSelected(menu.findItem(R.id.privacy));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Privacy.class.getName(), next.getComponent().getClassName());

        // Builds Privacy from the recorded intent, as the system would.
        Privacy privacy = Robolectric.buildActivity(Privacy.class, next).setup().get();
        Device.loaded(privacy);
        assertEquals("http://www.sample-host.example/test/privacy/", shadowOf((WebView) privacy.findViewById(R.id.wv)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.rl).getVisibility());
    }
}
