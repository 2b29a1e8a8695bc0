/*
 * Renders the login screen without a device and saves it as an image. The activity is built and
 * set up, queued main-looper work is run, and the window's decor view is drawn into a bitmap of
 * the same size. The bitmap is then written out as a PNG.
 */
package com.jalberix.android.driver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalberix.android.driver.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, run by the README's command and not by the test suite: Robolectric, as the host, boots
 * BaseApplication and launches LoginActivity against the backend that driver.backend.url names,
 * then writes a PNG screenshot of the screen to the path that start.screenshot names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the tasks that setup posted to the main looper, so the drawing includes the changes
        // they make.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view, and ARGB_8888 keeps an alpha channel. A
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // If the property is unset, the file is login.png, relative to the working directory.
        String path = System.getProperty("start.screenshot", "login.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + activity.getClass().getSimpleName() + " written to " + path);
    }
}
