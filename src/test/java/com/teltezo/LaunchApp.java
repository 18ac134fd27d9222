/*
 * Drives one launch of the app and saves the window as PNG files. AppHost.start() runs the splash
 * and opens the next screen. The loop then drains the main looper, draws the decor view into a
 * bitmap, and advances the clock one second before the next shot. N seconds therefore give N + 1
 * files, launch-0 through launch-N.
 */
package com.teltezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Not part of the test suite (the name matches none of Surefire's default includes).
 * Starts the app under Robolectric as a user would: the manifest's launcher (SplashScreenActivity),
 * then the screen it opens, and writes screenshots to target/screenshots/launch-N.png, one per
 * simulated second for -Dlaunch.seconds=N (default 0: just the first frame).
 *   mvn -q test -Dtest=LaunchApp -Dlaunch.seconds=3
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Activity activity = AppHost.start();
        // Read from a JVM system property, so a missing or unparsable value falls back to 0.
        long seconds = Long.getLong("launch.seconds", 0L);
        // Leaves only through the break, after the shot taken with i equal to seconds.
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            File f = save(activity.getWindow().getDecorView(), "target/screenshots/launch-" + i + ".png");
            System.out.println("LaunchApp: " + activity.getClass().getName() + " -> " + f.getAbsolutePath());
            if (i >= seconds) break;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    static File save(View root, String path) throws Exception {
        // The root must already be laid out: zero width or height makes createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File f = new File(path);
        // Creates target/screenshots on first use; the result of mkdirs is ignored.
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
