/*
 * Runs the whole app once under Robolectric with native graphics against an already running
 * backend, then dumps what the screen shows. It is a manual check: the test has no assertions and
 * passes unless a step throws.
 */
package com.caldabex.poprewards;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldabex.poprewards.ui.Const;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start (mvn test -Dtest=AppLauncher [-Dbackend=URL]): points the app at the backend,
 * starts MainActivity, runs its main looper for a few seconds, prints the screen's texts and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws IOException {
        // Both the main and the backup URL are set, so a switch to the backup still reaches the
        // same server. The default matches BackendStub started on port 5050.
        Const.BACKENDBASEURL = Const.BACKENDBASEURLBACKUP = System.getProperty("backend", "http://127.0.0.1:5050/api/");
        System.out.println("Backend: " + Const.BACKENDBASEURL);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the clock of the paused main looper so that work queued there, including
        // network answers posted back to it, runs before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
        // produce real pixels in it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("Screen text: " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
