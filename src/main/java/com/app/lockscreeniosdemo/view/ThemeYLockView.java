/*
 * Builds a lock screen from a FrameLayout root holding an inflated theme layout, whose content
 * area stacks a three-page ViewPager under a top status panel and a bottom panel. The host drives
 * it through the ThemeListener and ScreenListener methods (wallpaper, passcode, icons, page
 * changes). Pager selection, the bottom panel's touch handler and a battery/connectivity receiver
 * also change the view on their own. Unlocking goes through the LockCallback, and notification
 * opening goes through TransparentActivity and the notification service. passcodeEnabled,
 * currentPage and the pending-notification fields are shared by these paths, and a passcode change
 * must rebuild the adapter before page 0 can show the keypad.
 */
package com.app.lockscreeniosdemo.view;

import listener.LockCallback;

import listener.ScreenListener;
import listener.ThemeListener;

import app.lockscreen.CarrierNameProvider;
import app.lockscreen.LockscreenUtils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.lockscreeniosdemo.LockMainView;
import com.app.lockscreeniosdemo.activity.GeneralSettingActivity;
import com.app.lockscreeniosdemo.activity.TransparentActivity;
import com.app.lockscreeniosdemo.service.NotificationLisenerIOSService;
import com.bumptech.glide.Glide;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import res.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lock screen theme built on a three-page ViewPager: page 0 is the keypad when the passcode is on,
 * page 1 is the lock panel, and page 2 opens TransparentActivity. Top and bottom panels sit over
 * the pager.
 */
public class ThemeYLockView implements ThemeListener, ScreenListener {

    /**
     * Decides what page 0 holds and whether selecting page 0 unlocks at once. It changes only
     * through setPasscodeEnabled, which also rebuilds the adapter so page 0 is created again.
     */
    boolean passcodeEnabled = false;

    final String tag = getClass().getSimpleName();

    LockCallback callback;

    FrameLayout rootView;

    KeypadView keypadView;

    Context context;

    View topPanel;

    ViewPager pager;

    ImageView wallpaperView;

    View mainView;

    LockMainView lockPanel;

    FrameLayout contentLayout;

    Shimmer shimmerHelper;

    /**
     * Notification key kept between onNotificationClick and a successful onEnterPassDone; the
     * empty string means nothing is pending.
     */
    String pendingNotification = "";

    boolean pendingFromPasscode = false;
    View bottomPanel;

    /**
     * When false, onNotificationClick ignores clicks that do not come from the passcode keypad.
     */
    boolean allowEnter = true;

