/*
 * Draws a full-screen lock overlay through the WindowManager and keeps it in step with the
 * "lockscreen_setting" preferences. onCreate prepares the window parameters, the torch controller
 * and a phone-state receiver. onStartCommand then either hides the overlay (the needUnlock extra)
 * or builds it through applySettings and shows it unless a call is in progress. applySettings
 * picks one of two theme views and stores it as layoutHandler and rootView; on later calls it
 * pushes only the changed settings into that view. The view reports swipes back through the
 * LockCallback methods, which move rootView vertically and, on an unlocking release, animate it
 * off screen and call resetToHome, which hides the overlay and may end the process when the heap
 * is nearly full.
 */
package com.app.lockscreeniosdemo.service;

import app.lockscreen.LockscreenUtils;
import app.lockscreen.TorchController;
import listener.LockCallback;
import listener.ScreenListener;
import listener.ThemeListener;

import com.app.lockscreeniosdemo.view.LockHomeView;
import com.app.lockscreeniosdemo.view.ThemeYLockView;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import res.StringIds;

/**
 * The service passes itself to each theme view as its LockCallback, so torch, swipe and unlock
 * requests from the view land in the overridden methods below.
 */
public class LockScreenService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener, LockCallback {

    /**
     * VISIBLE while the lock should be showing: resetToHome sets INVISIBLE and onStartCommand sets
     * VISIBLE again; the phone receiver re-shows the overlay after a call only while this is
     * VISIBLE.
     */
    public int screenState = View.VISIBLE;
    /**
     * True from ringing or off-hook until idle; while true, onStartCommand leaves the overlay
     * invisible.
     */
    public boolean phoneBusy = false;
    public View rootView;
    String TAG = "LockScreenService";
    Context appContext;
    SharedPreferences settingsPrefs;
    SharedPreferences prefs;
    int prefsMode = MODE_PRIVATE;
    /**
     * Null until applySettings first runs, so null means no theme view has been built yet;
     * onSharedPreferenceChanged and onStartCommand both use that as the signal to build one.
     */
    Boolean themeX = null;
    /**
     * These fields cache the last values pushed to the view; applySettings compares fresh
     * preference values against them so that only changed ones are re-applied.
     */
    boolean simplePasscode = false;
    boolean unlockPasscode = true;
    boolean hideContent = true;
    boolean musicControl = true;
    boolean vibration = false;
    boolean unlockSound = false;
    boolean time24h = true;
    boolean batteryPercentage = true;
    boolean appleWall = true;
    String wallName = "";
    String passCode = "";
    String swipeUnlockText = "";
    String slideUnlockText = "";
    String carrierName = "";
    private WindowManager windowManager;
    private TorchController torchController;
    private BroadcastReceiver phoneStateReceiver;
    /**
     * Ends the whole process; resetToHome posts it when little heap is left.
     */
    private Runnable exitTask = new Runnable() {
        @Override
        public void run() {
            System.exit(0);
        }
    };

    public ThemeListener lockLayout;
    protected WindowManager.LayoutParams layoutParams;
    /**
     * Whichever theme view applySettings built last; all setting updates go through it.
     */
    ScreenListener layoutHandler;
    public static String PREFS_NAME = "MY_PREFS";
    /**
     * 5 * 60 * 1000 = 300000 ms, i.e. five minutes.
     */
    public static int DEFAULT_SCREEN_TIMEOUT = 5 * 60 * 1000;

    LockHomeView themeXView;
    ThemeYLockView themeYView;
    public boolean serviceActive = true;

    /**
     * Uses TYPE_APPLICATION_OVERLAY from Android O on and TYPE_SYSTEM_ALERT before it.
     * FLAG_NOT_TOUCH_MODAL passes touches outside the window to windows behind it, while
     * MATCH_PARENT in both directions with top-left gravity makes the window cover the whole
     * screen, held in portrait.
     */
    @SuppressLint("WrongConstant")
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params;
        int layoutParamsType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params = new WindowManager.LayoutParams(
                layoutParamsType,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        return params;
    }

