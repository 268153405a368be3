/*
 * Runs the app's start path under Robolectric with native graphics: builds SplashActivity, takes
 * the activity it started, builds HomeActivity from that intent, then lays out the decor view at
 * 1080x1920 again and again while draining the main looper so loaded content appears. It finally
 * prints every shown, non-empty TextView and draws the root into a PNG.
 */
package com.app.lockscreeniosdemo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lockscreeniosdemo.activity.HomeActivity;
import com.app.lockscreeniosdemo.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: does the host's part, launching SplashActivity, following it to
 * HomeActivity, printing the texts on screen and writing target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppExample {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the tasks the splash queued on the main looper, so its start of the next activity
        // gets recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // If the splash started nothing, next is null and the run stops here with an exception.
        System.out.println("SplashActivity started " + next.getComponent().getShortClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        View root = home.getWindow().getDecorView();
        // Glide decodes the wallpaper thumbnails on its own threads.
        for (int i = 0; i < 60; i++) {
            // Sixty rounds with 50 ms sleeps give background image loads about three seconds; each
            // round measures and lays out again so views whose content arrived are sized before
            // drawing.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("Texts on the home screen:");
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a missing target folder makes the
        // open throw.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home-screen.png");
    }

    private static void printTexts(View view) {
        // isShown requires the view and all its ancestors to be visible, so text inside hidden
        // containers is skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
