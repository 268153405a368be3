/*
 * Robolectric tests for the get-started and trending-app screens. Each test builds an activity
 * through its whole start-up and drains the main looper so that the grid rows exist. It then reads
 * the app names off the three-column grid, or taps a button or row. Finally it checks either the
 * intent the shadow activity recorded as started or whether the activity is finishing. The
 * back-button extra decides which app list the trending screen shows and which of its two buttons
 * stays visible.
 */
package com.app.lockscreeniosdemo.trendingapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lockscreeniosdemo.activity.HomeActivity;
import com.app.lockscreeniosdemo.adsmanage.AdsManager;
import com.genius.inotify.notificationlockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrendingAppScreensTest {

    /**
     * Expected names, in order, when no back-button extra is set; the in-app list below is
     * expected only with that extra.
     */
    private static final List<String> START_APPS = Arrays.asList("Flashlight", "QR Scanner", "Photo Editor");
    private static final List<String> IN_APPS = Arrays.asList("Wallpapers", "Ringtones", "Weather");

    /**
     * Collects the names of the rows currently attached to the grid, so only rows that have been
     * laid out are counted.
     */
    private static List<String> shownNames(Activity activity) {
        // Runs queued main-thread work so the adapter's rows are laid out before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvAppName)).getText().toString());
        }
        return names;
    }

    private static TrendingAppActivity trending(boolean showBack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrendingAppActivity.class);
        if (showBack) {
            intent.putExtra(AdsManager.EXTRA_SHOW_BACK_BUTTON, true);
        }
        // setup() drives create, start, resume and visible, so the views are measured and laid
        // out.
        return Robolectric.buildActivity(TrendingAppActivity.class, intent).setup().get();
    }

    private static void tapFirstApp(Activity activity) {
        // Without idling first, the grid could have no children and getChildAt(0) would return
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
    }

    @Test
    public void getStartedListsStartAppsAndOpensHome() {
        GetStartedActivity activity = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
        assertEquals(START_APPS, shownNames(activity));

        activity.findViewById(R.id.tvGetStarted).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The extra tells the home screen that it was opened from get-started.
        assertTrue(next.getBooleanExtra(AdsManager.EXTRA_FROM_GET_STARTED, false));
    }

    @Test
    public void trendingWithBackFlagListsInAppAppsAndBackLeaves() {
        TrendingAppActivity activity = trending(true);
        assertEquals(IN_APPS, shownNames(activity));
        // With the back flag the close button is hidden, and the back button is the way out.
        assertEquals(View.GONE, activity.findViewById(R.id.btnClose).getVisibility());

        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trendingWithoutBackFlagListsStartAppsAndCloseCloses() {
        TrendingAppActivity activity = trending(false);
        assertEquals(START_APPS, shownNames(activity));
        // Without the flag it is the reverse: back is hidden and close leaves.
        assertEquals(View.GONE, activity.findViewById(R.id.btnBack).getVisibility());

        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOnAppOpensItsStorePage() {
        TrendingAppActivity activity = trending(false);
        tapFirstApp(activity);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The first row is Flashlight, so its package appears in the market URI.
        assertEquals(Uri.parse("market://details?id=com.example.flashlight"), store.getData());
    }

    @Test
    public void tapWithoutStoreAppOpensStoreWebPage() {
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.example.flashlight");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web store URL is given an activity that can handle it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // Once activity checks are on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so the market intent fails and the tap must fall back to the
        // web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        TrendingAppActivity activity = trending(false);
        tapFirstApp(activity);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }
}
