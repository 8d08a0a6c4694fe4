/*
 * NATIVE graphics mode makes view.draw paint real pixels. The test draws the decor view at
 * start-up, then follows the Start path only when that button is showing; otherwise just the first
 * screen is written.
 */
package com.quatevio.gptapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the backend stand-in, then GptApp and MainActivity under
 * Robolectric; start-up finishes and the screen it reaches is drawn to target/screen-start.png.
 * Then Start is tapped, as a new user would, and the chat tab is drawn to target/screen-chat.png.
 * The test run leaves it out; `-Dtest=AppLauncher` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @BeforeClass
    public static void backend() throws Exception {
        AppRun.startBackend();
    }

    /**
     * The view must already be laid out, since createBitmap rejects a zero width or height, and
     * the target directory must exist for the file to open.
     */
    static void draw(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }

    @Test
    public void start() throws Exception {
        HomeFragment home = AppRun.launchHome();
        View screen = AppRun.controller.get().getWindow().getDecorView();
        draw(screen, "screen-start.png");
        if (home.startButton.getVisibility() == View.VISIBLE) {
            home.startButton.performClick();
            // Waits until the chat fragment is resumed before drawing the second screen from the
            // same decor view.
            AppRun.settle(() -> home.chatFragment.isResumed());
            draw(screen, "screen-chat.png");
        }
    }
}
