/*
 * Walks the app's screens under Robolectric. start() prepares the backend and the location
 * permission, builds the splash activity, then repeatedly takes the intent the current activity
 * started, launches it, idles for a second and records it. show() prints each screen's class name
 * and visible texts, then draws its decor view into a PNG named after the activity.
 */
package com.veldedor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start command (see README): starts the backend stand-in, launches the launcher activity
 * under Robolectric, launches each activity the app starts in turn, and prints every screen it
 * reaches (activity and visible texts) with a PNG in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        AppTestSupport.backend();
        AppTestSupport.grantLocation();
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        show(activity);
        // At most ten screens follow the splash, so activities that keep starting one another
        // still end the run. A screen that starts nothing ends it sooner.
        for (int screen = 0; screen < 10; screen++) {
            Intent next = AppTestSupport.nextStarted(activity);
            if (next == null) {
                break;
            }
            activity = AppTestSupport.launch(next).get();
            AppTestSupport.idleFor(1000);
            show(activity);
        }
    }

    private static void show(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("SCREEN " + name + ": " + AppTestSupport.visibleTexts(root));
        // createBitmap rejects a zero width or height, so the decor view must already be laid out
        // when show() runs.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Two screens of the same activity class write the same file, and the later one replaces
        // the earlier.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }
}
