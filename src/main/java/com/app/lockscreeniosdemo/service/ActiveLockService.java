/*
 * Holds one KeyguardLock for the service's lifetime, disabling it on creation and re-enabling it
 * on destroy. The screen-off receiver is registered and unregistered at those same two points.
 * START_STICKY asks the system to recreate the service if it is killed, which runs onCreate again
 * and repeats both steps.
 */
package com.app.lockscreeniosdemo.service;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

/**
 * Runs while the screen lock is enabled: the system keyguard stays off, and each screen-off
 * starts LockScreenService, which shows the lock screen.
 */
public class ActiveLockService extends Service {

    KeyguardManager.KeyguardLock keyguardLock;
    BroadcastReceiver screenOffReceiver;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The object is kept in a field because reenableKeyguard must be called on the same
        // instance that disabled the keyguard.
        keyguardLock = keyguardManager.newKeyguardLock("IN");
        keyguardLock.disableKeyguard();

        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each screen-off sends a new start request to LockScreenService; this receiver
                // draws nothing itself.
                context.startService(new Intent(context, LockScreenService.class));
            }
        };
        ContextCompat.registerReceiver(this, screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF), ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered before the keyguard returns, so no later screen-off starts the lock screen
        // service.
        unregisterReceiver(screenOffReceiver);
        keyguardLock.reenableKeyguard();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
