/*
 * Builds a lock screen as one view tree and switches it between a home page with a bottom swipe
 * area, a passcode keypad page and a control-center state that shows none of them. The constructor
 * inflates the wallpaper, status bar and home layouts, stacks them with the main view and the
 * keypad inside contentLayout, and ends by showing HOME, which starts a looping hint animation.
 * Touches on the swipe area either pass movement to the LockCallback or, with a passcode enabled,
 * switch to the keypad after a tiny upward drag. A registered broadcast receiver, the theme
 * setters and the notification and passcode callbacks all update the same views. Shared fields
 * such as page, passcodeEnabled, touchActive and pendingNotification connect these paths.
 */
package com.app.lockscreeniosdemo.view;

import listener.LockCallback;
import listener.ScreenListener;
import listener.ThemeListener;

import app.lockscreen.CarrierNameProvider;
import app.lockscreen.LockscreenUtils;
import app.lockscreen.PremiumHelperWrapper;
import app.lockscreen.TorchController;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.lockscreeniosdemo.LockMainView;
import com.app.lockscreeniosdemo.activity.GeneralSettingActivity;
import com.app.lockscreeniosdemo.activity.TransparentActivity;
import com.app.lockscreeniosdemo.service.NotificationLisenerIOSService;
import com.bumptech.glide.Glide;

import res.DimenIds;
import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;

import java.io.IOException;
import java.io.InputStream;

/**
 * Serves as both the ThemeListener and the ScreenListener. Many of the overriding setters below
 * pass the value on to LockMainView or KeypadView. The same instance is handed to both of them
 * when they are built.
 */
public class LockHomeView implements ThemeListener, ScreenListener {

    /**
     * Kept as a single field so setPage can remove a pending run of it before posting it again on
     * the keypad view.
     */
    Runnable keypadShownTask = new Runnable() {
        @Override
        public void run() {
            unlockView.onShown();
        }
    };

    /**
     * Starts as PASSCODE so that the constructor's final setPage(HOME) sees a different page and
     * runs the full HOME setup. setPage does little more than reset the keypad when asked for the
     * page already shown.
     */
    public LockPage page = LockPage.PASSCODE;
    Context context;
    LockCallback callback;
    Activity activity;

    LockMainView lockMainView;
    KeypadView unlockView;

    /**
     * Cleared after any result of onEnterPassDone. When it is true at a successful
     * onEnterPassDone, it opens TransparentActivity and unlocks.
     */
    private boolean pendingUnlock = false;
    FrameLayout rootLayout;

    FrameLayout contentLayout;
    private View wallpaperView;
    View homeView;
    View slideLabel;
    private View statusBarView;
    private TextView carrierText;
    private SharedPreferences lockPrefs;
    private SharedPreferences settingPrefs;
    private TorchController torchController;
    private CarrierNameProvider nameProvider;
    ImageView flashButton;
    ObjectAnimator clockFadeAnimator;
    ObjectAnimator clockSlideAnimator;
    ObjectAnimator swipeBackAnimator;
    ObjectAnimator loopPauseAnimator;
    AnimatorSet introAnimatorSet;
    ObjectAnimator swipeUpAnimator;
    int slideDistance = 120;

    int statusBarHeight;
    ImageView cameraButton;

    final String logTag = getClass().getSimpleName();

