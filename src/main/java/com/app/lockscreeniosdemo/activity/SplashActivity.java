/*
 * Reuses the library splash screen and, after super.onCreate has set up its layout, swaps in the
 * app icon and makes the title bold.
 */
package com.app.lockscreeniosdemo.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.genius.inotify.notificationlockscreen.R;
import com.zipoapps.premiumhelper.ui.splash.PHSplashActivity;

public class SplashActivity extends PHSplashActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView logoImage = findViewById(R.id.ph_splash_logo_image);
        logoImage.setImageResource(R.drawable.appicon);

        TextView titleText = findViewById(R.id.ph_splash_title_text);
        Typeface typeface = titleText.getTypeface();
        // Passing the existing typeface keeps its family and only adds the bold style.
        titleText.setTypeface(typeface, Typeface.BOLD);

    }
}
