/*
 * Checks that launching SplashActivity and draining the main looper starts HomeActivity, and that
 * a HomeActivity built from that same intent inflates a layout holding the wallpaper list.
 */
package com.app.lockscreeniosdemo;

import android.content.Intent;
import android.os.Looper;

import com.app.lockscreeniosdemo.activity.HomeActivity;
import com.app.lockscreeniosdemo.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsToHomeScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Finding the wallpaper RecyclerView id shows that the home layout was set, not only that
        // the activity was created.
        assertNotNull(home.findViewById(res.IdRes.RECYCLER_WALLPAPERS));
    }
}
