/*
 * Exercises the lock screen end to end under Robolectric: the settings switch that starts and
 * stops ActiveLockService, the screen-off broadcast that starts LockScreenService, and the overlay
 * view that LockScreenService adds to the window manager in the theme chosen by "sb_themeX".
 * Static helpers, which NotificationsTest reuses through static imports, start the service,
 * advance the paused main looper in 10 ms steps, send synthetic touches and find views by their
 * parent or position. Each test seeds the "lockscreen_setting" preferences before starting the
 * service, or calls onStartCommand again so that a running service picks up a change. tearDown
 * clears static fields of the listener and music services so one test's views and sessions do not
 * reach the next.
 */
package com.app.lockscreeniosdemo.service;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.lockscreeniosdemo.activity.GeneralSettingActivity;
import com.app.lockscreeniosdemo.activity.TransparentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import res.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock screen in both themes, from the settings switch to the unlock.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {

    /**
     * Indexed by digit value, so DIGITS[d] is the pad button for d.
     */
    static final int[] DIGITS = {R.id.digit0, R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4,
            R.id.digit5, R.id.digit6, R.id.digit7, R.id.digit8, R.id.digit9};

    Application app;
    SharedPreferences settings;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        // The lock views run endless animations; a paused choreographer only draws frames while
        // the test moves the clock.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // The carrier text views in the status tests are expected to show this name.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Carrier");
        // Mode 0 is Context.MODE_PRIVATE.
        settings = app.getSharedPreferences("lockscreen_setting", 0);
    }

    @After
    public void tearDown() {
        // These statics live for the whole JVM and outlast a single test, so they are reset here.
        NotificationLisenerIOSService.instance = null;
        NotificationLisenerIOSService.lockMainView = null;
        MusicControlService.title = null;
        MusicControlService.transportControls = null;
    }

    // Small steps, so that frames (and the work they unblock) run on time as on a device.
    static void idle(long ms) {
        // The loop runs ceil(ms / 10) steps: idle(300) is 30 steps, and idle(5) still advances one
        // full 10 ms step.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static LockScreenService startLock() {
        // Flags 0 and start id 1; the 300 ms idle lets frames and posted work run before the test
        // inspects the view.
        LockScreenService service = Robolectric.buildService(LockScreenService.class, new Intent()).create().startCommand(0, 1).get();
        idle(300);
        return service;
    }

    static void touch(View view, int action, float y) {
        // Down time and event time are both 0, x is fixed at 100 and only y varies; the last
        // argument is the meta state.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 100, y, 0);
        // The event goes straight to the view rather than through its parents; recycle() returns
        // the event to the pool.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void enter(View root, String code) {
        for (char c : code.toCharArray()) {
            root.findViewById(DIGITS[c - '0']).performClick();
        }
    }

    static View homeStrip(View root) {
        // The home strip is taken to be the parent of the slide label.
        return (View) root.findViewById(R.id.slide_label).getParent();
    }

    static ViewGroup mainPage(View root) {
        // The main page is the parent of the settings button; the torch test relies on the order
        // of its last two children.
        return (ViewGroup) root.findViewById(R.id.lock_settings_button).getParent();
    }

    static int stripTop() {
        // Screen height minus deblock_height, in pixels, is the strip's top edge; for example top
        // + 50 is 50 px below that edge, inside the strip.
        return Resources.getSystem().getDisplayMetrics().heightPixels
                - RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.deblock_height);
    }

    static int createdFrom(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static boolean selected(View root, int dotId) {
        int[] state = root.findViewById(dotId).getBackground().getState();
        // A dot counts as selected when its background's drawable state contains state_selected.
        return Arrays.stream(state).anyMatch(s -> s == android.R.attr.state_selected);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    void usePasscode() {
        // The simple passcode is switched on with code 123456; this code is entered throughout
        // both service test files.
        settings.edit().putBoolean("sb_simple_passcode", true).putString("pass_code", "123456").commit();
    }

    @Test
    public void screenLockSwitchStartsAndStopsActiveLockService() {
        // These permissions are granted before the activity is built; the last case withdraws only
        // the overlay permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GeneralSettingActivity activity = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        View toggle = activity.findViewById(R.id.primary_action);

        toggle.performClick();
        // getNextStartedService takes the intent off Robolectric's queue, so each check sees the
        // next intent in turn.
        assertEquals(ActiveLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(settings.getBoolean("sb_enable_screen_lock", false));

        toggle.performClick();
        assertEquals(ActiveLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(settings.getBoolean("sb_enable_screen_lock", true));

        // Without the overlay permission the switch asks for it and starts nothing.
        ShadowSettings.setCanDrawOverlays(false);
        toggle.performClick();
        // null means that nothing was queued after the two intents already consumed.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void screenOffWhileActiveLockRunsShowsTheLockScreen() {
        ServiceController<ActiveLockService> active = Robolectric.buildService(ActiveLockService.class).create().startCommand(0, 1);
        // The service's keyguard lock is expected to be disabled while the service runs and
        // enabled again once it is destroyed.
        ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(active.get().keyguardLock);
        assertFalse(keyguard.isEnabled());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(50);
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records a started service, so the test builds LockScreenService itself
        // from the recorded intent.
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());

        LockScreenService lock = Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().contains(lock.rootView));
        assertEquals(View.VISIBLE, lock.rootView.getVisibility());

        active.destroy();
        assertTrue(keyguard.isEnabled());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(50);
        // After the destroy, a second screen-off is expected to start nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void themeXSwipeAboveTheStripUnlocksAndInsideSnapsBack() {
        LockScreenService service = startLock();
        View root = service.rootView;
        View strip = homeStrip(root);
        int top = stripTop();

        // Down at top + 50 and a move to top + 30 should make the root follow the finger by -20
        // px.
        touch(strip, MotionEvent.ACTION_DOWN, top + 50);
        touch(strip, MotionEvent.ACTION_MOVE, top + 30);
        assertEquals(-20f, root.getY(), 0.1);
        // Releasing while still inside the strip animates the root back to y 0 within 400 ms and
        // leaves it visible.
        touch(strip, MotionEvent.ACTION_UP, top + 30);
        idle(400);
        assertEquals(0f, root.getY(), 0.1);
        assertEquals(View.VISIBLE, root.getVisibility());

        touch(strip, MotionEvent.ACTION_DOWN, top + 50);
        // A move to top - 100 is 150 px up and past the strip's top edge, so the release unlocks:
        // the root becomes INVISIBLE and y is reset to 0.
        touch(strip, MotionEvent.ACTION_MOVE, top - 100);
        assertEquals(-150f, root.getY(), 0.1);
        touch(strip, MotionEvent.ACTION_UP, top - 100);
        idle(400);
        assertEquals(View.INVISIBLE, root.getVisibility());
        assertEquals(0f, root.getY(), 0.1);
    }

    @Test
    public void themeXPasscodePageChecksTheCode() {
        usePasscode();
        View root = startLock().rootView;
        View keypad = root.findViewById(R.id.lock_container);
        View strip = homeStrip(root);
        // With a passcode set, the keypad starts out hidden.
        assertEquals(View.GONE, keypad.getVisibility());

        touch(strip, MotionEvent.ACTION_DOWN, stripTop() + 50);
        // A 10 px drag inside the strip is enough to open the keypad, and the root does not move.
        touch(strip, MotionEvent.ACTION_MOVE, stripTop() + 40);
        assertEquals(View.VISIBLE, keypad.getVisibility());
        assertEquals(0f, root.getY(), 0.1);

        // A wrong six-digit code shows the wrong-passcode hint, clears the dots (the sixth is
        // empty again) and keeps the lock shown.
        enter(root, "123450");
        assertEquals(app.getString(R.string.wrong_passcode), text(root, R.id.hint_text));
        assertEquals(R.drawable.pin_dot_empty, shadowOf(root.findViewById(R.id.pin_dot6).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, root.getVisibility());

        // Cancel closes the keypad and returns to the main page.
        root.findViewById(R.id.cancel_text).performClick();
        assertEquals(View.GONE, keypad.getVisibility());
        assertEquals(View.VISIBLE, mainPage(root).getVisibility());

        touch(strip, MotionEvent.ACTION_DOWN, stripTop() + 50);
        touch(strip, MotionEvent.ACTION_MOVE, stripTop() + 40);
        // The keypad has to be opened again before the right code unlocks.
        enter(root, "123456");
        assertEquals(View.INVISIBLE, root.getVisibility());
        assertEquals(View.GONE, keypad.getVisibility());
    }

    @Test
    public void themeYPagesUnlockOpenCameraAndMoveTheDots() {
        // false selects the pager theme.
        settings.edit().putBoolean("sb_themeX", false).commit();
        View root = startLock().rootView;
        // The pager is expected as the first child of the content view.
        ViewPager pager = (ViewPager) ((ViewGroup) root.findViewById(R.id.content)).getChildAt(0);
        // The pager starts on page 1 with the home dot selected.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(selected(root, R.id.page_circle_home));

        pager.setCurrentItem(2);
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(2, camera.getIntExtra("ACTIVITY_CALL", 0));
        assertTrue(selected(root, R.id.page_circles_nc));
        assertFalse(selected(root, R.id.page_circle_home));

        pager.setCurrentItem(0);
        assertTrue(selected(root, R.id.page_circle_cc));
        // Page 0 unlocks after a delay: the root is still visible at 200 ms and invisible by 400
        // ms.
        idle(200);
        assertEquals(View.VISIBLE, root.getVisibility());
        idle(200);
        assertEquals(View.INVISIBLE, root.getVisibility());
    }

    @Test
    public void themeYWithPasscodeShowsTheKeypadOnPageZero() {
        settings.edit().putBoolean("sb_themeX", false).commit();
        usePasscode();
        View root = startLock().rootView;
        ViewPager pager = (ViewPager) ((ViewGroup) root.findViewById(R.id.content)).getChildAt(0);

        // With a passcode set, page 0 shows the keypad instead of unlocking.
        pager.setCurrentItem(0);
        idle(400);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertTrue(root.findViewById(R.id.lock_container).isShown());

        enter(root, "123456");
        assertEquals(View.INVISIBLE, root.getVisibility());
        // After the right code the lock hides and the pager is back on page 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void statusShowsClockBatteryRadiosCarrierWallpaperAndTexts() throws Exception {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        settings.edit().putString("swipe_unlock_text", "Up!").putString("wall_name", "3.jpg").commit();
        LockScreenService service = startLock();
        View root = service.rootView;

        // The 24-hour "HH:mm" format is expected when no time setting is stored.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), text(root, R.id.lock_time));
        assertEquals("Carrier", text(root, R.id.tv_carrier));
        assertEquals("Up!", text(root, R.id.tv_notification));
        assertEquals(View.GONE, root.findViewById(R.id.iv_wifi).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_bluetooth).getVisibility());

        // Level 45 of scale 100 is expected to show as "45%".
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(50);
        assertEquals("45%", text(root, R.id.tv_battery));
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_charging).getVisibility());

        ImageView wallpaper = root.findViewById(R.id.iv_wallpaper);
        // The wait mixes real sleeps with looper idling, so it also covers work that the main
        // looper does not drive; it gives up after 250 rounds.
        for (int i = 0; i < 250 && wallpaper.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertNotNull(wallpaper.getDrawable());

        // Changed settings reach the running lock screen on its next start.
        settings.edit().putBoolean("sb_time_24h", false).putBoolean("sb_battery_percentage", false).commit();
        // Called directly with start id 2 to simulate a later start of the running service.
        service.onStartCommand(new Intent(), 0, 2);
        // sb_time_24h false switches the clock to "h:mm", and sb_battery_percentage false hides
        // the percentage.
        assertEquals(new SimpleDateFormat("h:mm").format(new Date()), text(root, R.id.lock_time));
        assertEquals(View.GONE, root.findViewById(R.id.tv_battery).getVisibility());
    }

    @Test
    public void aSettingChangedBeforeTheFirstLayoutBuildsTheLockScreen() {
        ShadowSettings.setCanDrawOverlays(false);
        LockScreenService service = Robolectric.buildService(LockScreenService.class, new Intent()).create().startCommand(0, 1).get();
        // Without the overlay permission the start builds no view.
        assertNull(service.rootView);

        ShadowSettings.setCanDrawOverlays(true);
        // Only a preference change, with no further start command, is expected to build the view
        // and add it to the window manager.
        settings.edit().putBoolean("sb_time_24h", false).commit();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertNotNull(service.rootView);
        assertTrue(windows.getViews().contains(service.rootView));
        assertEquals(new SimpleDateFormat("h:mm").format(new Date()), text(service.rootView, R.id.lock_time));
    }

    long batteryReceivers() {
        // Receivers are matched by the simple class name "BatteryReceiver".
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver.getClass().getSimpleName().equals("BatteryReceiver")).count();
    }

    @Test
    public void aRebuiltOrStoppedLockScreenLeavesNoViewOrReceiverBehind() {
        LockScreenService service = startLock();
        settings.edit().putBoolean("sb_themeX", false).commit();
        // The theme is switched twice, each time through a fresh onStartCommand, so the view is
        // rebuilt twice.
        service.onStartCommand(new Intent(), 0, 2);
        settings.edit().putBoolean("sb_themeX", true).commit();
        service.onStartCommand(new Intent(), 0, 3);
        idle(50);
        // Exactly one battery receiver is expected after the two rebuilds, so each rebuild must
        // drop the previous receiver.
        assertEquals(1, batteryReceivers());

        View root = service.rootView;
        service.onDestroy();
        idle(50);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // After onDestroy the old root is gone from the window manager and no battery receiver is
        // left.
        assertFalse(windows.getViews().contains(root));
        assertEquals(0, batteryReceivers());
    }

    @Test
    public void themeYStatusShowsBatteryCarrierAndSlideText() {
        settings.edit().putBoolean("sb_themeX", false).putString("slide_unlock_text", "Slide!").commit();
        View root = startLock().rootView;
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 2).putExtra("scale", 3));
        idle(50);
        // Level 2 of scale 3 is expected to show as "66%": 2 × 100 / 3 = 66.67, cut down to 66.
        assertEquals("66%", text(root, R.id.battery_y));
        assertEquals("Carrier", text(root, R.id.name_text));
        assertEquals("Slide!", text(root, R.id.status));
    }

    @Test
    public void phoneCallHidesTheLockScreenAndIdleShowsItsHomePage() {
        usePasscode();
        View root = startLock().rootView;
        touch(homeStrip(root), MotionEvent.ACTION_DOWN, stripTop() + 50);
        touch(homeStrip(root), MotionEvent.ACTION_MOVE, stripTop() + 40);
        assertEquals(View.VISIBLE, root.findViewById(R.id.lock_container).getVisibility());

        // Both the ringing and the off-hook states are expected to hide the lock screen.
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK}) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", state));
            idle(50);
            assertEquals(View.INVISIBLE, root.getVisibility());
        }
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_IDLE));
        idle(50);
        assertEquals(View.VISIBLE, root.getVisibility());
        // Returning to idle shows the lock again with the keypad closed and the main page showing.
        assertEquals(View.GONE, root.findViewById(R.id.lock_container).getVisibility());
        assertEquals(View.VISIBLE, mainPage(root).getVisibility());
    }

    @Test
    public void themeXTorchCameraAndSettingsButtons() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ShadowCameraManager cameras = Shadow.extract(app.getSystemService(Context.CAMERA_SERVICE));
        // The flash feature and camera "0" are registered so that the torch has a camera to
        // switch.
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        View root = startLock().rootView;
        ViewGroup page = mainPage(root);
        // The torch and camera buttons are found as the last two children of the main page, so
        // this depends on the layout order.
        ImageView torch = (ImageView) page.getChildAt(page.getChildCount() - 2);
        ImageView camera = (ImageView) page.getChildAt(page.getChildCount() - 1);

        // Only ACTION_UP is sent, so these buttons are expected to act on the release; y is
        // irrelevant here.
        touch(torch, MotionEvent.ACTION_UP, 0);
        assertTrue(cameras.getTorchMode("0"));
        assertEquals(R.drawable.flashlight_on, createdFrom(torch));
        touch(torch, MotionEvent.ACTION_UP, 0);
        assertFalse(cameras.getTorchMode("0"));
        assertEquals(R.drawable.flashlight, createdFrom(torch));

        touch(camera, MotionEvent.ACTION_UP, 0);
        Intent cameraIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), cameraIntent.getComponent().getClassName());
        assertEquals(2, cameraIntent.getIntExtra("ACTIVITY_CALL", 0));

        root.findViewById(R.id.lock_settings_button).performClick();
        assertEquals(GeneralSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Without a passcode, the settings button opens the settings and hides the lock.
        assertEquals(View.INVISIBLE, root.getVisibility());

        usePasscode();
        // A new service instance is started after the passcode is set, so root is reassigned; here
        // the settings button opens the keypad instead.
        root = startLock().rootView;
        root.findViewById(R.id.lock_settings_button).performClick();
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.lock_container).getVisibility());
    }
}
