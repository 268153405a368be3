/*
 * Drives the settings screens under Robolectric and checks what they do to the shared preferences
 * file lockscreen_setting, to started activities and services, to dialogs and to toggle icons.
 * Helpers read resource ids back from drawables, consume queued starts, set the write-settings app
 * op and write the enabled notification listeners setting, so each test can stage a permission
 * state before clicking. Clicks go through performClick, and results come back through
 * receiveResult or onRequestPermissionsResult in the order a user would produce them.
 */
package com.app.lockscreeniosdemo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.lockscreeniosdemo.lockView.InotifyChangePinLockActivity;
import com.app.lockscreeniosdemo.lockView.InotifyPinLockActivity;
import com.app.lockscreeniosdemo.service.ActiveLockService;
import com.app.lockscreeniosdemo.service.MusicControlService;
import com.app.lockscreeniosdemo.service.NotificationLisenerIOSService;
import com.genius.inotify.notificationlockscreen.R;
import com.zipoapps.premiumhelper.PaidBilling;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import res.DrawableIds;
import res.IdRes;
import res.StringIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home, appearance, security, theme and general settings screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Same preferences file the screens write; Robolectric gives each test a fresh
        // application, so every test starts from empty values and the defaults apply.
        prefs = app.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
    }

    private static int iconOf(View view) {
        // Returns the resource id the ImageView's drawable was created from, which the tests
        // compare with DrawableIds constants.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static String startedClass(Activity activity) {
        // Takes the next queued start off the activity's list, so successive calls see successive
        // starts and a missing start throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void setWriteSettingsAllowed(boolean allowed) {
        // Sets the app op behind write-settings access for this app's uid and package;
        // MODE_ERRORED makes access read as missing.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void homeButtonsOpenTheirScreensAndBackClosesTheApp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int[] buttons = {IdRes.WALLPAPER_BUTTON, IdRes.SECURITY_BUTTON, IdRes.THEME_BUTTON,
                IdRes.APPEARANCE_BUTTON, IdRes.SETTINGS_BUTTON};
        Class<?>[] screens = {SelectWallpaperActivity.class, SecurityActivity.class, ThemeActivity.class,
                AppearanceActivity.class, GeneralSettingActivity.class};
        // Each click's start is consumed before the next click, so the i-th assertion sees only
        // the i-th button's screen.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), startedClass(home));
        }
        // Back through the dispatcher finishes HomeActivity rather than opening another screen.
        home.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeAsksForWriteSettingsOnEachResumeWhileMissingThenForRuntimePermissions() {
        setWriteSettingsAllowed(false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // setup() has already resumed the activity, and with write settings denied that resume
        // shows the request dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(IdRes.PRIMARY_ACTION).performClick();
        assertFalse(dialog.isShowing());
        // The primary button closed the dialog and opened the system write-settings page for this
        // package, expecting a result.
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());

        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // After a cancelled result the screen asks for BLUETOOTH_CONNECT and POST_NOTIFICATIONS,
        // in that order.
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));

        // Each resume while access is still missing builds a new dialog instance.
        controller.pause().resume();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        again.dismiss();
        setWriteSettingsAllowed(true);
        controller.pause().resume();
        // Once access is allowed a resume shows no new dialog, so the latest one is still the
        // dismissed one.
        assertTrue(ShadowDialog.getLatestDialog() == again);
    }

    @Test
    public void unlockTextsDialogShowsDefaultsSavesWhatWasTypedAndCancelStoresNothing() {
        AppearanceActivity appearance = Robolectric.buildActivity(AppearanceActivity.class).setup().get();
        appearance.findViewById(IdRes.UNLOCK_TEXT_BUTTON).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText swipe = dialog.findViewById(IdRes.SWIPE_TEXT_INPUT);
        EditText slide = dialog.findViewById(IdRes.SLIDE_TEXT_INPUT);
        // With nothing stored, both fields show the default texts.
        assertEquals(app.getString(StringIds.SWIPE_UNLOCK_TEXT_DEFAULT), swipe.getText().toString());
        assertEquals(app.getString(StringIds.SLIDE_UNLOCK_TEXT_DEFAULT), slide.getText().toString());
        swipe.setText("Up we go");
        slide.setText("");
        dialog.findViewById(IdRes.SAVE_BUTTON).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Up we go", prefs.getString("swipe_unlock_text", null));
        // Save stores exactly what was typed, and an emptied field is stored as an empty string
        // rather than falling back to the default.
        assertEquals("", prefs.getString("slide_unlock_text", null));

        appearance.findViewById(IdRes.UNLOCK_TEXT_BUTTON).performClick();
        dialog = ShadowDialog.getLatestDialog();
        swipe = dialog.findViewById(IdRes.SWIPE_TEXT_INPUT);
        // Reopening shows the stored text, not the default.
        assertEquals("Up we go", swipe.getText().toString());
        swipe.setText("Changed");
        dialog.findViewById(IdRes.CANCEL_BUTTON).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog without writing, so the earlier text stays stored.
        assertEquals("Up we go", prefs.getString("swipe_unlock_text", null));
    }

    @Test
    public void appearanceSwitchesFlipTheirStoredValueAndIcon() {
        AppearanceActivity appearance = Robolectric.buildActivity(AppearanceActivity.class).setup().get();
        int[] ids = {IdRes.VIBRATION_TOGGLE, IdRes.UNLOCK_SOUND_TOGGLE, IdRes.TIME_24H_TOGGLE};
        String[] keys = {"sb_vibration", "sb_unlock_sound", "sb_time_24h"};
        // Values read when a key is absent: vibration and unlock sound off, 24-hour time on.
        boolean[] defaults = {false, false, true};
        for (int i = 0; i < ids.length; i++) {
            View toggle = appearance.findViewById(ids[i]);
            // Three rounds per toggle check the value and icon before each click: the default,
            // then the flipped value, then the default again, so two clicks restore the start.
            for (boolean expected : new boolean[]{defaults[i], !defaults[i], defaults[i]}) {
                assertEquals(keys[i], expected, prefs.getBoolean(keys[i], defaults[i]));
                assertEquals(keys[i], expected ? DrawableIds.SWITCH_ON : DrawableIds.SWITCH_OFF, iconOf(toggle));
                toggle.performClick();
            }
        }
    }

    @Test
    public void simplePasscodeWithNoCodeOpensPinSetupAndTurnsOnOnlyOnceACodeIsStored() {
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        View toggle = security.findViewById(R.id.sb_simple_passcode);
        toggle.performClick();
        // With no pass_code stored, the click opens the PIN setup screen for request code 111
        // instead of switching on.
        ShadowActivity.IntentForResult setup = shadowOf(security).getNextStartedActivityForResult();
        assertEquals(InotifyPinLockActivity.class.getName(), setup.intent.getComponent().getClassName());
        assertEquals(111, setup.requestCode);

        shadowOf(security).receiveResult(setup.intent, Activity.RESULT_CANCELED, null);
        // A cancelled setup leaves the flag false and the icon off.
        assertFalse(prefs.getBoolean("sb_simple_passcode", false));
        assertEquals(DrawableIds.SWITCH_OFF, iconOf(toggle));

        prefs.edit().putString("pass_code", "123456").commit();
        // With a code stored, RESULT_OK turns the flag on and the icon with it.
        shadowOf(security).receiveResult(setup.intent, Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("sb_simple_passcode", false));
        assertEquals(DrawableIds.SWITCH_ON, iconOf(toggle));
    }

    @Test
    public void changePasscodeNeedsAStoredCodeFirst() {
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        security.findViewById(R.id.rl_change_passcode).performClick();
        // Without a stored pass_code the row only shows a toast and starts nothing.
        assertEquals(app.getString(R.string.set_passcode_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(security).getNextStartedActivity());

        prefs.edit().putString("pass_code", "123456").commit();
        security.findViewById(R.id.rl_change_passcode).performClick();
        // With a code stored, the same row opens the change-PIN screen.
        assertEquals(InotifyChangePinLockActivity.class.getName(), startedClass(security));
    }

    private void enableListeners(Class<?>... services) {
        StringBuilder flat = new StringBuilder();
        for (Class<?> service : services) {
            flat.append(new ComponentName(app, service).flattenToString()).append(':');
        }
        // Writes the secure setting as flattened component names each followed by a colon, so the
        // list ends in an empty entry after the last colon.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", flat.toString());
    }

    @Test
    public void listenerSwitchesFlipOnlyWithBothListenersEnabledElseTheAccessDialogOpensSettings() {
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        int[] ids = {R.id.sb_unlock_passcode, R.id.sb_hide_content, R.id.sb_music_control};
        String[] keys = {"sb_unlock_passcode", "sb_hide_content", "sb_music_control"};

        enableListeners(NotificationLisenerIOSService.class);
        security.findViewById(R.id.sb_hide_content).performClick();
        // With only the notification listener enabled, a switch click writes nothing and shows the
        // access dialog instead.
        assertFalse(prefs.contains("sb_hide_content"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.draw_over_other_app).performClick();
        assertFalse(dialog.isShowing());
        // The dialog's button starts two activities, first PopupNotificationPermissionActivity and
        // then the notification listener settings page, read here in that order.
        assertEquals(PopupNotificationPermissionActivity.class.getName(), startedClass(security));
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(security).getNextStartedActivity().getAction());

        enableListeners(NotificationLisenerIOSService.class, MusicControlService.class);
        // With both listeners enabled, each switch flips on and back off directly, updating its
        // stored flag and icon.
        for (int i = 0; i < ids.length; i++) {
            View toggle = security.findViewById(ids[i]);
            toggle.performClick();
            assertTrue(keys[i], prefs.getBoolean(keys[i], false));
            assertEquals(keys[i], DrawableIds.SWITCH_ON, iconOf(toggle));
            toggle.performClick();
            assertFalse(keys[i], prefs.getBoolean(keys[i], true));
            assertEquals(keys[i], DrawableIds.SWITCH_OFF, iconOf(toggle));
        }
        // No further dialog appeared while both listeners were enabled.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    private static int checkOf(Activity activity, int id) {
        // Reads the resource id of the view's background, which the theme rows use as their check
        // mark.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void themeChoiceStoresThePairAndMovesTheCheckMark() {
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // With nothing stored, themeX starts checked and theme8 unchecked.
        assertEquals(R.drawable.ic_shape_on, checkOf(theme, R.id.view_settings_themeX_item_checkView));
        assertEquals(R.drawable.ic_shape_off, checkOf(theme, R.id.view_settings_theme8_item_checkView));

        theme.findViewById(R.id.settings_theme8_item_checkView).performClick();
        assertTrue(prefs.getBoolean("sb_theme8", false));
        // Choosing theme8 stores the pair, true for sb_theme8 and false for sb_themeX, and moves
        // the check mark.
        assertFalse(prefs.getBoolean("sb_themeX", true));
        assertEquals(R.drawable.ic_shape_off, checkOf(theme, R.id.view_settings_themeX_item_checkView));
        assertEquals(R.drawable.ic_shape_on, checkOf(theme, R.id.view_settings_theme8_item_checkView));

        // A new ThemeActivity reads the stored choice, and choosing themeX again swaps both flags
        // back.
        theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        assertEquals(R.drawable.ic_shape_on, checkOf(theme, R.id.view_settings_theme8_item_checkView));
        theme.findViewById(R.id.settings_themeX_item_checkView).performClick();
        assertTrue(prefs.getBoolean("sb_themeX", false));
        assertFalse(prefs.getBoolean("sb_theme8", true));
    }

    @Test
    public void screenLockSwitchAsksForOverlayThenRuntimePermissionsThenTogglesTheLockService() {
        GeneralSettingActivity general = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        View toggle = general.findViewById(IdRes.PRIMARY_ACTION);
        toggle.performClick();
        // Confirming the overlay dialog opens the overlay settings page for request code 250 and
        // starts no service yet.
        ShadowDialog.getLatestDialog().findViewById(IdRes.OVERLAY_CONFIRM).performClick();
        ShadowActivity.IntentForResult overlay = shadowOf(general).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(250, overlay.requestCode);
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // With overlay access granted and a result returned, the screen shows its permissions
        // dialog, whose primary button requests three runtime permissions with request code 3.
        shadowOf(general).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        Dialog permissions = ShadowDialog.getLatestDialog();
        permissions.findViewById(IdRes.PRIMARY_ACTION).performClick();
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ShadowActivity.PermissionsRequest request = shadowOf(general).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertEquals(Arrays.asList(asked), Arrays.asList(request.requestedPermissions));
        // Nothing is started while the permission request is pending.
        assertNull(shadowOf(app).getNextStartedService());

        // A denial leaves the switch off.
        shadowOf(app).grantPermissions(asked[0], asked[1]);
        general.onRequestPermissionsResult(3, asked, new int[]{0, 0, -1});
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(prefs.getBoolean("sb_enable_screen_lock", false));

        // Granting all three, both in the shadow and in the result array, starts
        // ActiveLockService, stores the flag and turns the icon on.
        shadowOf(app).grantPermissions(asked);
        general.onRequestPermissionsResult(3, asked, new int[]{0, 0, 0});
        assertEquals(ActiveLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(prefs.getBoolean("sb_enable_screen_lock", false));
        assertEquals(DrawableIds.SWITCH_ON, iconOf(toggle));

        // A second click stops the service and clears the flag and the icon.
        toggle.performClick();
        assertEquals(ActiveLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs.getBoolean("sb_enable_screen_lock", true));
        assertEquals(DrawableIds.SWITCH_OFF, iconOf(toggle));
    }

    @Test
    public void generalRowsReachThePasswordScreenAndThePremiumStandIn() {
        ActivityController<GeneralSettingActivity> controller = Robolectric.buildActivity(GeneralSettingActivity.class).setup();
        GeneralSettingActivity general = controller.get();
        general.findViewById(IdRes.PASSWORD_BUTTON).performClick();
        // The password row opens the platform's set-new-password screen.
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(general).getNextStartedActivity().getAction());

        TextView status = general.findViewById(IdRes.STATUS_TEXT);
        assertEquals(app.getString(StringIds.PREMIUM_INACTIVE), status.getText().toString());
        // While unpaid, the status line reads PREMIUM_INACTIVE and the remove-ads row is visible.
        assertEquals(View.VISIBLE, general.findViewById(IdRes.REMOVE_ADS_BUTTON).getVisibility());

        general.findViewById(IdRes.RATE_BUTTON).performClick();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(StringIds.rateDialogTitle), shadowOf(rate).getTitle().toString());
        assertEquals(app.getString(StringIds.rateDialogMessage), shadowOf(rate).getMessage().toString());

        general.findViewById(IdRes.PREMIUM_BUTTON).performClick();
        // The offer is added through a fragment transaction, so the looper is drained before
        // looking it up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(general.getSupportFragmentManager().findFragmentByTag("premium_offer"));

        PaidBilling.set(true);
        try {
            // The test pauses and resumes so the screen rereads the paid state before the status
            // and remove-ads row are checked.
            controller.pause().resume();
            assertEquals(app.getString(StringIds.PREMIUM_ACTIVE), status.getText().toString());
            assertEquals(View.GONE, general.findViewById(IdRes.REMOVE_ADS_BUTTON).getVisibility());
        } finally {
            PaidBilling.set(false);
        }
    }
}