    @Override
    public void turnFlashOn() {
        torchController.turnOn();
    }

    @Override
    public boolean isTorchOn() {
        return torchController.isTorchOn();
    }

    /**
     * On an unlocking release the view is slid up and off screen over 300 ms and then reset;
     * otherwise it springs back to y = 0 over 200 ms.
     */
    @Override
    public void onSwipeRelease(boolean unlock) {
        Log.i(TAG, "endMoveEvent " + unlock);
        if (unlock) {
            final int currentPosition = (int) rootView.getY();
            // The slide starts at least three quarters of the way up: with height 2000 and y =
            // -500, needMove = min(-500, -1500) = -1500 and distance = -2000 - (-1500) = -500, so
            // the view jumps to -1500 and moves on to -2000.
            final int needMove = Math.min(currentPosition, -rootView.getHeight() * 3 / 4);
            final int distance = (-rootView.getHeight()) - needMove;
            CountDownTimer unlockAnimation = new CountDownTimer(300, 1) {
                @Override
                public void onTick(long l) {
                    // CountDownTimer passes the milliseconds remaining, so (300 - l) / 300 rises
                    // from about 0 to 1 and the view travels from needMove to -height.
                    rootView.setY(needMove + (int) (distance * (1.0f * (300 - l) / 300)));
                }

                @Override
                public void onFinish() {
                    // resetToHome hides the view before y is put back to 0, so the next show
                    // starts at the top without a visible jump.
                    resetToHome();
                    rootView.setY(0);
                    layoutParams.y = 0;
                    // Unlock feedback plays here only when the simple passcode setting is off.
                    if (!simplePasscode)
                        LockscreenUtils.playUnlockFeedback(LockScreenService.this);
                }
            };
            unlockAnimation.start();
        } else {
            final int currentPosition = (int) rootView.getY();
            CountDownTimer backToNormalAnimation = new CountDownTimer(200, 1) {

                @Override
                public void onTick(long l) {
                    // l / 200 falls from 1 to 0, scaling the offset linearly: from y = -400, at l
                    // = 100 the view sits at -200.
                    rootView.setY((int) (currentPosition * (1.0f * l / 200)));
                }

                @Override
                public void onFinish() {
                    rootView.setY(0);
                }
            };
            backToNormalAnimation.start();
        }
    }

    @Override
    public void onSwipeMove(float y) {
        // y is a delta added to the current offset; clamping at 0 lets the view move only upward
        // from its resting position.
        int currentPosition = (int) (rootView.getY() + y);
        if (currentPosition > 0) currentPosition = 0;
        rootView.setY(currentPosition);
    }

    @Override
    public void turnFlashOff() {
        torchController.turnOff();
    }

    @Override
    public void unlock() {
        resetToHome();
    }

    @Override
    public boolean isTorchActive() {
        return torchController.queryTorchOn();
    }

    /**
     * Reads the "state" extra of phone-state broadcasts, hides the overlay for ringing and
     * off-hook and restores it on idle.
     */
    class PhoneStateReceiver extends BroadcastReceiver {

