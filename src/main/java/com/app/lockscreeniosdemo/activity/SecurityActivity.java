/*
 * Settings screen for lock-screen security options, backed by the private preferences file
 * lockscreen_setting and one editor kept for the activity. onCreate draws each toggle's on/off
 * image from its stored boolean and attaches a click listener that flips the key and the image
 * together, then applies the change. The simple-passcode toggle needs a stored pass_code; without
 * one it opens InotifyPinLockActivity with request code 111, and onActivityResult turns the toggle
 * on once a code exists. The unlock-passcode, hide-content and music-control toggles change only
 * when both notification listener services are enabled; otherwise they show the notification
 * access dialog.
 */
package com.app.lockscreeniosdemo.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.lockscreeniosdemo.lockView.InotifyChangePinLockActivity;
import com.app.lockscreeniosdemo.lockView.InotifyPinLockActivity;
import com.app.lockscreeniosdemo.service.MusicControlService;
import com.app.lockscreeniosdemo.service.NotificationLisenerIOSService;
import com.genius.inotify.notificationlockscreen.R;

import helper.NavigationHelper;

public class SecurityActivity extends BaseActivity {
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    /**
     * The simple-passcode click listener returns at once while this is true; it is raised only for
     * the duration of the image updates in that listener's no-passcode branch and in
     * onActivityResult.
     */
    public boolean passcodeUpdating = false;

    @Override
    public void handleBackPress() {
        NavigationHelper.beforeNavigate(this);
        backCallback.setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
    }

    ImageView simplePasscodeToggle;
    ImageView unlockPasscodeToggle;
    ImageView hideContentToggle;
    ImageView musicControlToggle;
    ImageView backButton;
    RelativeLayout changePasscodeLayout;


    // Both the notification listener and the music control listener must be enabled
    private boolean isNotificationAccessEnabled() {
        ComponentName cn = new ComponentName(this, NotificationLisenerIOSService.class);
        String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        // The setting is a colon-separated list of flattened component names, so a substring match
        // on package/class detects this service; a null setting counts as not enabled.
        boolean notificationListenerStatus = flat != null && flat.contains(cn.flattenToString());

        cn = new ComponentName(this, MusicControlService.class);
        // The same setting is read again for the second service, and the method returns true only
        // if both names appear in it.
        flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        boolean musicControlListenerStatus = flat != null && flat.contains(cn.flattenToString());

        return notificationListenerStatus && musicControlListenerStatus;
    }

