package com.zipoapps.premiumhelper.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.genius.inotify.notificationlockscreen.R;
import com.zipoapps.premiumhelper.PremiumHelper;

/**
 * Stand-in for the premium-helper library's splash screen (the library is not served): shows the splash
 * layout, then opens the main activity of the configuration and finishes.
 */
public class PHSplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_ph_splash);
        new Handler(Looper.getMainLooper()).post(() -> {
            startActivity(new Intent(this, PremiumHelper.configuration.mainActivityClass));
            finish();
        });
    }
}
