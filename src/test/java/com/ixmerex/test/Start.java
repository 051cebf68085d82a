package com.ixmerex.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import contentserver.ContentServer;

/**
 * Starts the app with Robolectric as its device (README: mvn -q test -Dtest=Start). It serves the
 * content server stand-in, launches MainActivity and starts each activity that the app asks to
 * start; for each screen it prints the visible texts and saves a picture under target/screens.
 * It ends on the list, where the app waits for a tap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ContentServer.start();
        File screens = new File("target/screens");
        screens.mkdirs();

        // The run follows started activities from MainActivity onward until a screen starts none.
        Intent next = new Intent().setClassName("com.ixmerex.test", MainActivity.class.getName());
        for (int n = 1; next != null; n++) {
            // Each screen is built from the intent the last one asked for, extras included.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Device.loaded(screen);
            // the images load on their own threads
            long end = System.currentTimeMillis() + 1000;
            // A timed waitFor is used instead of sleep so the main looper keeps running meanwhile.
            Device.waitFor(() -> System.currentTimeMillis() > end);

            View root = screen.getWindow().getDecorView();
            System.out.println("== " + screen.getClass().getSimpleName());
            print(root);
            // This throws if the root has zero width or height. NATIVE graphics mode is what makes
            // the drawn pixels real.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // Files are numbered by step, for example 1-MainActivity.png, then 2-TestList.png.
            try (FileOutputStream out = new FileOutputStream(new File(screens, n + "-" + screen.getClass().getSimpleName() + ".png"))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // This is null when the screen started nothing, which ends the loop, as on the list.
            next = shadowOf(screen).getNextStartedActivity();
        }
    }

    private static void print(View view) {
        // Only shown, non-empty texts are printed. isShown also skips texts inside hidden parents.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