        @SuppressLint("WrongConstant")
        @Override
        public void onReceive(final Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String phoneState = bundle.getString("state");
            String TAG = "jdoe";
            if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                Log.d(TAG, "EXTRA_STATE_IDLE");
                phoneBusy = false;
                if (rootView != null) {
                    // Re-shows only if the lock was still meant to be visible, i.e. not unlocked
                    // during the call, and returns the theme to its HOME page.
                    if (screenState == View.VISIBLE) {
                        rootView.setVisibility(View.VISIBLE);
                        if (layoutHandler != null) {
                            ThemeListener layout = (ThemeListener) layoutHandler;
                            layout.setPage(LockHomeView.LockPage.HOME);
                        }
                    }
                }
            } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                Log.d(TAG, "EXTRA_STATE_OFFHOOK");
                phoneBusy = true;
                if (rootView != null) {

                    rootView.setVisibility(View.INVISIBLE);
                }
            } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                Log.d(TAG, "EXTRA_STATE_RINGING");
                phoneBusy = true;
                if (rootView != null) {
                    rootView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Reads every setting into locals first so they can be compared with the cached fields. Needs
     * windowManager and layoutParams from onCreate; callers check the overlay permission before
     * calling.
     */
    public void applySettings() {
        Log.i(TAG, "checkSettingChange");
        boolean simplePasscode = settingsPrefs.getBoolean("sb_simple_passcode", false);
        boolean unlockPasscode = settingsPrefs.getBoolean("sb_unlock_passcode", false);
        boolean hideContent = settingsPrefs.getBoolean("sb_hide_content", false);
        boolean musicControl = settingsPrefs.getBoolean("sb_music_control", false);
        boolean vibration = settingsPrefs.getBoolean("sb_vibration", false);
        boolean unlockSound = settingsPrefs.getBoolean("sb_unlock_sound", false);
        boolean time24h = settingsPrefs.getBoolean("sb_time_24h", true);
        boolean batteryPercentage = settingsPrefs.getBoolean("sb_battery_percentage", true);
        boolean appleWall = settingsPrefs.getBoolean("is_apple_wall", true);
        // is_change_gallery is a one-shot flag: it is cleared in the preferences right away, so it
        // forces a wallpaper reload only on this call.
        boolean isChangeGallery = settingsPrefs.getBoolean("is_change_gallery", false);

        if (isChangeGallery) {
            SharedPreferences.Editor editor = settingsPrefs.edit();
            editor.putBoolean("is_change_gallery", false);
            editor.apply();
        }
        String wallName = settingsPrefs.getString("wall_name", "1.jpg");
        String passCode = settingsPrefs.getString("pass_code", "");
        String swipeUnlockText = settingsPrefs.getString("swipe_unlock_text", getString(StringIds.swip_to_unlock));
        String slideUnlockText = settingsPrefs.getString("slide_unlock_text", getString(StringIds.slide_to_unlock));
        String carrierName = settingsPrefs.getString("carrier_name", " ");
        boolean changeTheme;
        // The first call always builds a view; later calls rebuild only when sb_themeX has
        // flipped.
        if (themeX == null) {
            changeTheme = true;
            themeX = settingsPrefs.getBoolean("sb_themeX", true);
        } else {
            boolean newTheme = settingsPrefs.getBoolean("sb_themeX", true);
            changeTheme = newTheme != themeX;
            themeX = newTheme;
        }
        // Full rebuild path: all cached fields are overwritten and every setter is called on the
        // new view, since none of the settings have been applied to it yet.
        if (changeTheme) {
            this.simplePasscode = simplePasscode;
            this.unlockPasscode = unlockPasscode;
            this.hideContent = hideContent;
            this.musicControl = musicControl;

            this.vibration = vibration;
            this.unlockSound = unlockSound;
            this.time24h = time24h;
            this.batteryPercentage = batteryPercentage;
            this.appleWall = appleWall;
            this.wallName = wallName;
            this.passCode = passCode;
            this.swipeUnlockText = swipeUnlockText;
            this.slideUnlockText = slideUnlockText;
            this.carrierName = carrierName;
            Log.i(TAG, "read Layout");
            // The old view is detached before its replacement is added, so only one overlay is
            // attached at a time.
            if (rootView != null) windowManager.removeView(rootView);

            if (themeX) {
                themeXView = new LockHomeView(this, this);
                layoutHandler = themeXView;
                rootView = themeXView.getRootLayout();
                // Only one theme view is kept; onStartCommand calls refresh whenever themeYView is
                // non-null, so it has to be cleared when the X theme is chosen.
                if (themeYView != null) themeYView = null;
            } else {
                if (themeXView != null) themeXView = null;
                themeYView = new ThemeYLockView(this, this);
                layoutHandler = themeYView;
                rootView = themeYView.getRootView();
            }

            layoutHandler.setPasscodeEnabled(simplePasscode);
            layoutHandler.setEnterAllowed(unlockPasscode);
            layoutHandler.setHideContent(hideContent);
            layoutHandler.setMusicControlVisible(musicControl);
            layoutHandler.setVibration(vibration);
            layoutHandler.setUnlockSound(unlockSound);
            layoutHandler.setTime24h(time24h);
            layoutHandler.setBatteryPercentageVisible(batteryPercentage);
            layoutHandler.setWallpaper(wallName, appleWall);
            layoutHandler.setPasscodeText(passCode);

            layoutHandler.setSwipeUnlockText(swipeUnlockText);
            layoutHandler.setSlideUnlockText(slideUnlockText);
            layoutHandler.setCarrierName(carrierName);
            // The view is attached only after all settings have been applied to it.
            windowManager.addView(rootView, layoutParams);
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // Whenever the system reports the fullscreen flag cleared, for example after the bars
            // were revealed, the same immersive flags are set again so the status and navigation
            // bars hide once more.
            rootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });

            Log.d("LockScreenService", "checkSettingChange: 1 ");
        } else {
            // Incremental path: each setter runs only when its value differs from the cached one,
            // and the cache is updated alongside it.
            Log.d("LockScreenService", "checkSettingChange: 2 ");
            if (this.simplePasscode != simplePasscode) {
                this.simplePasscode = simplePasscode;
                layoutHandler.setPasscodeEnabled(simplePasscode);
            }
            if (this.unlockPasscode != unlockPasscode) {
                this.unlockPasscode = unlockPasscode;
                layoutHandler.setEnterAllowed(unlockPasscode);
            }
            if (this.hideContent != hideContent) {
                this.hideContent = hideContent;
                layoutHandler.setHideContent(hideContent);
            }
            if (this.musicControl != musicControl) {
                this.musicControl = musicControl;
                layoutHandler.setMusicControlVisible(musicControl);
            }
            if (this.vibration != vibration) {
                this.vibration = vibration;
                layoutHandler.setVibration(vibration);
            }
            if (this.unlockSound != unlockSound) {
                this.unlockSound = unlockSound;
                layoutHandler.setUnlockSound(unlockSound);
            }
            if (this.time24h != time24h) {
                this.time24h = time24h;
                layoutHandler.setTime24h(time24h);
            }
            if (this.batteryPercentage != batteryPercentage) {
                this.batteryPercentage = batteryPercentage;
                layoutHandler.setBatteryPercentageVisible(batteryPercentage);
            }
            // The wallpaper is also reloaded when the one-shot gallery flag was set, even if its
            // name and type are unchanged.
            if (this.appleWall != appleWall || !this.wallName.equals(wallName) || isChangeGallery) {
                this.appleWall = appleWall;
                this.wallName = wallName;
                layoutHandler.setWallpaper(wallName, appleWall);
            }
            if (!this.passCode.equals(passCode)) {
                this.passCode = passCode;
                layoutHandler.setPasscodeText(passCode);
            }
            if (!this.swipeUnlockText.equals(swipeUnlockText)) {
                this.swipeUnlockText = swipeUnlockText;
                layoutHandler.setSwipeUnlockText(swipeUnlockText);
            }
            if (!this.slideUnlockText.equals(slideUnlockText)) {
                this.slideUnlockText = slideUnlockText;
                layoutHandler.setSlideUnlockText(slideUnlockText);
            }
            if (!this.carrierName.equals(carrierName)) {
                this.carrierName = carrierName;
                layoutHandler.setCarrierName(carrierName);
            }
        }
        // Both update paths end by refreshing the wifi and bluetooth icons, passing null.
        layoutHandler.updateWifiIcon(null);
        layoutHandler.updateBluetoothIcon(null);
    }

    /**
     * Hides the overlay without detaching it, pauses the camera used for the torch and returns the
     * view to its HOME page; reached from unlock, the swipe animation, the needUnlock extra and
     * onDestroy.
     */
    @SuppressLint("WrongConstant")
    public void resetToHome() {
        prefs = getSharedPreferences("MY_PREF", MODE_PRIVATE);
        torchController.pauseCamera();
        screenState = View.INVISIBLE;
        if (rootView != null) rootView.setVisibility(View.INVISIBLE);
        if (layoutHandler != null) {
            ThemeListener layout = (ThemeListener) layoutHandler;
            layout.setPage(LockHomeView.LockPage.HOME);
        }

        // exit the process once less than a fifth of the maximum heap is left
        boolean mustExitThisTime = false;
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        long UsedMemory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1024;
        // Example: with a 256 MB maximum and 210 MB used, 46 < 256 / 5 = 51, so the process is
        // ended.
        if (maxMemory - UsedMemory < maxMemory / 5) mustExitThisTime = true;
        if (mustExitThisTime) {
            // new Handler() binds to the calling thread's looper, so the exit runs 300 ms later,
            // after this call and already queued work finish.
            new Handler().postDelayed(exitTask, 300);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {

        super.onCreate();
        serviceActive = true;
        appContext = this;

        // -1 is the fallback when the setting cannot be read; the timeout is saved as
        // current_setting_screen_off only when it is known and not five minutes, and commit writes
        // it synchronously.
        int deviceScreenTimeOut = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
        prefs = getSharedPreferences(PREFS_NAME, prefsMode);

        SharedPreferences.Editor editor = prefs.edit();
        if (deviceScreenTimeOut != -1
                && deviceScreenTimeOut != DEFAULT_SCREEN_TIMEOUT) {
            editor.putInt("current_setting_screen_off", deviceScreenTimeOut);
            editor.commit();
        }
        settingsPrefs = getSharedPreferences("lockscreen_setting", MODE_PRIVATE);
        settingsPrefs.registerOnSharedPreferenceChangeListener(this);

        Log.i(TAG, " onCreateservice LockScreenSevice");
        IntentFilter phoneFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Priority 999 applies to ordered broadcast delivery.
        phoneFilter.setPriority(999);
        phoneStateReceiver = new PhoneStateReceiver();
        // Registered as exported so the system telephony broadcasts can reach it.
        ContextCompat.registerReceiver(this, phoneStateReceiver, phoneFilter, ContextCompat.RECEIVER_EXPORTED);

        torchController = new TorchController(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Built once here; applySettings reuses these parameters for every addView.
        layoutParams = createLayoutParams();
    }

    @Override
    public void onDestroy() {
        // resetToHome runs before the view is removed, then the listener and receiver registered
        // in onCreate are released.
        super.onDestroy();
        Log.i("MyApplicaion", "onDestroy");
        resetToHome();
        if (rootView != null) windowManager.removeView(rootView);
        settingsPrefs.unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(phoneStateReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Acts only before any view exists; once themeX is set, preference changes take effect on the
     * next applySettings call from onStartCommand. Without the overlay permission on Android M and
     * later it returns without building anything.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d("TAG", key + "");
        if (themeX == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))
                return;
            applySettings();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, " onStartCommand LockScreenService");
        serviceActive = true;
        if (intent != null) {
            if (intent.getBooleanExtra("needUnlock", false)) {
                resetToHome();
                return START_STICKY;
            }
        } else {
            Log.i(TAG, "intent null1");
            return START_STICKY;
        }
        if (intent.getBooleanExtra("needLayout", true) || themeX == null) {
            // Without the overlay permission it returns before showing anything, leaving rootView
            // as it was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                return START_STICKY;
            }
            applySettings();
        }
        screenState = View.VISIBLE;
        // During a call the overlay stays hidden; otherwise the camera is opened for the torch and
        // the lock is shown.
        if (phoneBusy) {
            rootView.setVisibility(View.INVISIBLE);
        } else {
            torchController.openCamera();
            rootView.setVisibility(screenState);
        }
        // The Y theme view is refreshed each time the lock is shown; the X theme view gets no such
        // call.
        if (themeYView != null) themeYView.refresh();

        return START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {
        Log.i("MyApplicaion", "stopservice");
        return super.stopService(name);
    }
}
