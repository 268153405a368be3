/*
 * Previews a bundled wallpaper from the assets folder under a live clock and date, and applies it
 * to the home screen, the lock screen or both. onCreate loads the 24-hour preference, registers a
 * time receiver that redraws the clock, and decodes assets/wallpaper/<name> into the wallpaper
 * Drawable that the preview also shows. The apply button turns the dialog's choice into
 * WallpaperManager flags, stores the wallpaper name for lock or both, and passes the flags to
 * ApplyWallpaperTask, which sets the bitmap and reports the result as a toast. onDestroy
 * unregisters the receiver.
 */
package com.app.lockscreeniosdemo.activity;

import app.lockscreen.PremiumHelperWrapper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;
import res.StyleRes;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PreviewWallpaperActivity extends BaseActivity {

    private ImageView previewImage;
    private LinearLayout backLayout;

    private RelativeLayout applyLayout;

    private SharedPreferences settings;
    public SharedPreferences.Editor editor;

    Context context;
    String wallpaperName;

    TextView timeView, dateView;
    BroadcastReceiver timeReceiver;

    InputStream assetStream = null;
    /**
     * Decoded once in onCreate and stays null if the asset cannot be read; ApplyWallpaperTask
     * later casts it to BitmapDrawable to get its bitmap.
     */
    Drawable wallpaper;

    @Override
    public void handleBackPress() {
        // With backCallback disabled the dispatcher skips it, so this press goes on to the next
        // handler instead of returning here.
        backCallback.setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Unlike the gallery preview, no selection still applies: the apply handler treats all three
     * flags being false the same as both screens.
     */
    boolean use24Hour = true;
    boolean useHomeScreen = false;
    boolean useLockScreen = false;
    boolean useBothScreens = false;

    public void setUse24Hour(boolean use24Hour) {
        this.use24Hour = use24Hour;
        updateClock();
    }

    /**
     * Minute ticks plus clock and time-zone changes all call updateClock; timeReceiver must be
     * assigned before this runs.
     */
    public void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        ContextCompat.registerReceiver(context, timeReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_preview);
        context = this;

        settings = getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
        editor = settings.edit();

        timeView = findViewById(IdRes.txt_time);
        dateView = findViewById(IdRes.txt_date);

        // Defaults to 24-hour when the key is absent; the text views must be found first because
        // updateClock writes to them.
        setUse24Hour(settings.getBoolean("sb_time_24h", true));

        updateClock();

        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateClock();
            }
        };

        registerTimeReceiver();

        // The intent must carry an image extra, because getExtras returns null when the intent has
        // no extras and the chained call would then throw.
        wallpaperName = getIntent().getExtras().getString("image");
        try {
            // The extra is a file name under the assets wallpaper folder, so an extra of x.jpg
            // opens wallpaper/x.jpg; on an IOException the preview is given a null drawable and
            // shows nothing.
            assetStream = getAssets().open("wallpaper/" + wallpaperName);
            wallpaper = Drawable.createFromStream(assetStream, null);
            assetStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        previewImage = findViewById(IdRes.img_preview);
        previewImage.setImageDrawable(wallpaper);

        backLayout = findViewById(IdRes.layout_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        applyLayout = findViewById(IdRes.layout_apply);
        applyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is inflated on every apply click, so its radio icons start from the
                // layout while the flags keep the last choice.
                final Dialog dialog = new Dialog(PreviewWallpaperActivity.this, StyleRes.dialog_theme);
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(LayoutIds.dialog_set_wallpaper);

                final ImageView btn_apply = dialog.findViewById(IdRes.btn_apply);
                final ImageView btn_cancel = dialog.findViewById(IdRes.btn_cancel);

                final ImageView wallpaper_icon = dialog.findViewById(IdRes.img_lock_screen);
                final ImageView live_icon =   dialog.findViewById(IdRes.img_home_screen);
                final ImageView both_icon =  dialog.findViewById(IdRes.img_both_screens);

                // Each row checks its own icon, unchecks the other two and sets only its matching
                // flag.
                RelativeLayout layout_wallpaper = dialog.findViewById(IdRes.layout_lock_screen);
                layout_wallpaper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        live_icon.setImageResource(DrawableIds.ic_radio_unchecked);
                        wallpaper_icon.setImageResource(DrawableIds.ic_radio_checked);
                        both_icon.setImageResource(DrawableIds.ic_radio_unchecked);
                        useHomeScreen = false;
                        useLockScreen = true;
                        useBothScreens = false;
                    }
                });

                RelativeLayout layout_live = dialog.findViewById(IdRes.layout_home_screen);
                layout_live.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        live_icon.setImageResource(DrawableIds.ic_radio_checked);
                        wallpaper_icon.setImageResource(DrawableIds.ic_radio_unchecked);
                        both_icon.setImageResource(DrawableIds.ic_radio_unchecked);
                        useHomeScreen = true;
                        useLockScreen = false;
                        useBothScreens = false;
                    }
                });

                RelativeLayout layout_both = dialog.findViewById(IdRes.layout_both_screens);
                layout_both.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        live_icon.setImageResource(DrawableIds.ic_radio_unchecked);
                        wallpaper_icon.setImageResource(DrawableIds.ic_radio_unchecked);
                        both_icon.setImageResource(DrawableIds.ic_radio_checked);
                        useHomeScreen = false;
                        useLockScreen = false;
                        useBothScreens = true;
                    }
                });

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                btn_apply.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Wallpaper flags: home screen, lock screen or both
                        int wallpaperOption = WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
                        // Every branch reassigns the option, so the initial value is never used.
                        // Home alone leaves wall_name and is_apple_wall untouched, while lock and
                        // both record the asset name; the else branch also covers the case where
                        // no row was chosen.
                        if (useHomeScreen) {
                            wallpaperOption = WallpaperManager.FLAG_SYSTEM;
                        } else if (useLockScreen) {
                            wallpaperOption = WallpaperManager.FLAG_LOCK;
                            editor.putString("wall_name", wallpaperName);
                            editor.putBoolean("is_apple_wall",true);
                            editor.apply();
                        } else {
                            wallpaperOption = WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
                            editor.putString("wall_name", wallpaperName);
                            editor.putBoolean("is_apple_wall", true);
                            editor.apply();
                        }
                        // The flag bits travel as the task's single Integer parameter; the
                        // activity finishes right after, while the task still reads the wallpaper
                        // field.
                        new ApplyWallpaperTask().execute(wallpaperOption);
                        dialog.dismiss();
                        finish();
                        PremiumHelperWrapper.showInterstitial(PreviewWallpaperActivity.this, 444);
                    }
                });

                try {
                    dialog.show();
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        try {
            context.unregisterReceiver(timeReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    public void updateClock() {
        Calendar rightNow = Calendar.getInstance();
        SimpleDateFormat dateFormat;

        if (use24Hour)
            dateFormat = new SimpleDateFormat("HH:mm");
        else
            dateFormat = new SimpleDateFormat("hh:mm a");

        timeView.setText(dateFormat.format(rightNow.getTime()));

        SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEEE, MMMM d");
        dateView.setText(dateFormat2.format(rightNow.getTime()));
    }

    /**
     * Runs the WallpaperManager call off the main thread; outcomes come back through
     * publishProgress as string resource ids, which onProgressUpdate shows on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    class ApplyWallpaperTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            Integer wallpaperOption = params[0];
            final WallpaperManager wallpaperManager = WallpaperManager.getInstance(PreviewWallpaperActivity.this);
            // Takes the bitmap behind the Drawable decoded in onCreate, which is the same bitmap
            // the preview image displays.
            final Bitmap bitmap = ((BitmapDrawable) wallpaper).getBitmap();

            if (bitmap != null && !bitmap.isRecycled()) {
                try {
                    // The flags overload needs API 24; older devices use the one-argument
                    // setBitmap, which takes no flags, so the chosen target is not passed there.
                    // The null crop hint uses the whole image, and true allows the wallpaper to be
                    // backed up.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        wallpaperManager.setBitmap(bitmap, null, true, wallpaperOption);
                    } else {
                        wallpaperManager.setBitmap(bitmap);
                    }

                    publishProgress(StringIds.wallpaper_applied);
                } catch (IOException e) {
                    publishProgress(StringIds.wallpaper_failed);
                } catch (IllegalStateException e) {
                    publishProgress(StringIds.wallpaper_failed);
                } finally {
                    // The bitmap is recycled after every attempt, success or failure; the preview
                    // that shares it belongs to an activity already finished by the apply click.
                    bitmap.recycle();
                }
            } else {
                publishProgress(StringIds.wallpaper_failed);
            }
            return null;
        }

        /**
         * progress[0] is a string resource id, so this Toast.makeText overload looks up the text
         * itself; the length check skips a call made with no values.
         */
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progress.length > 0) {
                Toast.makeText(PreviewWallpaperActivity.this, progress[0], Toast.LENGTH_SHORT).show();
            }
        }
    }
}