    /**
     * Shows a modal dialog that neither back nor outside taps can close; its button is the only
     * way out here, and it opens the system notification listener settings and then
     * PopupNotificationPermissionActivity.
     */
    public void showNotificationAccessDialog() {
        final Dialog dialog = new Dialog(this, R.style.ThemeWithCorners);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the content layout's own drawing visible.
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(back);
        dialog.setContentView(R.layout.dialog_notificationaccess);
        FrameLayout allow = dialog.findViewById(R.id.draw_over_other_app);
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                NavigationHelper.beforeLeaveApp();
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                Intent intent = new Intent(SecurityActivity.this, PopupNotificationPermissionActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        backButton = findViewById(R.id.imgback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        // Same file and key style as ThemeActivity; the single editor is reused by every listener
        // and each change is committed with apply.
        preferences = getSharedPreferences("lockscreen_setting", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        changePasscodeLayout = findViewById(R.id.rl_change_passcode);
        changePasscodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing or empty pass_code means none is set, so changing it is refused with a
                // toast until one exists.
                if (preferences.getString("pass_code", "").equals("")) {
                    Toast.makeText(SecurityActivity.this, R.string.set_passcode_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                NavigationHelper.beforeNavigate(SecurityActivity.this);
                Intent intent = new Intent(SecurityActivity.this, InotifyChangePinLockActivity.class);
                startActivity(intent);
            }
        });

        unlockPasscodeToggle = findViewById(R.id.sb_unlock_passcode);
        simplePasscodeToggle = findViewById(R.id.sb_simple_passcode);
        // Each toggle's image comes from its stored key, which defaults to off when absent.
        if (preferences.getBoolean("sb_simple_passcode", false)) {
            simplePasscodeToggle.setImageResource(R.drawable.ic_on);
        } else {
            simplePasscodeToggle.setImageResource(R.drawable.ic_off);
        }
        simplePasscodeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passcodeUpdating) return;
                // Turning off needs no check. Turning on with no stored pass_code leaves the image
                // off and sends the user to create one; the key is not written here but later in
                // onActivityResult.
                if (preferences.getBoolean("sb_simple_passcode", false)) {
                    simplePasscodeToggle.setImageResource(R.drawable.ic_off);
                    preferencesEditor.putBoolean("sb_simple_passcode", false);
                } else if (preferences.getString("pass_code", "").equals("")) {
                    passcodeUpdating = true;
                    simplePasscodeToggle.setImageResource(R.drawable.ic_off);
                    passcodeUpdating = false;
                    NavigationHelper.beforeNavigate(SecurityActivity.this);
                    Intent intent = new Intent(SecurityActivity.this, InotifyPinLockActivity.class);
                    // Request code 111 is matched in onActivityResult.
                    startActivityForResult(intent, 111);
                    return;
                } else {
                    preferencesEditor.putBoolean("sb_simple_passcode", true);
                    simplePasscodeToggle.setImageResource(R.drawable.ic_on);
                }
                // Reached only from the off and on branches; the no-passcode branch returns before
                // it.
                preferencesEditor.apply();
            }
        });

        if (preferences.getBoolean("sb_unlock_passcode", false)) {
            unlockPasscodeToggle.setImageResource(R.drawable.ic_on);
        } else {
            unlockPasscodeToggle.setImageResource(R.drawable.ic_off);
        }
        unlockPasscodeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both directions, including switching off, are blocked until
                // isNotificationAccessEnabled returns true.
                if (isNotificationAccessEnabled()) {
                    if (preferences.getBoolean("sb_unlock_passcode", false)) {
                        unlockPasscodeToggle.setImageResource(R.drawable.ic_off);
                        preferencesEditor.putBoolean("sb_unlock_passcode", false);
                    } else {
                        preferencesEditor.putBoolean("sb_unlock_passcode", true);
                        unlockPasscodeToggle.setImageResource(R.drawable.ic_on);
                    }
                    preferencesEditor.apply();
                } else {
                    showNotificationAccessDialog();
                }
            }
        });

        hideContentToggle = findViewById(R.id.sb_hide_content);

        if (preferences.getBoolean("sb_hide_content", false)) {
            hideContentToggle.setImageResource(R.drawable.ic_on);
        } else {
            hideContentToggle.setImageResource(R.drawable.ic_off);
        }
        hideContentToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the unlock toggle: no change in either direction without both
                // listeners enabled.
                if (isNotificationAccessEnabled()) {
                    if (preferences.getBoolean("sb_hide_content", false)) {
                        hideContentToggle.setImageResource(R.drawable.ic_off);
                        preferencesEditor.putBoolean("sb_hide_content", false);
                    } else {
                        preferencesEditor.putBoolean("sb_hide_content", true);
                        hideContentToggle.setImageResource(R.drawable.ic_on);
                    }
                    preferencesEditor.apply();
                } else {
                    showNotificationAccessDialog();
                }
            }
        });

        musicControlToggle = findViewById(R.id.sb_music_control);
        if (preferences.getBoolean("sb_music_control", false)) {
            musicControlToggle.setImageResource(R.drawable.ic_on);
        } else {
            musicControlToggle.setImageResource(R.drawable.ic_off);
        }
        musicControlToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as the two toggles above, applied to sb_music_control.
                if (isNotificationAccessEnabled()) {
                    if (preferences.getBoolean("sb_music_control", false)) {
                        musicControlToggle.setImageResource(R.drawable.ic_off);
                        preferencesEditor.putBoolean("sb_music_control", false);
                    } else {
                        preferencesEditor.putBoolean("sb_music_control", true);
                        musicControlToggle.setImageResource(R.drawable.ic_on);
                    }
                    preferencesEditor.apply();
                } else {
                    showNotificationAccessDialog();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not read: the toggle turns on only if pass_code is non-empty when the PIN
        // screen returns, so a return with no stored code leaves it off.
        switch (requestCode) {
            case 111: {
                if (!preferences.getString("pass_code", "").equals("")) {
                    preferencesEditor.putBoolean("sb_simple_passcode", true);
                    preferencesEditor.apply();
                    passcodeUpdating = true;
                    simplePasscodeToggle.setImageResource(R.drawable.ic_on);
                    passcodeUpdating = false;
                }
            }
        }
    }
}