    /**
     * Mirrors the pager position. It is set by the page listener, and also directly by setPage,
     * showHomePage and onNotificationClick.
     */
    public int currentPage = 0;
    /**
     * When true at a successful onEnterPassDone, it launches TransparentActivity with
     * ACTIVITY_CALL 8 and unlocks; a failed entry clears it.
     */
    boolean openNotificationPending = false;
    /**
     * The bottom panel's touch handler acts only while this is HOME.
     */
    public LockHomeView.LockPage currentScreen = LockHomeView.LockPage.HOME;
    int swipeThreshold = 220;
    private CarrierNameProvider nameProvider;
    private SharedPreferences prefs;
    private TextView nameText;
    public ThemeYLockView(final Context context, LockCallback lockCallback) {
        callback = lockCallback;
        this.context = context;

        rootView = new FrameLayout(context);

        LayoutInflater layoutInflater = LayoutInflater.from(this.context);


        // Inflated with no parent, so the layout's own root params are dropped and explicit
        // MATCH_PARENT params are given on add.
        mainView = layoutInflater.inflate(R.layout.lock_theme_y, null);
        wallpaperView = mainView.findViewById(R.id.imv);
        contentLayout = mainView.findViewById(R.id.content);

        rootView.addView(mainView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        pager = new ViewPager(context);
        // The pager is added before the panels because FrameLayout draws later children on top, so
        // both panels overlay the pager.
        contentLayout.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Khởi tạo topPanel
        topPanel = layoutInflater.inflate(R.layout.lock_theme_y_top_panel, null);
        contentLayout.addView(topPanel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // setupReceivers needs topPanel and rootView to exist already, because it reads the
        // carrier name view and hooks rootView's detach.
        setupReceivers(topPanel);

        // Khởi tạo bottomPanel
        bottomPanel = layoutInflater.inflate(R.layout.lock_theme_y_bottom_panel, null);
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bottomParams.gravity = Gravity.BOTTOM;
        // setPadding takes pixels, so the gap is 30 px whatever the screen density.
        bottomPanel.setPadding(0, 0, 0, 30);
        contentLayout.addView(bottomPanel, bottomParams);
        setupTouchListener(bottomPanel);

        // Setup lockPanel
        lockPanel = new LockMainView(context, this);
        // Pins the shimmer text to the bottom of the lock panel's view with a 100 px bottom
        // margin; these rules only apply if that view lays out RelativeLayout params.
        RelativeLayout.LayoutParams slideParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        slideParam.setMargins(0, 0, 0, 100);
        slideParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ShimmerTextView slideText = (ShimmerTextView) layoutInflater.inflate(R.layout.lock_theme_y_slide, null);
        lockPanel.getView().addView(slideText, slideParam);
        lockPanel.settingsButton.setOnClickListener(v -> ThemeYLockView.this.openSettings(context, v));

        shimmerHelper = new Shimmer();
        shimmerHelper.start(slideText);

        // The keypad must exist before the page listener is added, since every page selection
        // calls keypadView.onPageChanged.
        keypadView = new KeypadView(context, callback, this);
        setHomeEnabled(false);

        setupPagerAdapter();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onPageSelected(int position) {
                // Each selection first tells the keypad, then records the position and moves the
                // dots, before the page-specific action.
                keypadView.onPageChanged();
                currentPage = position;
                ThemeYLockView.this.updatePageIndicators(position);
                //gọi mở khóa khi chuyển tab
                if (position == 0) {
                    if (!passcodeEnabled) {
                        Log.i(tag, "onPageSelect unlock");
                        // Without a passcode, reaching page 0 is the unlock gesture; feedback and
                        // callback.unlock run 300 ms after the selection rather than inside the
                        // callback.
                        ThemeYLockView.this.pager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LockscreenUtils.playUnlockFeedback(context);
                                callback.unlock();
                            }
                        }, 300);
                    }

                } else if (position == 2) {
                    // Page 2 opens TransparentActivity with ACTIVITY_CALL 2. NEW_TASK is needed
                    // because the context here may not be an Activity, and the pager itself stays
                    // on page 2.
                    Intent notifIntent = new Intent(context, TransparentActivity.class);
                    notifIntent.putExtra("ACTIVITY_CALL", 2);
                    notifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(notifIntent);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A limit of 3 keeps all three pages instantiated, so the lock panel view is not torn down
        // while the user swipes between pages.
        ThemeYLockView.this.pager.setOffscreenPageLimit(3);
    }

    /**
     * Returning true consumes the whole gesture while on HOME. DOWN stores its raw Y, MOVE does
     * nothing, and UP or CANCEL fades the pager and both panels from the pager's current alpha
     * back to 1.
     */
    private void setupTouchListener(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            float lastY, prevY, startY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ThemeYLockView.this.currentScreen != LockHomeView.LockPage.HOME) {
                    return false;
                }

                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && ThemeYLockView.this.currentScreen.equals(LockHomeView.LockPage.HOME)) {
                        float currentAlpma = ThemeYLockView.this.pager.getAlpha();
                        // Runs for 400 ms with 10 ms ticks. For example, a start alpha of 0.4 at
                        // 200 ms elapsed gives 0.4 + 0.6 * 200 / 400 = 0.7, and onFinish sets
                        // exactly 1.
                        new CountDownTimer(400, 10) {
                            @Override
                            public void onFinish() {
                                ThemeYLockView.this.pager.setAlpha(1);
                                ThemeYLockView.this.topPanel.setAlpha(1);
                                ThemeYLockView.this.bottomPanel.setAlpha(1);
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                                // millisUntilFinished counts down, so this is the elapsed time,
                                // from 0 up to 400.
                                float deltaMs = 400 - millisUntilFinished;
                                ThemeYLockView.this.pager.setAlpha(currentAlpma + (1.0f - currentAlpma) * deltaMs / 400.0f);
                                ThemeYLockView.this.bottomPanel.setAlpha(currentAlpma + (1.0f - currentAlpma) * deltaMs / 400.0f);
                                ThemeYLockView.this.topPanel.setAlpha(currentAlpma + (1.0f - currentAlpma) * deltaMs / 400.0f);
                            }
                        }.start();
                    }
                } else {
                    float currentY = event.getRawY();
                    prevY = currentY;
                    lastY = currentY;
                    startY = currentY;

                }
                return true;
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void setupReceivers(View topPanel) {
        // One receiver handles power, battery level and connectivity. ACTION_BATTERY_CHANGED is
        // sticky, so registering delivers the last battery state at once and fills the percentage
        // text straight away.
        BatteryReceiver batteryReceiver = new BatteryReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        ContextCompat.registerReceiver(context, batteryReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
        // The service takes the view off the window only to drop it, so the receiver goes then.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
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

        // Khởi tạo prefs và nameProvider
        prefs = context.getSharedPreferences("pre_lock", Context.MODE_PRIVATE);
        nameProvider = new CarrierNameProvider();

        // Khởi tạo nameText từ topPanel
        nameText = topPanel.findViewById(R.id.name_text);
        updateNameText();
    }

    /**
     * The stored name defaults to the SIM operator name. An empty stored name with a non-empty SIM
     * name shows the SIM name, and an empty SIM name shows the default carrier string even when a
     * name is stored. Otherwise the stored name is shown, e.g. stored "ABC" with SIM "XYZ" shows
     * "ABC".
     */
    private void updateNameText() {
        String storedName = prefs.getString("name_mobiphone", nameProvider.getSimOperatorName(context));

        if(storedName.equalsIgnoreCase("") && !nameProvider.getSimOperatorName(context).equalsIgnoreCase("")) {
            nameText.setText(nameProvider.getSimOperatorName(context));
        }else if(nameProvider.getSimOperatorName(context).equalsIgnoreCase("")){
            nameText.setText(context.getResources().getString(R.string.default_carrier));
        }else {
            nameText.setText(storedName);
        }
    }


    /**
     * The settings screen opens behind the lock, which then either goes to the passcode page or
     * unlocks. With the passcode off, the PASSCODE page selection also posts an unlock from the
     * page listener.
     */
    private void openSettings(Context context, View view) {
        Intent intent = new Intent(context, GeneralSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (LockscreenUtils.isSettingEnabled(context, "sb_simple_passcode")) {
            ThemeYLockView.this.setPage(LockHomeView.LockPage.PASSCODE);
        } else {
            ThemeYLockView.this.callback.unlock();
        }
    }

    /**
     * A new adapter makes the pager drop and rebuild every page, which is how page 0 switches
     * between the keypad and an empty view.
     */
    public void setupPagerAdapter() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View viewToAdd = null;
                switch (position) {
                    // Page 0 shows the keypad only while the passcode is on; otherwise it is an
                    // empty view. That is why setPasscodeEnabled installs a fresh adapter.
                    case 0:
                        if (passcodeEnabled){
                            viewToAdd = keypadView.getView();
                        }else {
                            viewToAdd = new View(context);
                        }
                        break;
                    case 1: // Page 1 (HOME)
                         // The same lock panel view is reused across adapters; destroyItem removes
                         // it from the container first, so it can be added again without already
                         // having a parent.
                         viewToAdd = lockPanel.getView();
                        break;
                    case 2:
                        viewToAdd = new View(context);
                        break;
                    default:
                        return null;
                }
                // Index 0 puts the new page below earlier children in the pager's list; the pager
                // then positions each page itself.
                container.addView(viewToAdd, 0);
                return viewToAdd;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View)object);
            }
        });
    }

    @Override
    public void setVibration(boolean enabled) {
        keypadView.setVibration(enabled);
    }

    @Override
    public void setPasscodeText(String passcode) {
        keypadView.setPasscodeText(passcode);
    }

    @Override
    public void setUnlockSound(boolean unlockSound) {
        keypadView.setUnlockSound(unlockSound);
    }

    @Override
    public void setSwipeUnlockText(String text) {
    }

    /**
     * Asset wallpapers are read from "wallpaper/" + path and decoded to a Drawable before Glide
     * gets it. Otherwise the image comes from LockscreenUtils under the name "wall".
     */
    @Override
    public void setWallpaper(String path, boolean assets) {
        if (assets) {
            InputStream inputStream = null;
                try {
                    inputStream = context.getAssets().open("wallpaper/" + path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            Glide.with(context).load(Drawable.createFromStream(inputStream, null)).into(wallpaperView);
            try {
                // createFromStream has already decoded the image, so the stream can be closed
                // right after handing the Drawable to Glide.
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Glide.with(context).load(LockscreenUtils.loadImageDrawable(context, "wall")).into(wallpaperView);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void setBatteryPercentageVisible(boolean visible) {
        // The same view the battery receiver writes the percentage into.
        TextView battery = contentLayout.findViewById(R.id.battery_y);
        if (visible) {
            battery.setVisibility(View.VISIBLE);
        } else {
            battery.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMusicControlVisible(boolean visible) {
        this.lockPanel.setMusicControlVisible(visible);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void setPage(LockHomeView.LockPage page) {
        // ViewPager calls onPageSelected only when the page really changes, so the dots and
        // currentPage are also set here directly. Full alpha undoes any fade left by the bottom
        // panel's touch handler.
        if (page == LockHomeView.LockPage.HOME) {
            setHomeEnabled(false);
            pager.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
            topPanel.setVisibility(View.VISIBLE);
            pager.setAlpha(1);
            bottomPanel.setAlpha(1);
            topPanel.setAlpha(1);
            pager.setCurrentItem(1);
            updatePageIndicators(1);
            currentPage = 1;
        } else if (page == LockHomeView.LockPage.CONTROL_CENTER) {
            // INVISIBLE hides the pager and panels but keeps their layout space, so HOME can show
            // them again without a relayout.
            pager.setVisibility(View.INVISIBLE);
            bottomPanel.setVisibility(View.INVISIBLE);
            topPanel.setVisibility(View.INVISIBLE);
            setHomeEnabled(true);
        } else if (page == LockHomeView.LockPage.PASSCODE) {
            setHomeEnabled(false);
            pager.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
            topPanel.setVisibility(View.VISIBLE);
            pager.setAlpha(1);
            bottomPanel.setAlpha(1);
            topPanel.setAlpha(1);
            // Selecting page 0 fires the pager listener, which posts an unlock after 300 ms when
            // the passcode is off.
            pager.setCurrentItem(0);
            updatePageIndicators(0);
            currentPage = 0;
        }
    }

    @Override
    public void setPasscodeEnabled(boolean value) {
        // A repeated value is a no-op; a real change rebuilds the pages and returns to the home
        // page.
        if (passcodeEnabled != value) {
            passcodeEnabled = value;
            setupPagerAdapter();
            showHomePage();
        }
    }

    @Override
    public void setEnterAllowed(boolean value) {
        allowEnter = value;
    }

    @SuppressLint({"MissingPermission", "WrongConstant"})
    @Override
    public void updateBluetoothIcon(Boolean enabled) {
        // Null means "read the current state": Bluetooth from the default adapter here, Wi-Fi from
        // WifiManager in updateWifiIcon. GONE removes the icon from the layout.
        if (enabled == null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            enabled = adapter != null && adapter.isEnabled();
        }
        // The icon is looked up from the root view on each call, so it must exist somewhere in the
        // inflated layouts.
        View bluetooth = rootView.findViewById(R.id.bluetooth_panel);
        if (enabled) {
            bluetooth.setVisibility(View.VISIBLE);
        } else {
            bluetooth.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTime24h(boolean value) {
        this.lockPanel.setTime24h(value);
    }

    @Override
    public void onNotificationClick(String key, boolean fromPasscode) {
        // Clicks from the keypad always pass; others are dropped while entry is not allowed. For
        // example, with the passcode off, key "k" unlocks, then onEnterPassDone(true) starts the
        // notification service with "k" and clears it.
        if (!fromPasscode && !allowEnter) {
            return;
        }
        pendingNotification = key;
        pendingFromPasscode = fromPasscode;

        // With the passcode on, this only moves to page 0. Otherwise it unlocks and handles the
        // pending work at once through onEnterPassDone(true).
        if (passcodeEnabled) {
            pager.setCurrentItem(0);
            currentPage = 0;
        } else {
            callback.unlock();
            Log.d("lockdebug","enterPassWorkDone call 1");
            onEnterPassDone(true);
        }

    }

    @Override
    public void setCarrierName(String carrierName) {

    }

    @Override
    public void setHideContent(boolean value) {
        lockPanel.setHideContent(value);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onEnterPassDone(boolean isSuccess) {
        // A failed entry discards the pending key and flag, so a later success cannot open a stale
        // notification.
        if (!isSuccess) {
            pendingNotification = "";
            openNotificationPending = false;
            return;
        }
        if (openNotificationPending) {
            openNotificationPending = false;
            Intent intent = new Intent(context, TransparentActivity.class);
            intent.putExtra("ACTIVITY_CALL", 8);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            setPage(LockHomeView.LockPage.HOME);
            callback.unlock();
        }
        // The key goes to the notification service as "opennotification" and is then cleared, so
        // each click is delivered at most once.
        if (!"".equals(pendingNotification)) {
            Intent intent = new Intent(context, NotificationLisenerIOSService.class);
            intent.putExtra("opennotification", pendingNotification);
            context.startService(intent);
            pendingNotification = "";
        }
    }

    @Override
    public void setSlideUnlockText(String statusText) {
        View homeView = this.lockPanel.getView();
        TextView textView = homeView.findViewById(R.id.status);
        if (textView != null) {
            textView.setText(statusText);
        }
    }
    @SuppressLint("WrongConstant")
    @Override
    public void updateWifiIcon(Boolean enabled) {
        if (enabled == null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            enabled = wifiManager.isWifiEnabled();
        }
        View wifi = rootView.findViewById(R.id.wifi_y);
        if (enabled) {
            wifi.setVisibility(View.VISIBLE);
        } else {
            wifi.setVisibility(View.GONE);
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void refresh() {
        setPage(LockHomeView.LockPage.HOME);
        // The window's first layout resets the dots' drawable state, so the home dot is marked
        // again after it.
        showHomePage();
    }

    public void setHomeEnabled(boolean enabled) {

    }

    /**
     * Each dot's background drawable gets state_selected or state_empty, which picks the matching
     * item of its state list. Page 0 marks the cc dot, 1 the home dot, and 2 the nc dot. A page
     * outside 0 to 2 leaves all three unchanged.
     */
    public void updatePageIndicators(int page) {
        final int[] STATE_SELECTED = {android.R.attr.state_selected};
        final int[] STATE_EMPTY = {android.R.attr.state_empty}; // Trạng thái rỗng

        View ccCircle = contentLayout.findViewById(R.id.page_circle_cc);
        View homeCircle = contentLayout.findViewById(R.id.page_circle_home);
        View ncCircle = contentLayout.findViewById(R.id.page_circles_nc);

        Drawable ccDrawable = ccCircle.getBackground();
        Drawable homeDrawable = homeCircle.getBackground();
        Drawable ncDrawable = ncCircle.getBackground();

        switch (page) {
            case 0:
                ccDrawable.setState(STATE_SELECTED);
                homeDrawable.setState(STATE_EMPTY);
                ncDrawable.setState(STATE_EMPTY);
                break;
            case 1: // HOME
                ccDrawable.setState(STATE_EMPTY);
                homeDrawable.setState(STATE_SELECTED);
                ncDrawable.setState(STATE_EMPTY);
                break;
            case 2:
                ccDrawable.setState(STATE_EMPTY);
                homeDrawable.setState(STATE_EMPTY);
                ncDrawable.setState(STATE_SELECTED);
                break;
        }
    }

    /**
     * The delayed run marks only the home dot as selected; the other two dots keep whatever state
     * they had.
     */
    public void showHomePage() {
        currentPage = 1;
        pager.setCurrentItem(1);
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int[] STATE_SELECTED = {android.R.attr.state_selected};
                Drawable homeDrawable = ThemeYLockView.this.contentLayout.findViewById(R.id.page_circle_home).getBackground();

                homeDrawable.setState(STATE_SELECTED);
            }
        }, 100);
    }

    /**
     * Power connect and disconnect show or remove the charge panel. Low, okay and connectivity
     * broadcasts are only logged, and battery changes rewrite the percentage text.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        @Override
        @SuppressLint("WrongConstant")
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                Log.i(ThemeYLockView.this.tag, "ACTION_POWER_CONNECTED");
                ThemeYLockView.this.rootView.findViewById(R.id.charge_panel_y).setVisibility(View.VISIBLE);
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
                Log.i(ThemeYLockView.this.tag, "ACTION_POWER_DISCONNECTED");
                ThemeYLockView.this.rootView.findViewById(R.id.charge_panel_y).setVisibility(View.GONE);
            } else if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
                Log.i(ThemeYLockView.this.tag, "BATTERY_LOW");
            } else if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())) {
                Log.i(ThemeYLockView.this.tag, "BATTERY_OKAY");
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                Log.i(ThemeYLockView.this.tag, "android.net.ConnectivityManager.CONNECTIVITY_ACTION");
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                Log.i(ThemeYLockView.this.tag, "android.ACTION_BATTERY_CHANGED");
                // The level is multiplied by 100 as an int, then divided as a float by the scale
                // and truncated. For example, level 37 with scale 50 gives 3700 / 50 = 74, so
                // "74%", and level 1 with scale 3 gives "33%". With both extras missing, -100 / -1
                // gives "100%".
                String batteryLevel = (int) ((float) (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100) / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)) + "%";
                ((TextView) ThemeYLockView.this.rootView.findViewById(R.id.battery_y)).setText(batteryLevel);
            }
        }
    }
}
