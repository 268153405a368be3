/*
 * Base screen for the app's activities. Before a subclass inflates its layout, it picks either a
 * status-bar theme or fullscreen mode from the system status bar height. It also registers a back
 * callback that sends system back presses to handleBackPress, which subclasses override.
 */
package com.app.lockscreeniosdemo.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import res.StyleRes;

public class BaseActivity  extends AppCompatActivity {
    /**
     * Created enabled and registered in onCreate. Disabling it lets a second dispatch reach the
     * default back behaviour.
     */
    protected OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            handleBackPress();
        }
    };

    /**
     * Uses the system display density with 160 dpi as the baseline. At 480 dpi, 24 dp gives
     * round(24 * 3.0) = 72 px.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160.0F));
    }

    public void handleBackPress() {
        backCallback.setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int statusBarHeight = 0;
        // If the platform dimen is not found, the id is 0, the height stays 0, and the screen goes
        // fullscreen.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",  "android");
        if(resourceId > 0){
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // Status bar taller than 24dp: use the status bar theme, otherwise go fullscreen
        if(statusBarHeight > dpToPx(24)){
            // Runs before subclasses call setContentView, which is when a theme change has to
            // happen to affect the inflated views.
            setTheme(StyleRes.STATUS_BAR_THEME);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Registered with this activity as lifecycle owner, so the callback is removed
        // automatically when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }
}
