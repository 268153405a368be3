/*
 * Controls whether the custom lock screen is on. Flipping the switch starts or stops
 * ActiveLockService and stores sb_enable_screen_lock in the shared "lockscreen_setting"
 * preferences. Before either flip, the overlay permission must be granted, and after it the
 * phone-state, camera and storage permissions. Missing permissions are requested through dialogs,
 * and the flip is tried again from onActivityResult (request 250, overlay settings) and from
 * onRequestPermissionsResult (request 3). The other buttons forward to PremiumHelperWrapper, and
 * onResume refreshes the premium status label and the remove-ads button.
 */
package com.app.lockscreeniosdemo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.app.lockscreeniosdemo.service.ActiveLockService;

import app.lockscreen.PremiumHelperWrapper;
import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;
import res.StyleRes;

/**
 * Each of the three flip paths reads sb_enable_screen_lock again, so the switch always moves away
 * from the stored state, not from the image shown.
 */
public class GeneralSettingActivity extends BaseActivity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    ImageView screenLockToggle;
    RelativeLayout passwordButton;

    private TextView statusText;
    private RelativeLayout removeAdsButton;


    /**
     * Disables the base callback before dispatching again, so the default back behaviour finishes
     * the activity instead of calling this method again.
     */
    @Override
    public void handleBackPress() {
        backCallback.setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Returns true only when all three permissions are held. One missing permission sends the
     * switch to the permission dialog.
     */
    @SuppressLint("InvalidPermissionCheck")
    private boolean hasRequiredPermissions() {
        // Runtime permissions only exist from Android M, so older versions always have them
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        else
            return PremiumHelperWrapper.hasPermission(GeneralSettingActivity.this,Manifest.permission.READ_PHONE_STATE) && PremiumHelperWrapper.hasPermission(GeneralSettingActivity.this, Manifest.permission.CAMERA) && PremiumHelperWrapper.hasPermission(GeneralSettingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Inverted sense: true means the user still has to allow drawing over other apps.
     */
    private boolean isOverlayPermissionMissing() {
        // The overlay permission only has to be granted from Android M on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;
        else
            return !Settings.canDrawOverlays(this);
    }


    @Override
    @SuppressLint("WrongConstant")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not used. Whether the overlay was granted is read back through
        // isOverlayPermissionMissing, and if it is still missing nothing changes.
        super.onActivityResult(requestCode, resultCode, data);
        // Handle the result of the overlay permission request
        if (requestCode == 250) {
            // Check if the permission granted
            if (!isOverlayPermissionMissing()) {
                // At this point the overlay is granted, so the rest follows the same steps as a
                // switch click: check the runtime permissions, then flip from the stored state.
                if (hasRequiredPermissions()) {
                    if (prefs.getBoolean("sb_enable_screen_lock", false)) {
                        // The lock service is stopped before the system keyguard is re-enabled,
                        // and only then is false stored.
                        stopService(new Intent(this, ActiveLockService.class));
                        // re enable key guard
                        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                        @SuppressLint("WrongConstant") KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("IN");
                        keyguardLock.reenableKeyguard();
                        screenLockToggle.setImageResource(DrawableIds.SWITCH_OFF);
                        //store data
                        prefsEditor.putBoolean("sb_enable_screen_lock", false);
                        prefsEditor.apply();
                    } else {
                        // The service is started before true is stored, so the next click reads a
                        // flag that matches the running service.
                        startService(new Intent(GeneralSettingActivity.this, ActiveLockService.class));
                        //store detail
                        prefsEditor.putBoolean("sb_enable_screen_lock", true);
                        screenLockToggle.setImageResource(DrawableIds.SWITCH_ON);
                        prefsEditor.apply();
                    }
                } else {
                    // The overlay is granted but a runtime permission is missing, so the switch
                    // stays unchanged until onRequestPermissionsResult.
                    showPermissionDialog();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ACTIVITY_GENERAL_SETTING);
        findViewById(IdRes.BACK_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        // The same file AppearanceActivity uses, so both screens read and write one set of keys.
        prefs = getSharedPreferences("lockscreen_setting", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The switch uses the PRIMARY_ACTION id, which is also the id of the button in the
        // permission dialog. Each lookup is scoped to its own window, so the two do not clash.
        screenLockToggle = findViewById(IdRes.PRIMARY_ACTION);
        if (prefs.getBoolean("sb_enable_screen_lock", false)) {
            screenLockToggle.setImageResource(DrawableIds.SWITCH_ON);
        } else {
            screenLockToggle.setImageResource(DrawableIds.SWITCH_OFF);
        }
        screenLockToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                // The overlay is checked first and the method returns early. For example, overlay
                // granted and camera denied shows the permission dialog and leaves the switch
                // unchanged.
                if (isOverlayPermissionMissing()) {
                    showOverlayPermissionDialog();
                    return;
                }
                if (hasRequiredPermissions()) {
                    if (prefs.getBoolean("sb_enable_screen_lock", false)) {
                        stopService(new Intent(GeneralSettingActivity.this, ActiveLockService.class));
                        // re enable key guard
                        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                        @SuppressLint("WrongConstant") KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("IN");
                        keyguardLock.reenableKeyguard();
                        screenLockToggle.setImageResource(DrawableIds.SWITCH_OFF);
                        //store data
                        prefsEditor.putBoolean("sb_enable_screen_lock", false);
                        prefsEditor.apply();
                    } else {
                        startService(new Intent(GeneralSettingActivity.this, ActiveLockService.class));
                        //store detail
                        prefsEditor.putBoolean("sb_enable_screen_lock", true);
                        screenLockToggle.setImageResource(DrawableIds.SWITCH_ON);
                        prefsEditor.apply();
                    }
                } else {
                    showPermissionDialog();
                }
            }
        });

        passwordButton = findViewById(IdRes.PASSWORD_BUTTON);
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PremiumHelperWrapper.showPremium();
                // Opens the system screen for setting a new device password. The app's own
                // preferences are not touched.
                startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
            }
        });

        // Interstitial Ad
        findViewById(IdRes.INTERSTITIAL_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PremiumHelperWrapper.loadInterstitial(GeneralSettingActivity.this);
            }
        });

        // Premium
        findViewById(IdRes.PREMIUM_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PremiumHelperWrapper.showPremiumScreen(GeneralSettingActivity.this);
            }
        });

        findViewById(IdRes.PREMIUM_DIALOG_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PremiumHelperWrapper.showPremiumDialog(getSupportFragmentManager());
            }
        });


        // The text is set in onResume, not here, so the label is refreshed every time the screen
        // comes back to the foreground.
        statusText = findViewById(IdRes.STATUS_TEXT);


        // Rate us
        findViewById(IdRes.RATE_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PremiumHelperWrapper.showRateDialog(GeneralSettingActivity.this);
            }
        });

        // Remove ads
        removeAdsButton = findViewById(IdRes.REMOVE_ADS_BUTTON);
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes "remove_ads" as the string key for the ad call.
                PremiumHelperWrapper.showAd(GeneralSettingActivity.this, "remove_ads");
            }
        });
    }

    @Override
    // Handle the results of the permission request
    @SuppressLint("WrongConstant")
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The overlay is checked before the request code, so any permission result reopens the
        // overlay dialog while that permission is missing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (isOverlayPermissionMissing()) {
            showOverlayPermissionDialog();
            return;
        }

        // 3 is the request code used by showPermissionDialog. The switch flips only once all of
        // the permissions are granted; after a denial it stays as it was.
        if (requestCode == 3 && hasRequiredPermissions()) {
            // Same flip as a switch click: stored true stops the service and stores false, stored
            // false starts it and stores true.
            if (prefs.getBoolean("sb_enable_screen_lock", false)) {
                stopService(new Intent(GeneralSettingActivity.this, ActiveLockService.class));
                // re enable key guard
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                @SuppressLint("WrongConstant") KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("IN");
                keyguardLock.reenableKeyguard();
                screenLockToggle.setImageResource(DrawableIds.SWITCH_OFF);
                //store data
                prefsEditor.putBoolean("sb_enable_screen_lock", false);
                prefsEditor.apply();
            } else {
                startService(new Intent(GeneralSettingActivity.this, ActiveLockService.class));
                //store detail
                prefsEditor.putBoolean("sb_enable_screen_lock", true);
                screenLockToggle.setImageResource(DrawableIds.SWITCH_ON);
                prefsEditor.apply();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so the label follows the current premium status.
        statusText.setText(PremiumHelperWrapper.isPremium() ? StringIds.PREMIUM_ACTIVE: StringIds.PREMIUM_INACTIVE);
        // remove ad
        if (PremiumHelperWrapper.isPremium() && removeAdsButton.getVisibility() == View.VISIBLE) {
            // Only ever hides the button. No branch here makes it visible again.
            removeAdsButton.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog cannot be closed with back or by touching outside. Its only handled button starts
     * the request with code 3, which onRequestPermissionsResult checks.
     */
    public void showPermissionDialog() {
        final Dialog dialog = new Dialog(this, StyleRes.DIALOG_THEME);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(LayoutIds.DIALOG_PERMISSIONS);

        dialog.findViewById(IdRes.PRIMARY_ACTION).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Asks for all three permissions in one call, including any that are already
                // granted.
                ActivityCompat.requestPermissions(GeneralSettingActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            }
        });

        dialog.show();
    }

    /**
     * Uses the same locked-down dialog setup. Its confirm button leads to the overlay settings
     * page with request code 250, which onActivityResult handles.
     */
    public void showOverlayPermissionDialog() {
        final Dialog dialog = new Dialog(this, StyleRes.DIALOG_THEME);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(LayoutIds.DIALOG_OVERLAY_PERMISSION);

        dialog.findViewById(IdRes.OVERLAY_CONFIRM).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                String packageName = getPackageName();
                PremiumHelperWrapper.showPremium();
                // The "package:" URI opens the settings page on this app's own entry.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName)), 250);
            }
        });

        dialog.show();
    }

}
