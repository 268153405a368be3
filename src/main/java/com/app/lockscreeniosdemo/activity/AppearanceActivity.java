/*
 * Builds the screen for how the lock screen looks and sounds. It shows the wallpaper files from
 * the app's "wallpaper" asset folder in a single row that scrolls sideways. It also has a button
 * that opens SelectWallpaperActivity, a dialog that edits the swipe and slide unlock texts, and
 * three on/off switches. Every value is read from and written to the private "lockscreen_setting"
 * preferences file, which GeneralSettingActivity opens as well. Each switch re-reads its stored
 * boolean on every click, so the image shown and the stored value stay in step. onResume rebinds
 * the wallpaper strip whenever the premium status has changed since it was last applied.
 */
package com.app.lockscreeniosdemo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.WallpaperAdapter;
import app.lockscreen.PremiumHelperWrapper;
import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;
import res.StyleRes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class AppearanceActivity extends BaseActivity {

    /**
     * The preferences file and its single editor are created in onCreate and shared by every
     * listener. Each write ends with apply(), which updates memory at once and saves to disk in
     * the background.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Holds the asset file names in the order AssetManager.list returns them. If that listing
     * throws, this list is empty.
     */
    protected ArrayList<String> wallpapers;

    protected WallpaperAdapter adapter;
    RecyclerView recyclerView;

    ImageView wallpaperButton;
    RelativeLayout unlockTextButton;
    ImageView vibrationToggle;
    ImageView unlockSoundToggle;
    ImageView time24hToggle;

    /**
     * Holds the premium status the wallpaper strip was last bound with. onResume compares it with
     * the current status to decide whether to rebind.
     */
    private boolean appliedState = false;

    /**
     * Disables the base back callback before dispatching again, so the second dispatch falls
     * through to the default behaviour and finishes the activity. Without the disable, the
     * dispatch would call back into this method.
     */
    @Override
    public void handleBackPress() {
        backCallback.setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ACTIVITY_APPEARANCE);
        // Captured before the adapter is built, so the first onResume rebinds only if the status
        // changed in between.
        appliedState = PremiumHelperWrapper.isPremium();
        prefs = getSharedPreferences("lockscreen_setting", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        findViewById(IdRes.BACK_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the dispatcher, so the on-screen back button takes the same path as
                // system back, including handleBackPress.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        recyclerView = findViewById(IdRes.RECYCLER_WALLPAPERS);
        wallpaperButton = findViewById(IdRes.WALLPAPER_BUTTON);

        // Starts as an empty array, so the adapter still receives a list, not null, when reading
        // the asset folder throws.
        String[] files = new String[0];
        try {
            files = this.getAssets().list("wallpaper");
        } catch (IOException e) {
            e.printStackTrace();
        }
        wallpapers = new ArrayList<String>(Arrays.asList(files));

        // The third argument is false here and true in HomeActivity.
        adapter = new WallpaperAdapter(AppearanceActivity.this, wallpapers, false);
        // One span with horizontal orientation gives a single row of wallpapers that scrolls
        // sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(this,1,  RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppearanceActivity.this, SelectWallpaperActivity.class);
                startActivity(intent);
            }
        });

        unlockTextButton = findViewById(IdRes.UNLOCK_TEXT_BUTTON);
        unlockTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each click and filled from the stored values. Text
                // typed and then cancelled is therefore never kept.
                final Dialog dialog = new Dialog(AppearanceActivity.this, StyleRes.DIALOG_THEME);
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(LayoutIds.DIALOG_UNLOCK_TEXT);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                final EditText swipeText = dialog.findViewById(IdRes.SWIPE_TEXT_INPUT);
                // Falls back to the localized default string while no text has been saved under
                // this key.
                swipeText.setText(prefs.getString("swipe_unlock_text", getString(StringIds.SWIPE_UNLOCK_TEXT_DEFAULT)));
                final EditText slideText = dialog.findViewById(IdRes.SLIDE_TEXT_INPUT);
                slideText.setText(prefs.getString("slide_unlock_text", getString(StringIds.SLIDE_UNLOCK_TEXT_DEFAULT)));

                dialog.findViewById(IdRes.SAVE_BUTTON).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both texts are saved together even if only one changed. An empty field
                        // is stored as an empty string, so the default is no longer used
                        // afterwards.
                        prefsEditor.putString("swipe_unlock_text", swipeText.getText().toString());
                        prefsEditor.putString("slide_unlock_text", slideText.getText().toString());
                        prefsEditor.apply();
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(IdRes.CANCEL_BUTTON).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });

        vibrationToggle = findViewById(IdRes.VIBRATION_TOGGLE);
        // Vibration counts as off when the key has never been written.
        if (prefs.getBoolean("sb_vibration", false)) {
            vibrationToggle.setImageResource(DrawableIds.SWITCH_ON);
        } else {
            vibrationToggle.setImageResource(DrawableIds.SWITCH_OFF);
        }
        vibrationToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decides from the stored value at click time, not from the image. For example,
                // with stored false the click stores true and shows SWITCH_ON.
                if (prefs.getBoolean("sb_vibration", false)) {
                    vibrationToggle.setImageResource(DrawableIds.SWITCH_OFF);
                    prefsEditor.putBoolean("sb_vibration", false);
                    prefsEditor.apply();
                } else {
                    prefsEditor.putBoolean("sb_vibration", true);
                    vibrationToggle.setImageResource(DrawableIds.SWITCH_ON);
                    prefsEditor.apply();
                }

            }
        });

        unlockSoundToggle = findViewById(IdRes.UNLOCK_SOUND_TOGGLE);
        // Unlock sound counts as off when the key has never been written.
        if (prefs.getBoolean("sb_unlock_sound", false)) {
            unlockSoundToggle.setImageResource(DrawableIds.SWITCH_ON);
        } else {
            unlockSoundToggle.setImageResource(DrawableIds.SWITCH_OFF);
        }
        unlockSoundToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prefs.getBoolean("sb_unlock_sound", false)) {
                    unlockSoundToggle.setImageResource(DrawableIds.SWITCH_OFF);
                    prefsEditor.putBoolean("sb_unlock_sound", false);
                    prefsEditor.apply();
                } else {
                    prefsEditor.putBoolean("sb_unlock_sound", true);
                    unlockSoundToggle.setImageResource(DrawableIds.SWITCH_ON);
                    prefsEditor.apply();
                }

            }
        });

        time24hToggle = findViewById(IdRes.TIME_24H_TOGGLE);
        // Unlike the other two switches, 24-hour time defaults to on. The click handler uses the
        // same default of true, so the first click on a fresh install turns it off.
        if (prefs.getBoolean("sb_time_24h", true)) {
            time24hToggle.setImageResource(DrawableIds.SWITCH_ON);
        } else {
            time24hToggle.setImageResource(DrawableIds.SWITCH_OFF);
        }
        time24hToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing stored this reads true, so the click stores false and shows
                // SWITCH_OFF.
                if (prefs.getBoolean("sb_time_24h", true)) {
                    time24hToggle.setImageResource(DrawableIds.SWITCH_OFF);
                    prefsEditor.putBoolean("sb_time_24h", false);
                    prefsEditor.apply();
                } else {
                    prefsEditor.putBoolean("sb_time_24h", true);
                    time24hToggle.setImageResource(DrawableIds.SWITCH_ON);
                    prefsEditor.apply();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds only on a change. For example, false at creation and true now stores true and
        // calls notifyDataSetChanged once; later resumes with the same status do nothing.
        if (appliedState != PremiumHelperWrapper.isPremium()) {
            appliedState = PremiumHelperWrapper.isPremium();
            adapter.notifyDataSetChanged();
        }
    }
}
