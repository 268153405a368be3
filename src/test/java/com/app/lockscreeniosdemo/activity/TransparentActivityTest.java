/*
 * Robolectric tests that start TransparentActivity with an integer under the "ACTIVITY_CALL" extra
 * and check which activity or service start each code leads to: a shortcut screen plus an unlock
 * request, a camera capture, a calculator launch, a notification's PendingIntent, or a
 * LockScreenService start with "needLayout" that shows the lock again while the activity finishes.
 * Each test reads what the shadow application and activity recorded, so tests that check services
 * clear the started-service queue before launching. The last two tests drive HomeKeyWatcher with
 * close-system-dialogs broadcasts, first alone and then against a running TransparentActivity.
 */
package com.app.lockscreeniosdemo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;

import com.app.lockscreeniosdemo.service.LockScreenService;
import com.genius.inotify.notificationlockscreen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import app.home.HomeKeyWatcher;
import app.lockscreen.CalculatorLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock screen's shortcuts through TransparentActivity, and the home key.
 */
@RunWith(RobolectricTestRunner.class)
public class TransparentActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so the started-service and
        // started-activity records begin empty.
        app = RuntimeEnvironment.getApplication();
        // The lock service is only started when overlays may be drawn (see the second test), so
        // every test starts with that permission granted.
        ShadowSettings.setCanDrawOverlays(true);
        // Static fields outlive a single test in the same JVM, so the calculator intent is reset
        // to null before each test.
        CalculatorLauncher.calculatorIntent = null;
    }

    /**
     * setup() runs the activity through create, start and resume, so the code has been handled by
     * the time this returns. The controller is returned so a test can keep driving the lifecycle.
     */
    private ActivityController<TransparentActivity> controller(int code) {
        Intent intent = new Intent(app, TransparentActivity.class).putExtra("ACTIVITY_CALL", code);
        return Robolectric.buildActivity(TransparentActivity.class, intent).setup();
    }

    private TransparentActivity launch(int code) {
        return controller(code).get();
    }

    private Intent lastService() {
        // Returns the most recently started service, or null when none was started.
        List<Intent> services = shadowOf(app).getAllStartedServices();
        return services.isEmpty() ? null : services.get(services.size() - 1);
    }

    /**
     * The newest started service must be LockScreenService with "needLayout" set, and the activity
     * must be finishing. With no service started, service is null and the first assertion throws a
     * NullPointerException rather than failing cleanly.
     */
    private void assertLockShownAgain(Activity activity) {
        Intent service = lastService();
        assertEquals(LockScreenService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("needLayout", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortcutCodesStartTheirScreensAfterAskingTheLockToUnlock() {
        // The codes and actions pair by index: code 1 dials emergency, 4 sets an alarm, 5 opens
        // wireless settings and 6 airplane-mode settings.
        int[] codes = {1, 4, 5, 6};
        String[] actions = {"com.android.phone.EmergencyDialer.DIAL", AlarmClock.ACTION_SET_ALARM,
                Settings.ACTION_WIRELESS_SETTINGS, Settings.ACTION_AIRPLANE_MODE_SETTINGS};
        for (int i = 0; i < codes.length; i++) {
            // getNextStartedService pops the oldest recorded start, so the queue is cleared to
            // make the next pop belong to this iteration's launch.
            shadowOf(app).clearStartedServices();
            TransparentActivity activity = launch(codes[i]);
            assertEquals(actions[i], shadowOf(activity).getNextStartedActivity().getAction());
            Intent unlock = shadowOf(app).getNextStartedService();
            assertEquals(LockScreenService.class.getName(), unlock.getComponent().getClassName());
            assertTrue(unlock.getBooleanExtra("needUnlock", false));
            // After a shortcut the activity stays open and does not show the lock.
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void otherCodesARestartAndAReturnAfterPausingShowTheLockAgain() {
        // Code 0 is not a shortcut, so it shows the lock straight away.
        assertLockShownAgain(launch(0));
        // Code 1 on its own leaves the activity open (previous test), so here the lock comes back
        // only because the activity was stopped and restarted.
        assertLockShownAgain(controller(1).pause().stop().restart().get());
        // The same code 1 after a pause and resume also shows the lock again.
        assertLockShownAgain(controller(1).pause().resume().get());

        // Without the overlay permission the lock service cannot show and is not started.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app).clearStartedServices();
        assertTrue(launch(0).isFinishing());
        assertEquals(0, shadowOf(app).getAllStartedServices().size());
    }

    @Test
    public void cameraWithoutPermissionSaysSoAndShowsTheLockAgain() {
        // Robolectric grants no runtime permissions by default, so the camera code takes its
        // denied branch.
        TransparentActivity activity = launch(2);
        assertEquals(app.getString(R.string.camera_permission_denied), ShadowToast.getTextOfLatestToast());
        assertLockShownAgain(activity);
    }

    /**
     * A JPEG with the given EXIF orientation. Robolectric's MediaStore hands back a stand-in bitmap
     * for the uri, sized 40x20 here.
     */
    private static File photo(File file, int orientation) throws Exception {
        // The 40x20 size here must match the width and height hints the tests give
        // ShadowBitmapFactory for the same file.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    @Test
    public void cameraPhotoIsTurnedUprightSavedUnderPicturesAndAddedToTheGallery() throws Exception {
        // The permission and a resolvable capture activity are both set up, so the activity can
        // start the camera for a result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        TransparentActivity activity = launch(2);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2001, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri has the authority "<package>.provider", so the camera writes through the
        // app's own content provider instead of a raw file uri.
        assertEquals(app.getPackageName() + ".provider", output.getAuthority());

        // Plays the camera's part by writing a JPEG tagged as rotated 90 degrees to the path the
        // activity kept for the capture.
        photo(new File(activity.imagePath), ExifInterface.ORIENTATION_ROTATE_90);
        ShadowBitmapFactory.provideWidthAndHeightHints(output, 40, 20);
        // Delivering RESULT_OK triggers loading, rotating, saving and scanning in the activity's
        // result handling.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // The photo is saved in a folder named after the app inside the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name));
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // Exactly one file is expected, named clgImage- followed by digits, for example
        // clgImage-1234.jpg, and it must not be empty.
        assertTrue(saved[0].getName().matches("clgImage-\\d+\\.jpg") && saved[0].length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].toString()));
    }

    @Test
    public void exifOrientationTurnsThePhotoUpright() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The four orientations pair by index with the expected widths and with the rotations in
        // turned below.
        int[] orientations = {ExifInterface.ORIENTATION_UNDEFINED, ExifInterface.ORIENTATION_ROTATE_90,
                ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_270};
        int[] widths = {40, 20, 40, 20};
        // Where each rotation takes the point (1, 0); the undefined orientation is not rotated.
        float[][] turned = {null, {0, 1}, {-1, 0}, {0, -1}};
        for (int i = 0; i < orientations.length; i++) {
            File file = photo(new File(app.getCacheDir(), "photo" + i + ".jpg"), orientations[i]);
            ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(file), 40, 20);
            Bitmap upright = TransparentActivity.loadOrientedBitmap(activity, file.getPath(), Uri.fromFile(file));
            assertEquals(widths[i], upright.getWidth());
            // Width plus height is always 40 + 20 = 60, so 90 and 270 degrees swap the sides to
            // 20x40, while 0 and 180 keep 40x20.
            assertEquals(60 - widths[i], upright.getHeight());
            // Robolectric records the matrix a bitmap was created from; null means no rotated copy
            // was made.
            Matrix rotation = shadowOf(upright).getCreatedFromMatrix();
            if (turned[i] == null) {
                assertNull(rotation);
            } else {
                float[] point = {1, 0};
                // mapVectors ignores translation, so only the rotation part moves the point. For
                // example, 90 degrees takes (1, 0) to (0, 1).
                rotation.mapVectors(point);
                assertEquals(turned[i][0], point[0], 0.001f);
                assertEquals(turned[i][1], point[1], 0.001f);
            }
        }
        // A photo whose EXIF cannot be read, before any other was read, comes back as it is.
        TransparentActivity.exifReader = null;
        // This file is never written, so reading its EXIF fails and the bitmap should come back at
        // its hinted 40x20 size, unrotated.
        File unread = new File(app.getCacheDir(), "unread.jpg");
        ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(unread), 40, 20);
        assertEquals(40, TransparentActivity.loadOrientedBitmap(activity, unread.getPath(), Uri.fromFile(unread)).getWidth());
    }

    @Test
    public void calculatorOpensAnInstalledCalculatorWhileItResolvesElseAStoreSearch() {
        String pkg = "com.example.mycalculator";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Installs a package with a MAIN/LAUNCHER activity so the calculator lookup has something
        // to resolve.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        TransparentActivity activity = launch(3);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        // The calculator is started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Once the package is gone, the same code falls back to a market: search with
        // q=Calculator. Each launch therefore resolves the calculator again rather than reusing
        // the first result.
        shadowOf(app.getPackageManager()).removePackage(pkg);
        activity = launch(3);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market", started.getData().getScheme());
        assertEquals("Calculator", started.getData().getQueryParameter("q"));
    }

    @Test
    public void calculatorStoreSearchFallsBackToTheWebWithTheSameQuery() {
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // market intent fails and the fallback is used.
        shadowOf(app).checkActivities(true);
        // The browser is registered for this exact https store-search intent, so it is the only
        // one left that can start.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=Calculator"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

        Intent started = shadowOf(launch(3)).getNextStartedActivity();
        assertEquals("https", started.getData().getScheme());
        assertEquals("Calculator", started.getData().getQueryParameter("q"));
    }

    @Test
    public void notificationCodeSendsItsPendingIntentAndACancelledOneShowsTheLockAgain() {
        Intent target = new Intent(app, HomeActivity.class);
        // FLAG_IMMUTABLE is set because recent platforms require a mutability flag on
        // PendingIntents.
        PendingIntent pending = PendingIntent.getActivity(app, 0, target, PendingIntent.FLAG_IMMUTABLE);
        Intent intent = new Intent(app, TransparentActivity.class).putExtra("ACTIVITY_CALL", 7).putExtra("pendingIntent", pending);
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class, intent).setup().get();
        // Sending the PendingIntent starts HomeActivity through the application, so it is read
        // from the application shadow, not the activity's.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // Sending a cancelled PendingIntent throws PendingIntent.CanceledException, and the
        // activity then shows the lock again.
        pending.cancel();
        activity = Robolectric.buildActivity(TransparentActivity.class, intent).setup().get();
        assertLockShownAgain(activity);
    }

    /**
     * Sends ACTION_CLOSE_SYSTEM_DIALOGS with an optional "reason" extra, then idles the main
     * looper so registered receivers run before the caller asserts.
     */
    private static void closeSystemDialogs(Application app, String reason) {
        Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (reason != null) {
            intent.putExtra("reason", reason);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeKeyWatcherReportsOnlyTheHomeRecentAppsAndAssistReasons() {
        final List<String> calls = new ArrayList<>();
        HomeKeyWatcher watcher = new HomeKeyWatcher(app);
        watcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onRecentAppsPressed() {
                calls.add("recent");
            }

            @Override
            public void onHomePressed() {
                calls.add("home");
            }

            @Override
            public void onAssistPressed() {
                calls.add("assist");
            }
        });
        watcher.startWatching();
        // Only "homekey", "recentapps" and "assist" map to a callback. "lock" and a broadcast with
        // no reason must be ignored.
        for (String reason : new String[]{"homekey", "recentapps", "assist", "lock", null}) {
            closeSystemDialogs(app, reason);
        }
        assertEquals(Arrays.asList("home", "recent", "assist"), calls);
        watcher.stopWatching();
        // After stopWatching the receiver is gone, so another home broadcast adds no call.
        closeSystemDialogs(app, "homekey");
        assertEquals(3, calls.size());
    }

    @Test
    public void homeKeyShowsTheLockAgain() {
        // Code 1 normally leaves the activity open, so showing the lock here can only come from
        // the home-key broadcast.
        TransparentActivity activity = launch(1);
        closeSystemDialogs(app, "homekey");
        assertLockShownAgain(activity);
    }
}