    @SuppressLint("WrongConstant")
    public LockHomeView(Context context, LockCallback callback) {
        this.callback = callback;
        this.context = context;

        activity = new Activity();
        statusBarHeight = context.getResources().getDimensionPixelSize(DimenIds.status_bar_height);
        rootLayout = new FrameLayout(context);

        LayoutInflater inflater = LayoutInflater.from(this.context);


        // Inflated with no parent and attached to rootLayout at full size further down.
        // wallpaperImage and contentLayout must be found here before loadWallpaper and the addView
        // calls below use them.
        wallpaperView = inflater.inflate(LayoutIds.layout_wallpaper, null);
        wallpaperImage = wallpaperView.findViewById(IdRes.iv_wallpaper);
        contentLayout = wallpaperView.findViewById(IdRes.content_layout);
        loadWallpaper();
        torchController = new TorchController(context);


        // Both receive this instance. Their views go into contentLayout first, so the status bar
        // and homeView, added later, draw above them.
        lockMainView = new LockMainView(context, this);
        unlockView = new KeypadView(context, callback, this);

        unlockView.setHomeListener(this);
        // batteryText and the other status-bar icons live in this view. setupReceivers later fills
        // the carrier label in it.
        statusBarView = inflater.inflate(LayoutIds.layout_status_bar, null);
        batteryText = statusBarView.findViewById(IdRes.tv_battery);


        contentLayout.addView(lockMainView.getView());
        contentLayout.addView(unlockView.getView());
        // The click opens settings from a context that may not be an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is added. The lock screen then either falls back to the keypad,
        // when the simple passcode setting is on, or unlocks through the callback.
        lockMainView.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mở GeneralSettingActivity
                Intent intent = new Intent(context, GeneralSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                //reset lại màn khoá khi mở settings từ màn khoá
                if (LockscreenUtils.isSettingEnabled(context, "sb_simple_passcode")){
                    setPage(LockPage.PASSCODE);
                    // Alpha returns to 1 because a partial drag on the swipe area may have faded
                    // these views. They then show fully opaque the next time HOME is displayed.
                    lockMainView.getView().setAlpha(1.0f);
                    homeView.setAlpha(1.0f);

                }else {
                    callback.unlock();
                }

            }
        });

        // The keypad starts hidden on both its wrapper and its view, the same pair that setPage
        // toggles.
        unlockView.setVisibility(View.GONE);
        unlockView.getView().setVisibility(View.GONE);
        rootLayout.addView(wallpaperView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The status bar spans the width at its natural height on top of the content.
        contentLayout.addView(statusBarView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Called after the status bar is in the tree under rootLayout, so the receiver's
        // rootLayout lookups can reach its icons.
        setupReceivers(statusBarView);

        Log.d("CCC", "LockHomeThemeXOSView: ");


        // Requires LockMainView's root to be a RelativeLayout. flashButton is created here, and it
        // must exist before setPage(HOME) below reads it.
        addBottomButtons((RelativeLayout) lockMainView.getView());
        // homeView is the bottom swipe area. It is added last, so it draws above the other
        // content.
        homeView = inflater.inflate(LayoutIds.layout_home, null);
        slideLabel = homeView.findViewById(IdRes.slide_label);
        notificationText = homeView.findViewById(IdRes.tv_notification);
        // Lets homeView and its label draw past contentLayout's bounds while they are translated
        // upward.
        contentLayout.setClipChildren(false);

        // Kích thước vùng vuốt
        int deblockHeight = context.getResources().getDimensionPixelSize(DimenIds.deblock_height);
        // Tính vị trí Y nơi vùng vuốt bắt đầu
        screenBottomY = Resources.getSystem().getDisplayMetrics().heightPixels - deblockHeight;

        // Set LayoutParams cho homeView nằm ở đáy
        FrameLayout.LayoutParams slideParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, deblockHeight);
        slideParams.gravity = Gravity.BOTTOM;
        contentLayout.addView(homeView, slideParams);
        // The listener is installed before setPage(HOME) creates the animators. Touches only
        // arrive after construction, so the animators it cancels are non-null by then.
        setupSwipeTouch(homeView);
        setPage(LockPage.HOME);
    }

    /**
     * Raw screen Y where the swipe area starts. For example, a 2000 px display with a 300 px
     * deblock height gives 1700. A non-passcode release at or below this value counts as not
     * swiped far enough.
     */
    int screenBottomY;

    @SuppressLint("WrongConstant")
    private void setupReceivers(View statusBarView) {

        // One receiver handles power, battery and connectivity actions, and onReceive tells them
        // apart by action string. It is registered as exported, so broadcasts from other apps
        // reach it too.
        BatteryReceiver batteryReceiver = new BatteryReceiver();
        IntentFilter batteryFilter = new IntentFilter("android.intent.action.ACTION_POWER_CONNECTED");
        batteryFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");

        batteryFilter.addAction("android.intent.action.BATTERY_LOW");
        batteryFilter.addAction("android.intent.action.BATTERY_OKAY");
        batteryFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        batteryFilter.addAction("android.intent.action.BATTERY_CHANGED");

        // BATTERY_CHANGED is a sticky broadcast, so registering delivers its last value and the
        // percentage text fills right away.
        ContextCompat.registerReceiver(this.context, batteryReceiver, batteryFilter, ContextCompat.RECEIVER_EXPORTED);
        // The service takes the view off the window only to drop it, so the receiver goes then.
        rootLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                context.unregisterReceiver(batteryReceiver);
            }
        });
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.getNetworkOperatorName();
        // updateCarrierName reads lockPrefs, so it must be assigned before the call below.
        this.lockPrefs = context.getSharedPreferences("pre_lock", Context.MODE_PRIVATE);
        this.settingPrefs = context.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
        this.nameProvider = new CarrierNameProvider();
        carrierText = statusBarView.findViewById(IdRes.tv_carrier);
        updateCarrierName();

    }

    /**
     * This builds a looping hint. The label slides up while the clock text slides. Then the label
     * slides back. Then loopPauseAnimator runs for 7 s, and because it animates alpha from 1
     * to 1 it acts only as a pause. Its end restarts introAnimatorSet. Every call stops the loop
     * of the call before and creates new animators and listeners. A touch down in setupSwipeTouch
     * cancels them all, and the loop stays stopped until HOME is shown again.
     */
    private void startIntroAnimations() {
        // The loop of an earlier HOME page stops first, without the listeners that restart it.
        if (introAnimatorSet != null) {
            introAnimatorSet.removeAllListeners();
            loopPauseAnimator.removeAllListeners();
            clockSlideAnimator.removeAllListeners();
            introAnimatorSet.cancel();
            loopPauseAnimator.cancel();
        }
        // Fades the notification text out. On end or cancel the text goes GONE and its alpha goes
        // back to 1, so the next slide starts fully opaque.
        clockFadeAnimator = ObjectAnimator.ofFloat(notificationText, "alpha", 1f, 0f);
        clockFadeAnimator.setDuration(1000);
        clockFadeAnimator.addListener(new Animator.AnimatorListener() {


            @Override
            public void onAnimationStart(Animator animation) {

            }

            @SuppressLint("WrongConstant")
            @Override
            public void onAnimationEnd(Animator animation) {
                notificationText.setVisibility(View.GONE);
                notificationText.setAlpha(1.0f);

            }

            @SuppressLint("WrongConstant")
            @Override
            public void onAnimationCancel(Animator animation) {
                notificationText.setVisibility(View.GONE);
                notificationText.setAlpha(1.0f);

            }


            @Override
            public void onAnimationRepeat(Animator animation) {

            }


        });
        // Moves the text from -10 to -55 px. Within the set it starts at 500 ms and ends at 1300
        // ms, and its start listener makes the text visible.
        clockSlideAnimator = ObjectAnimator.ofFloat(notificationText, "translationY", -10f, -55f);
        clockSlideAnimator.setStartDelay(500);
        clockSlideAnimator.setDuration(800);
        clockSlideAnimator.addListener(new Animator.AnimatorListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onAnimationCancel(Animator animation) {
                notificationText.setVisibility(View.GONE);
                notificationText.setAlpha(1.0f);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The fade starts 1000 ms after the slide ends, through a Handler on the calling
                // thread's looper. Within one pass the fade therefore runs from about 2300 ms to
                // 3300 ms.
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        clockFadeAnimator.start();
                    }
                };
                handler.postDelayed(runnable, 1000);
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onAnimationStart(Animator animation) {
                notificationText.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Returns the label from -70 to 0 in 500 ms. The set plays it after swipeUpAnimator, so
        // one pass of the set lasts 2000 ms.
        swipeBackAnimator = ObjectAnimator.ofFloat(slideLabel, "translationY", -70f, 0f);
        swipeBackAnimator.setDuration(500L);
        loopPauseAnimator = ObjectAnimator.ofFloat(slideLabel, "alpha", 1f, 1f);
        loopPauseAnimator.setDuration(7000);
        loopPauseAnimator.addListener(new Animator.AnimatorListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onAnimationCancel(Animator animation) {
                notificationText.setVisibility(View.GONE);
                notificationText.setAlpha(1.0f);
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A touch cancels the loop; the cancel ends here too and must not restart it.
                if (!touchActive) introAnimatorSet.start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }


        });
        // Lifts the label 70 px over 1500 ms, together with clockSlideAnimator.
        swipeUpAnimator = ObjectAnimator.ofFloat(slideLabel, "translationY", 0f, -70f);
        swipeUpAnimator.setDuration(1500);
        swipeUpAnimator.addListener(new Animator.AnimatorListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onAnimationCancel(Animator animation) {
                notificationText.setVisibility(View.GONE);
                notificationText.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });


        // One cycle runs the label up from 0 to 1500 ms, the text up from 500 to 1300 ms and the
        // label down from 1500 to 2000 ms. The 7000 ms pause follows, so each cycle takes about
        // 9000 ms.
        introAnimatorSet = new AnimatorSet();
        introAnimatorSet.play(swipeUpAnimator).with(clockSlideAnimator);
        introAnimatorSet.play(swipeBackAnimator).after(swipeUpAnimator);

        introAnimatorSet.start();
        // The listener is added after start(). That still works because onAnimationEnd fires
        // later, and it closes the loop through loopPauseAnimator.
        introAnimatorSet.addListener(new Animator.AnimatorListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onAnimationCancel(Animator animation) {
                notificationText.setVisibility(View.GONE);
                notificationText.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // touchActive is checked so that a cancel caused by a touch down does not start
                // the pause.
                if (!touchActive) loopPauseAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
    }

    /**
     * Handles the swipe area. Without a passcode it sends per-move deltas to the callback and
     * reports on release whether the finger ended above screenBottomY. With a passcode it fades
     * the main view and the area during a drag of under 4 px, then switches to PASSCODE.
     */
    private void setupSwipeTouch(View target) {
        target.setOnTouchListener(new View.OnTouchListener() {

            float lastY, startViewY;
            float downY, currentY;

            {
                // Overwritten on every ACTION_DOWN, so this initial value only matters until the
                // first touch.
                startViewY = target.getY(); // vị trí gốc của homeView
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Set before the cancels below, because the end callbacks in the intro
                        // loop check it and must not restart the loop.
                        touchActive = true;
                        if (swipeBackAnimator.isRunning()) {
                            swipeBackAnimator.cancel();
                        }
                        if (swipeUpAnimator.isRunning()) {
                            swipeUpAnimator.cancel();
                        }
                        if (clockSlideAnimator.isRunning()) {
                            clockSlideAnimator.cancel();
                        }
                        if (clockFadeAnimator.isRunning()) {
                            clockFadeAnimator.cancel();
                        }
                        if (loopPauseAnimator.isRunning()) {
                            loopPauseAnimator.cancel();
                        }
                        if (introAnimatorSet.isRunning()) {
                            introAnimatorSet.cancel();
                        }
                        // Raw coordinates are used because v itself moves during the drag, which
                        // would shift view-relative values.
                        startViewY = v.getY();
                        downY = event.getRawY();
                        currentY = downY;
                        lastY = downY;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        currentY = event.getRawY();
                        if (passcodeEnabled) {
                            Log.d("LockHomeThemeXOSView", "passCodeEnable !");
                            // Example: down at 900 and a move to 898 give a delta of 2, a progress
                            // of 0.5 and an alpha of 0.5, and the area rises 2 px. A move to 896
                            // or higher gives a delta of at least 4, which switches to PASSCODE
                            // and puts the area back. Later moves in the same gesture only reset
                            // the keypad again. Downward moves are ignored.
                            float delta = downY - currentY;
                            if (delta > 0) {
                                if (delta < 4) {
                                    float progress = delta / 4;
                                    float alpha = 1f - progress;
                                    lockMainView.getView().setAlpha(alpha);
                                    v.setY(startViewY - delta);
                                    v.setAlpha(alpha);
                                } else {
                                    setPage(LockPage.PASSCODE);
                                    lockMainView.getView().setAlpha(1f);
                                    v.setY(startViewY);
                                    v.setAlpha(1f);
                                }
                            }
                        } else {
                            // Sends the change since the previous event, not since the down. For
                            // example, 900 then 880 sends -20.
                            callback.onSwipeMove(currentY - lastY);
                        }
                        lastY = currentY;
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        // Cleared on release so that the next HOME display can reset alpha and the
                        // status bar.
                        touchActive = false;
                        currentY = event.getRawY();
                        if (!passcodeEnabled) {
                            // Example with screenBottomY at 1700: a release at rawY 1750 reports
                            // false, and a release at 1600 reports true.
                            if (currentY >= screenBottomY) {
                                callback.onSwipeRelease(false);
                            } else {
                                callback.onSwipeRelease(true);
                            }
                        } else if (page.equals(LockPage.HOME)) {
                            float delta = downY - currentY;
                            if (delta > 0) {
                                v.setY(startViewY - delta);
                                ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v,
                                        PropertyValuesHolder.ofFloat("translationY", 0f),
                                        PropertyValuesHolder.ofFloat("alpha", 1f));
                                anim.setDuration(400);
                                anim.start();
                                ObjectAnimator anim2 = ObjectAnimator.ofFloat(lockMainView.getView(), "alpha", 1f);
                                anim2.setDuration(400);
                                anim2.start();

                            }

                        }
                        break;
                }
                // Consuming every event keeps the later MOVE and UP events of the gesture coming
                // to this listener.
                return true;
            }

        });
    }

    TextView notificationText;

    /**
     * The vibration, passcode text and unlock sound settings are held by the keypad, so these
     * three setters pass them straight through.
     */
    @Override
    public void setVibration(boolean vibration) {
        this.unlockView.setVibration(vibration);
    }

    @Override
    public void setPasscodeText(String passcodeText) {
        this.unlockView.setPasscodeText(passcodeText);
    }


    @Override
    public void setUnlockSound(boolean unlockSound) {
        this.unlockView.setUnlockSound(unlockSound);
    }


    /**
     * The text goes to notificationText, the same view that the intro loop slides and fades.
     */
    @Override
    public void setSwipeUnlockText(String text) {
        notificationText.setText(text);
    }


    /**
     * From assets the name is opened under wallpaper/ and decoded into a Drawable. Otherwise
     * LockscreenUtils supplies the drawable for the name "wall". Glide loads either one into
     * wallpaperImage.
     */
    @Override
    public void setWallpaper(String paperString, boolean fromAssets) {
        InputStream inputStream = null;
        if (fromAssets) {
            try {
                inputStream = this.context.getAssets().open("wallpaper/" + paperString);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Glide.with(this.context).load(Drawable.createFromStream(inputStream, null)).into(wallpaperImage);
            try {
                // Drawable.createFromStream has already read the stream by this point, so closing
                // it here does not affect the loaded image.
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Drawable drawable = LockscreenUtils.loadImageDrawable(this.context, "wall");
            Glide.with(this.context).load(drawable).into(wallpaperImage);
        }
    }

    ImageView wallpaperImage;
    TextView batteryText;

    @Override
    @SuppressLint("WrongConstant")
    public void setBatteryPercentageVisible(boolean visible) {
        // The battery percentage text is looked up by id across the whole root.
        TextView batteryPercentText = rootLayout.findViewById(IdRes.tv_battery);
        if (visible) {
            batteryPercentText.setVisibility(View.VISIBLE);
        } else {
            batteryPercentText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMusicControlVisible(boolean visible) {
        lockMainView.setMusicControlVisible(visible);
    }

    /**
     * Every call resets the keypad, even for the page already shown. Only a change of page hides
     * all four views and then shows the ones for the new page. CONTROL_CENTER leaves all of them
     * hidden.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void setPage(LockPage page) {
        unlockView.reset();
        if (this.page != page) {
            this.page = page;
            lockMainView.getView().setVisibility(View.GONE);
            homeView.setVisibility(View.GONE);
            unlockView.setVisibility(View.GONE);
            unlockView.getView().setVisibility(View.GONE);
            if (page == LockPage.HOME) {

                // Checked on each entry to HOME, so the icon matches callback.isTorchActive() at
                // that moment. The button is hidden on devices without a camera flash.
                if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    flashButton.setVisibility(View.GONE);
                } else {
                    if (callback.isTorchActive()) {
                        flashButton.setImageResource(DrawableIds.flashlight_on);
                        flashButton.setBackgroundResource(DrawableIds.gradient_active);
                    } else {
                        flashButton.setImageResource(DrawableIds.flashlight);
                        flashButton.setBackgroundResource(DrawableIds.gradient);
                    }
                }

                // During a touch, the alpha and status-bar resets are skipped, which leaves the
                // dragged state to the touch handler.
                if (!touchActive) {
                    lockMainView.getView().setAlpha(1f);
                    // Puts the status bar back at the top and sets the view_left and view_right
                    // views to zero width. The PASSCODE branch runs the same steps.
                    if (statusBarView.getY() != 0) {
                        statusBarView.setY(0);

                        View left = statusBarView.findViewById(IdRes.view_left);
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) left.getLayoutParams();
                        lParams.width = 0;
                        left.setLayoutParams(lParams);
                        View right = statusBarView.findViewById(IdRes.view_right);
                        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) right.getLayoutParams();
                        rParams.width = 0;
                        right.setLayoutParams(rParams);
                    }
                }
                // Restarting here first stops any earlier loop, so repeated HOME entries do not
                // stack loops.
                startIntroAnimations();
                lockMainView.getView().setVisibility(View.VISIBLE);
                homeView.setVisibility(View.VISIBLE);

            } else if (page.equals(LockPage.PASSCODE)) {

                if (statusBarView.getY() != 0) {
                    statusBarView.setY(0);

                    View left = statusBarView.findViewById(IdRes.view_left);
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) left.getLayoutParams();
                    lParams.width = 0;
                    left.setLayoutParams(lParams);
                    View right = statusBarView.findViewById(IdRes.view_right);
                    RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) right.getLayoutParams();
                    rParams.width = 0;
                    right.setLayoutParams(rParams);
                }
                unlockView.getView().setVisibility(View.VISIBLE);

                // Removing first keeps at most one pending keypadShownTask when PASSCODE is
                // entered again quickly. The task calls onShown() after the keypad view has become
                // visible.
                unlockView.getView().removeCallbacks(keypadShownTask);
                unlockView.getView().post(keypadShownTask);

            } else if (page.equals(LockPage.CONTROL_CENTER)) {
            }
        }
    }

    /**
     * Read on every swipe move and release, and in onNotificationClick, to choose between the
     * keypad and a direct callback.
     */
    @Override
    public void setPasscodeEnabled(boolean enable) {
        passcodeEnabled = enable;
    }

    /**
     * Starts false, so swipes go to the callback until a theme enables the passcode.
     */
    boolean passcodeEnabled = false;

    /**
     * While this is false, onNotificationClick ignores calls whose result is false.
     */
    @Override
    public void setEnterAllowed(boolean isEnterAllowed) {
        this.enterAllowed = isEnterAllowed;

    }

    @SuppressLint({"MissingPermission", "WrongConstant"})
    @Override
    public void updateBluetoothIcon(Boolean enable) {
        // A null argument means the current state is read from the default adapter. A device
        // without one shows the icon hidden.
        if (enable == null) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            enable = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        }
        View bluetoothImageView = rootLayout.findViewById(IdRes.iv_bluetooth);
        if (enable) {
            bluetoothImageView.setVisibility(View.VISIBLE);
        } else {
            bluetoothImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHideContent(boolean hideContent) {
        lockMainView.setHideContent(hideContent);
    }

    /**
     * Holds the string from onNotificationClick until a successful onEnterPassDone sends it to
     * NotificationLisenerIOSService. The empty string means nothing is pending.
     */
    String pendingNotification = "";

    /**
     * A false result is dropped only while entry is not allowed. Otherwise the string is stored
     * first. With a passcode the keypad is shown and delivery waits for the passcode; without one
     * the screen unlocks and onEnterPassDone(true) delivers the string at once.
     */
    @Override
    public void onNotificationClick(String passcode, boolean result) {

        if (!result && !enterAllowed) {
            return;
        }
        lastEnterResult = result;
        pendingNotification = passcode;
        if (passcodeEnabled) {
            setPage(LockPage.PASSCODE);
            return;
        }
        callback.unlock();
        Log.d("LockHomeThemeXOSView", "enterPassWorkDone call 2");
        onEnterPassDone(true);
    }

    @Override
    public void setCarrierName(String text) {

    }

    @Override
    public void setTime24h(boolean enable) {
        lockMainView.setTime24h(enable);

    }

    boolean lastEnterResult = false;

    /**
     * A failure clears both pending actions. On success, a pending unlock opens
     * TransparentActivity with ACTIVITY_CALL 8 and unlocks. Then any pending notification string
     * goes to the service as the opennotification extra and is cleared, so it is delivered only
     * once.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onEnterPassDone(boolean result) {
        Log.d("LockHomeThemeXOSView", "enterPassWorkDone");
        if (!result) {
            pendingNotification = "";
            pendingUnlock = false;
            return;
        }
        if (pendingUnlock) {
            pendingUnlock = false;
            Intent intent = new Intent(context, TransparentActivity.class);
            intent.putExtra("ACTIVITY_CALL", 8);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            callback.unlock();
        }
        if (!"".equals(pendingNotification)) {
            Intent notiIntent = new Intent(context, NotificationLisenerIOSService.class);
            notiIntent.putExtra("opennotification", pendingNotification);
            context.startService(notiIntent);
            pendingNotification = "";
        }
    }

    @Override
    public void setSlideUnlockText(String text) {

    }

    @SuppressLint("WrongConstant")
    @Override
    public void updateWifiIcon(Boolean enable) {
        // A null argument means WifiManager is queried now. The icon shows only while Wi-Fi is
        // enabled.
        if (enable == null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            enable = wifiManager.isWifiEnabled(); // Trả về true nếu Wi-Fi đang bật
        }
        View wifiImageView = rootLayout.findViewById(IdRes.iv_wifi);
        if (enable) {
            wifiImageView.setVisibility(View.VISIBLE);
        } else {
            wifiImageView.setVisibility(View.GONE);
        }

    }

    /**
     * The tree the caller attaches to a window. Detaching it unregisters the battery receiver.
     */
    public View getRootLayout() {
        return rootLayout;
    }

    /**
     * Starts true, so notification clicks are accepted whatever their result until
     * setEnterAllowed(false) is called.
     */
    boolean enterAllowed = true;
    /**
     * True from a swipe-area down until its up or cancel. The intro loop and setPage check it.
     */
    boolean touchActive = false;

    /**
     * Shows the default asset wallpaper/1.jpg at construction until setWallpaper replaces it. If
     * opening fails, the error is printed and the stream stays null.
     */
    public void loadWallpaper() {
        InputStream inputStream = null;


        try {
            inputStream = this.context.getAssets().open("wallpaper/1.jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Glide.with(this.context).load(Drawable.createFromStream(inputStream, null)).into(wallpaperImage);
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Enum constants are single shared instances, so init stores the context, callback and
     * listener on that constant for the whole process. A later init on the same constant replaces
     * them.
     */
    public enum LockPage {
        HOME, PASSCODE, CONTROL_CENTER;

        Context context;
        LockCallback callback;
        ThemeListener themeListener;

        public void init(Context context, LockCallback callback, ThemeListener themeListener) {
            this.context = context;
            this.callback = callback;
            this.themeListener = themeListener;
        }

        public void setAnimating(boolean b) {
        }
    }

    /**
     * An inner class, so it can reach rootLayout and logTag. Only power connect, power disconnect
     * and battery level changes alter views; the other actions are only logged.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        @SuppressLint("WrongConstant")
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.ACTION_POWER_CONNECTED".equals(intent.getAction())) {
                Log.i(logTag, "ACTION_POWER_CONNECTED");
                rootLayout.findViewById(IdRes.iv_charging).setVisibility(View.VISIBLE);

            } else if ("android.intent.action.ACTION_POWER_DISCONNECTED".equals(intent.getAction())) {
                Log.i(logTag, "ACTION_POWER_DISCONNECTED");
                rootLayout.findViewById(IdRes.iv_charging).setVisibility(View.GONE);

            } else if ("android.intent.action.BATTERY_LOW".equals(intent.getAction())) {
                Log.i(logTag, "BATTERY_LOW");

            } else if ("android.intent.action.BATTERY_OKAY".equals(intent.getAction())) {
                Log.i(logTag, "BATTERY_OKAY");

            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                Log.i(logTag, "android.net.ConnectivityManager.CONNECTIVITY_ACTION");

            } else if ("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                Log.i(logTag, "android.ACTION_BATTERY_CHANGED");
                TextView batteryPercentText = rootLayout.findViewById(IdRes.tv_battery);
                int level = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                // Example: level 45 with scale 50 gives 4500 / 50.0 = 90, which shows as 90%. If
                // both extras are missing, each is -1 and the result is 100.
                int percent = (int) (level * 100 / (float) scale);
                batteryPercentText.setText(percent + "%");
            }
        }
    }

    /**
     * The name stored under name_mobiphone defaults to the SIM operator name. A blank stored name
     * falls back to the SIM name. A blank SIM name shows the default_carrier string even when a
     * name is stored. Otherwise the stored name is shown.
     */
    private void updateCarrierName() {
        String storedC = lockPrefs.getString("name_mobiphone", this.nameProvider.getSimOperatorName(this.context));
        if (storedC.equalsIgnoreCase("") && !this.nameProvider.getSimOperatorName(this.context).equalsIgnoreCase("")) {

            carrierText.setText(this.nameProvider.getSimOperatorName(this.context));
        } else if (this.nameProvider.getSimOperatorName(this.context).equalsIgnoreCase("")) {

            carrierText.setText(context.getResources().getString(StringIds.default_carrier));
        } else {
            carrierText.setText(storedC);

        }
    }

    /**
     * Adds two square buttons of button_size along the bottom of the given layout: the flash
     * button at the left margin and the camera button at the right. It sets flashButton and
     * cameraButton, which setPage(HOME) and the touch handlers later use.
     */
    @SuppressLint({"WrongConstant", "ClickableViewAccessibility"})
    public void addBottomButtons(RelativeLayout layout) {
        // --- Kích thước nút
        int buttonSize = context.getResources().getDimensionPixelSize(DimenIds.button_size);
        int buttonPadding = context.getResources().getDimensionPixelSize(DimenIds.button_padding);
        int spacingFromSide = context.getResources().getDimensionPixelSize(DimenIds.spacing_side);
        int bottomMargin = context.getResources().getDimensionPixelSize(DimenIds.bottom_margin);

        // --- Nút Flashlight (bên trái)
        RelativeLayout.LayoutParams flashParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        flashParams.leftMargin = spacingFromSide;
        flashParams.bottomMargin = bottomMargin;
        flashParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        flashButton = new ImageView(context);
        flashButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        flashButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        flashButton.setImageResource(DrawableIds.flashlight);
        flashButton.setBackgroundResource(DrawableIds.gradient);
        layout.addView(flashButton, flashParams);
        // Hidden on devices without a camera flash. Otherwise the initial icon follows
        // callback.isTorchActive(), the same check setPage(HOME) repeats.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            flashButton.setVisibility(View.GONE);
        } else {
            if (callback.isTorchActive()) {
                flashButton.setImageResource(DrawableIds.flashlight_on);
                flashButton.setBackgroundResource(DrawableIds.gradient_active);
            } else {
                flashButton.setImageResource(DrawableIds.flashlight);
                flashButton.setBackgroundResource(DrawableIds.gradient);
            }
        }

        // A down grows the button to 1.5x. An up shrinks it back and toggles the torch according
        // to callback.isTorchOn(), setting the icon before calling turnFlashOn or turnFlashOff.
        flashButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        animateScale(flashButton, 1f, 1.5f, 1f, 1.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                        animateScale(flashButton, 1.5f, 1f, 1.5f, 1f);

                        if (!callback.isTorchOn()) {
                            flashButton.setImageResource(DrawableIds.flashlight_on);
                            flashButton.setBackgroundResource(DrawableIds.gradient_active);
                            callback.turnFlashOn();
                        } else {
                            flashButton.setImageResource(DrawableIds.flashlight);
                            flashButton.setBackgroundResource(DrawableIds.gradient);
                            callback.turnFlashOff();
                        }
                        break;
                }
                // Returning true consumes the down, so the matching up reaches this listener.
                return true;
            }
        });

        // --- Nút Camera (bên phải)
        RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        cameraParams.rightMargin = spacingFromSide;
        cameraParams.bottomMargin = bottomMargin;
        cameraParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cameraParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        cameraButton = new ImageView(context);
        cameraButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        cameraButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        cameraButton.setImageResource(DrawableIds.camera);
        cameraButton.setBackgroundResource(DrawableIds.gradient);
        layout.addView(cameraButton, cameraParams);

        // On release it calls PremiumHelperWrapper.showPremium() and then opens
        // TransparentActivity with ACTIVITY_CALL 2 and show_relaunch false. The activity starts in
        // a new task because the context may not be an activity.
        cameraButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        animateScale(cameraButton, 1f, 1.5f, 1f, 1.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                        PremiumHelperWrapper.showPremium();

                        animateScale(cameraButton, 1.5f, 1f, 1.5f, 1f);

                        Intent cameraIntent = new Intent(context, TransparentActivity.class);
                        cameraIntent.putExtra("ACTIVITY_CALL", 2);
                        cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        cameraIntent.putExtra("show_relaunch", false);
                        context.startActivity(cameraIntent);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Animates scaleX and scaleY together over 200 ms from the given start values. Each call
     * creates a new animator and does not cancel one that is already running.
     */
    public void animateScale(View view, float startX, float endX, float startY, float endY) {
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", startX, endX),
                PropertyValuesHolder.ofFloat("scaleY", startY, endY));
        anim.setDuration(200);
        anim.start();
    }


}
