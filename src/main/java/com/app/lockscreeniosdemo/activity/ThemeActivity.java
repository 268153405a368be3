/*
 * Lets the user pick one of two lock-screen themes, stored as the booleans sb_themeX and sb_theme8
 * in the lockscreen_setting preferences. Each layout's click writes both keys, one true and one
 * false, and swaps the backgrounds of the two check views, so after any click exactly one theme is
 * marked. Before any choice is stored, the defaults mark themeX and not theme8.
 */
package com.app.lockscreeniosdemo.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.genius.inotify.notificationlockscreen.R;

import helper.NavigationHelper;

public class ThemeActivity extends BaseActivity {
    RelativeLayout themeXLayout, theme8Layout;
    View themeXCheck, theme8Check;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;

    /**
     * Routed through the dispatcher so the on-screen back button takes the same path as a system
     * back press.
     */
    private void onBackClicked(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void handleBackPress() {
        NavigationHelper.beforeNavigate(this);
        // Disabling backCallback first keeps the re-dispatched press from returning to this
        // handler.
        backCallback.setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        findViewById(R.id.imgback).setOnClickListener(this::onBackClicked);
        preferences = getSharedPreferences("lockscreen_setting", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // Looked up early because the themeX listener and the theme8 initial draw both use it.
        theme8Check = findViewById(R.id.view_settings_theme8_item_checkView);
        themeXLayout = findViewById(R.id.settings_themeX_item_checkView);
        themeXCheck = findViewById(R.id.view_settings_themeX_item_checkView);
        // sb_themeX defaults to true and sb_theme8 to false, so with nothing stored themeX shows
        // as selected.
        if (preferences.getBoolean("sb_themeX", true)) {
            themeXCheck.setBackground(getResources().getDrawable(R.drawable.ic_shape_on));
        } else {
            themeXCheck.setBackground(getResources().getDrawable(R.drawable.ic_shape_off));
        }
        themeXLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both keys go out in one apply, which keeps them mutually exclusive on disk.
                preferencesEditor.putBoolean("sb_themeX", true);
                preferencesEditor.putBoolean("sb_theme8", false);
                themeXCheck.setBackground(getResources().getDrawable(R.drawable.ic_shape_on));
                theme8Check.setBackground(getResources().getDrawable(R.drawable.ic_shape_off));
                preferencesEditor.apply();
            }
        });

        theme8Layout = findViewById(R.id.settings_theme8_item_checkView);
        if (preferences.getBoolean("sb_theme8", false)) {
            theme8Check.setBackground(getResources().getDrawable(R.drawable.ic_shape_on));
        } else {
            theme8Check.setBackground(getResources().getDrawable(R.drawable.ic_shape_off));
        }
        theme8Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the themeX listener: theme8 is set true and themeX false in the same
                // apply.
                preferencesEditor.putBoolean("sb_theme8", true);
                preferencesEditor.putBoolean("sb_themeX", false);
                theme8Check.setBackground(getResources().getDrawable(R.drawable.ic_shape_on));
                themeXCheck.setBackground(getResources().getDrawable(R.drawable.ic_shape_off));
                preferencesEditor.apply();
            }
        });
    }

}
