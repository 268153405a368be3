/*
 * Shows a preview of the image at WallpaperUris.uri under a live clock and date, then lets the
 * user apply it through a dialog with three exclusive choices. onCreate caches the screen size,
 * loads the 24-hour preference, registers a receiver that redraws the clock when the time changes,
 * and decodes a screen-sized preview with readImageSize and decodeSampled. The apply dialog keeps
 * its choice in the useHomeScreen, useLockScreen and useBothScreens fields. The lock path saves a
 * half-size copy through LockscreenUtils and updates preferences, and the home path sets the
 * system wallpaper in SetWallpaperTask. onDestroy unregisters the receiver registered in onCreate.
 */
package com.app.lockscreeniosdemo.activity;

import app.lockscreen.LockscreenUtils;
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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

import app.home.WallpaperUris;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PreviewGalleryActivity extends BaseActivity {

    private ImageView previewImage;
    private LinearLayout backLayout;

    private RelativeLayout applyLayout;
    /**
     * Editor on the lockscreen_setting preferences, created once in onCreate and applied after
     * each successful lock-screen save.
     */
    public SharedPreferences.Editor prefsEditor;

    private SharedPreferences settings;

    Context context;
    String galleryImage;

    TextView timeView, dateView;
    BroadcastReceiver timeReceiver;
    /**
     * Holds the stream opened by the latest apply click; after the lock path it is closed but
     * still non-null, and the toast checks only for null.
     */
    InputStream wallpaperStream;

    /**
     * Display size in pixels, set once in onCreate before any decode; decodeSampled compares image
     * dimensions against these values, including the decode in SetWallpaperTask.
     */
    int screenWidth;
    int screenHeight;

    @Override
    public void handleBackPress() {
        // Disabling backCallback first makes the dispatcher skip it, so this press goes on to the
        // next handler instead of coming back here.
        backCallback.setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Selection flags for the apply dialog. They belong to the activity, not the dialog, so a
     * reopened dialog keeps the previous choice even though its radio icons are inflated fresh.
     * After any row click exactly one of the three choice flags is true.
     */
    boolean use24Hour = true;
    boolean useHomeScreen = false;
    boolean useLockScreen = false;
    boolean useBothScreens = false;

    /**
     * Stores the format choice and redraws at once, so timeView and dateView must already be
     * found, because updateClock writes to both.
     */
    public void setUse24Hour(boolean use24Hour) {
        this.use24Hour = use24Hour;
        updateClock();
    }

    /**
     * ACTION_TIME_TICK arrives each minute and the two change actions cover manual clock or
     * time-zone changes, keeping the preview clock current; timeReceiver must be assigned before
     * this call.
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

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        settings = getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
        prefsEditor = settings.edit();

        timeView = findViewById(IdRes.txt_time);
        dateView = findViewById(IdRes.txt_date);

        // Defaults to 24-hour when the key has never been written.
        setUse24Hour(settings.getBoolean("sb_time_24h", true));

        updateClock();

        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateClock();
            }
        };

        registerTimeReceiver();

        galleryImage = getIntent().getStringExtra("Galleryimage");

        previewImage = findViewById(IdRes.img_preview);

        Uri appleWallUri = WallpaperUris.uri;

        // Two streams are opened on the same URI because each helper closes its own stream.
        // Arguments are evaluated left to right, so the first stream is opened first but waits
        // unread while readImageSize consumes and closes the second; decodeSampled then decodes
        // the first. A missing file or a null is printed, and the preview is left without an
        // image.
        try {
            // Decode bitmap with inSampleSize set
            Bitmap decodedBitmap = decodeSampled(getContentResolver().openInputStream(appleWallUri), readImageSize(getContentResolver().openInputStream(appleWallUri)));
            previewImage.setImageBitmap(decodedBitmap);
        } catch (FileNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }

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

                // A new dialog is built on every apply click, so its views and listeners are never
                // shared between openings.
                final Dialog dialog = new Dialog(PreviewGalleryActivity.this, StyleRes.dialog_theme);
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(LayoutIds.dialog_set_wallpaper);

                final ImageView btn_apply = dialog.findViewById(IdRes.btn_apply);
                final ImageView btn_cancel = dialog.findViewById(IdRes.btn_cancel);

                final ImageView wallpaper_icon = dialog.findViewById(IdRes.img_lock_screen);
                final ImageView live_icon = dialog.findViewById(IdRes.img_home_screen);
                final ImageView both_icon = dialog.findViewById(IdRes.img_both_screens);

                // Each of the three rows checks its own radio icon, unchecks the other two and
                // sets only its matching flag.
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

                        // If no row has been chosen yet, all three flags are false, no branch
                        // runs, and only the interstitial below is shown.
                        if (useLockScreen){
                            Uri appleWallUri = WallpaperUris.uri;

                            try {
                                wallpaperStream = getContentResolver().openInputStream(appleWallUri);
                            } catch (Exception e) {
                                e.printStackTrace();
                                wallpaperStream = null;
                            }
                            if (wallpaperStream != null) {
                                // inSampleSize 2 halves each side, so a 4000x3000 image is stored
                                // as 2000x1500, a quarter of the pixels; unlike the preview, this
                                // ignores the screen size.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 2;
                                Bitmap wallpaperImage = BitmapFactory.decodeStream(wallpaperStream, null, options);
                                try {
                                    wallpaperStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                LockscreenUtils.saveBitmap(PreviewGalleryActivity.this, wallpaperImage, "wall");

                                // These preferences are written only when the stream opened, so a
                                // failed open leaves the earlier values unchanged.
                                prefsEditor.putBoolean("is_apple_wall", false);
                                prefsEditor.putBoolean("is_change_gallery", true);
                                prefsEditor.apply();
                            }
                            dialog.dismiss();
                            finish();
                            // The message is chosen only by whether the stream opened, not by the
                            // result of the decode or the save.
                            Toast.makeText(context, getString(wallpaperStream != null ? StringIds.wallpaper_applied : StringIds.wallpaper_failed), Toast.LENGTH_LONG).show();
                        } else if (useHomeScreen) {
                            // SetWallpaperTask runs on a background thread, so the dialog closes,
                            // the activity finishes and the success toast appears without waiting
                            // for it.
                            new SetWallpaperTask().execute();
                            dialog.dismiss();
                            finish();
                            Toast.makeText(context, getString(StringIds.wallpaper_applied), Toast.LENGTH_LONG).show();
                        } else if (useBothScreens) {
                            Uri appleWallUri = WallpaperUris.uri;
                            try {
                                wallpaperStream = getContentResolver().openInputStream(appleWallUri);
                            } catch (Exception e) {
                                e.printStackTrace();
                                wallpaperStream = null;
                            }
                            if (wallpaperStream != null) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 2;
                                Bitmap wallpaperImage = BitmapFactory.decodeStream(wallpaperStream, null, options);
                                try {
                                    wallpaperStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                LockscreenUtils.saveBitmap(PreviewGalleryActivity.this, wallpaperImage, "wall");

                                prefsEditor.putBoolean("is_apple_wall", false);
                                prefsEditor.putBoolean("is_change_gallery", true);
                                prefsEditor.apply();
                            }
                            // The system wallpaper task runs whether or not the lock copy was
                            // saved, because it opens its own streams on the same URI.
                            new SetWallpaperTask().execute();
                            dialog.dismiss();
                            finish();
                            Toast.makeText(context, getString(wallpaperStream != null ? StringIds.wallpaper_applied : StringIds.wallpaper_failed), Toast.LENGTH_LONG).show();
                        }

                        // Reached after every apply click, whichever branch ran or if none did.
                        PremiumHelperWrapper.showInterstitial(PreviewGalleryActivity.this,444);
                    }
                });

                // Any exception from show is swallowed, leaving no dialog on screen and no
                // message.
                try {
                    dialog.show();
                } catch (Exception e) {
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered; the catch lets
        // super.onDestroy still run in that case.
        try {
            context.unregisterReceiver(timeReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Formats the current moment in the default locale. HH:mm gives 24-hour text such as 14:05,
     * and hh:mm a gives 12-hour text such as 02:05 PM. The date line spells out the weekday and
     * month names, then the day of month without padding.
     */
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
     * Sets the system wallpaper from WallpaperUris.uri off the main thread, using the same
     * two-stream read as the preview so the bitmap is scaled to the screen; its result is always
     * null.
     */
    @SuppressLint("StaticFieldLeak")
    class SetWallpaperTask extends AsyncTask<String, String, String> {

        @SuppressLint("MissingPermission")
        @Override
        public String doInBackground(String... params) {

            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(PreviewGalleryActivity.this);

            Bitmap wallpaperImage = null;
            try {
                Uri appleWallUri;
                appleWallUri = WallpaperUris.uri;
                ImageSize imageSize = readImageSize(getContentResolver().openInputStream(appleWallUri));
                wallpaperImage = decodeSampled(getContentResolver().openInputStream(appleWallUri), imageSize);
                Log.e("PreviewGalleryActivity", "onActivityResult: " + wallpaperImage);
                try {
                    // An IOException from the wallpaper service is only printed, and this task
                    // sends no message to the user either way.
                    myWallpaperManager.setBitmap(wallpaperImage);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * This decodes a stream for the preview or the wallpaper, shrunk by a sample factor taken from
     * the precomputed size, and closes the stream. The stream has to be a new one, because
     * readImageSize has already consumed and closed an earlier stream.
     */
    private Bitmap decodeSampled(InputStream inputStream, ImageSize imageSize) {
        // Calculate inSampleSize
        int scaleFactor = 1;

        // Only images larger than the screen in at least one dimension are reduced. With a
        // 1080x2340 screen and a 4032x3024 image, widthScale is round(3.73) = 4, heightScale is
        // round(1.29) = 1, and their mean 2.5 rounds to 3. The factor is at least 1 here, since
        // the oversized side's ratio rounds to 1 or more. If readImageSize failed, both sizes are
        // -1 and the factor stays 1.
        if (screenWidth < imageSize.width || screenHeight < imageSize.height) {
            int widthScale = Math.round((float) imageSize.width / screenWidth);
            int heightScale = Math.round((float) imageSize.height / screenHeight);
            scaleFactor = Math.round((widthScale + heightScale) / 2.0f);
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // BitmapFactory rounds a sample size that is not a power of two down to one, so a factor
        // of 3 decodes at half size.
        options.inSampleSize = scaleFactor;

        Bitmap bitmap = null;
        // try-with-resources closes the caller's stream after decoding; an IOException from close
        // is printed and any bitmap already decoded is still returned, otherwise null.
        try (InputStream stream = inputStream) {
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * This reads only the image header, because inJustDecodeBounds returns no pixels. The stream
     * is consumed and closed afterwards, so any later decode needs a fresh stream opened from the
     * same URI. If the header cannot be read, the width and height come back as -1.
     */
    private ImageSize readImageSize(InputStream inputStream) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream stream = inputStream) {
            BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ImageSize(options.outWidth, options.outHeight);
    }

    /**
     * Pixel dimensions carried from readImageSize to decodeSampled for comparison with the screen
     * size.
     */
    private class ImageSize {
        int width;
        int height;

        ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
