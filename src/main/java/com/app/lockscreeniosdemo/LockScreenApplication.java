package com.app.lockscreeniosdemo;

import android.app.Application;

import app.lockscreen.PremiumHelperWrapper;

/**
 * The app's start: sets up the premium helper before any screen uses it.
 */
public class LockScreenApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PremiumHelperWrapper.initPremiumHelper(this);
    }
}
