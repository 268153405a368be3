/*
 * Runs lock screen shortcuts in a short-lived activity and returns the user to the lock screen
 * afterwards. onCreate starts LockScreenService with a needUnlock extra and reads the
 * ACTIVITY_CALL extra to pick one action: the emergency dialer, a camera capture, a calculator or
 * store search, the alarm screen, wireless or airplane settings, or sending a PendingIntent passed
 * in the extras. A camera capture writes to a temp file, and onActivityResult rotates that image
 * by its EXIF orientation, saves a JPEG copy to public Pictures and scans it. Home, recents and
 * assist presses, a restart, or a resume after any pause all go through showLockAndFinish. That
 * method asks the service to show its layout again and finishes the activity.
 */
package com.app.lockscreeniosdemo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.lockscreen.CalculatorLauncher;
import app.lockscreen.PremiumHelperWrapper;

import com.app.lockscreeniosdemo.service.LockScreenService;

import res.StringIds;
import app.home.HomeKeyWatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class TransparentActivity extends AppCompatActivity {

    /**
     * Set on every pause and never cleared, so any later onResume, such as the return from the
     * camera or a launched app, ends in showLockAndFinish.
     */
    boolean paused = false;
    /**
     * Static handle assigned in onCreate; nothing in this class resets it to null.
     */
    public static TransparentActivity instance = null;
    private HomeKeyWatcher homeKeyWatcher;
    String imagePath;
    /**
     * Static and shared by all callers; it is replaced on each loadOrientedBitmap call that gets
     * past both reads.
     */
    public static ExifInterface exifReader;
    /**
     * Reset to null in onCreate; onResume scans this path only when it is non-null.
     */
    private String scanPath;

    /**
     * createTempFile adds random characters between the prefix and ".jpg", so two captures in the
     * same second still get distinct files. The absolute path is stored in imagePath because
     * onActivityResult rebuilds the content URI from it.
     */
    private File createImageFile() throws IOException {
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        imagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Needs CAMERA permission; without it the user sees a toast and is sent straight back to the
     * lock screen.
     */
    private void takePhoto() {
        if (!PremiumHelperWrapper.hasPermission(this, Manifest.permission.CAMERA)) {
            Toast.makeText(this, StringIds.cameraPermissionDenied, Toast.LENGTH_SHORT).show();
            showLockAndFinish();
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle image capture, nothing is launched and the activity stays open.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;

            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // photoFile stays null after a failure, so the launch below is skipped.
                showLockAndFinish();
            }
            if (photoFile != null) {
                // The authority is the package name plus ".provider"; getUriForFile throws unless
                // a FileProvider with that authority covers this directory.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".provider",
                        photoFile);
                PremiumHelperWrapper.showPremium();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // With EXTRA_OUTPUT set, the camera writes the full image into the given file
                // instead of returning a thumbnail. 2001 is the request code that onActivityResult
                // checks.
                startActivityForResult(takePictureIntent, 2001);
            }
        }
    }

    /**
     * The pixels come through the content URI, while the orientation is read from the file path,
     * so both must point to the same file. If either read throws, the method returns whatever it
     * has: null when decoding failed, or the unrotated bitmap when only the EXIF read failed.
     */
    public static Bitmap loadOrientedBitmap(Activity activity, String imagePath, Uri imageUri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);

            exifReader = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
        // A missing orientation tag yields ORIENTATION_UNDEFINED, which falls to the default
        // branch and leaves the image as it is.
        int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        // Rotate the bitmap based on the orientation
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateBitmap(bitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateBitmap(bitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateBitmap(bitmap, 270);
                break;
            // Normal, undefined and any mirrored orientations are returned unrotated.
            default:
                break;
        }
        return bitmap;
    }

    /**
     * Builds a new bitmap with filtering; a 90 or 270 degree turn swaps the dimensions, so a
     * 4000x3000 image becomes 3000x4000.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Saves into a folder named after the app string under the shared Pictures directory and
     * creates the folder on first use. The JPEG is written at quality 90, and the gallery scan
     * only happens after a successful write.
     */
    private void saveBitmap(Bitmap bitmap) {
        File myDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/" + getResources().getString(StringIds.appName));
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        Random generator = new Random();
        int n = 10000;
        // nextInt(10000) gives 0 to 9999, so a draw of 42 yields "clgImage-42.jpg"; a file with
        // the same name would be overwritten.
        n = generator.nextInt(n);
        String fname = "/clgImage-" + n + ".jpg";
        File file = new File(myDir, fname);
        // try-with-resources closes the stream on both paths; a failed write returns before the
        // scan.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        addImageToGallery(file.toString());
    }

    /**
     * The needUnlock extra marks this start for the service. On Android 6 and later the start is
     * skipped, and only logged, until the app may draw overlays.
     */
    private void startLockService() {
        Intent serviceIntent = new Intent(TransparentActivity.this, LockScreenService.class);
        serviceIntent.putExtra("needUnlock", true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Log.i("TransparentActivity", " need permission to show lock screen");
        } else {
            startService(serviceIntent);
        }
    }

    public void addImageToGallery(final String filePath) {
        // MediaStore refuses a row that names its file (_data) from Android 11 on; a scan of the
        // saved file adds it to the gallery.
        MediaScannerConnection.scanFile(this, new String[]{filePath}, new String[]{"image/jpeg"}, null);
    }

    /**
     * Android delivers this before onResume, so the photo is saved before onResume sees paused and
     * finishes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or any other request code saves nothing.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            // Depends on imagePath having been set by createImageFile on this same instance.
            File imgFile = new File(imagePath);
            Uri photoURI = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider",
                    imgFile);
            Bitmap orientatedBitmap = loadOrientedBitmap(this, imagePath, photoURI);
            // A null bitmap means decoding failed, and saving is skipped.
            if (orientatedBitmap != null) saveBitmap(orientatedBitmap);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // The service is started before the shortcut runs, so it receives needUnlock while this
        // activity is in front.
        startLockService();
        homeKeyWatcher = new HomeKeyWatcher(this);
        // Each of the three system keys sends the user back to the lock screen instead of leaving
        // this activity behind.
        homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomePressed() {
                showLockAndFinish();
            }

            @Override
            public void onRecentAppsPressed() {
                showLockAndFinish();
            }

            @Override
            public void onAssistPressed() {
                showLockAndFinish();
            }
        });
        homeKeyWatcher.startWatching();


        scanPath = null;

        // ACTIVITY_CALL tells which lock screen shortcut to open
        int action = getIntent().getIntExtra("ACTIVITY_CALL", 0);
        switch (action) {
            // Uses an action string rather than a constant; if no app handles it, startActivity
            // throws, because this case has no catch.
            case 1:
                startActivity(new Intent("com.android.phone.EmergencyDialer.DIAL"));
                break;
            case 2:
                takePhoto();
                break;
            case 3:
                // The store search is only reached when no calculator intent is found.
                Intent calculatorIntent = CalculatorLauncher.getCalculatorIntent(this);
                if (calculatorIntent == null) {
                    // No calculator app found, open a store search instead
                    try {
                        // The market: scheme needs a store app; when none is installed, the
                        // ActivityNotFoundException branch retries with the web search URL.
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Calculator"));
                        storeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(storeIntent);
                    } catch (ActivityNotFoundException e) {
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=Calculator"));
                        storeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(storeIntent);
                    } catch (Exception e) {
                        showLockAndFinish();
                        break;
                    }
                }

                // Skipped when calculatorIntent is null, so only one of the two launches runs.
                if (calculatorIntent != null) {
                    try {
                        calculatorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(calculatorIntent);
                    } catch (Exception e) {
                        showLockAndFinish();
                    }
                }
                break;
            case 4:
                Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
            case 5:
                Intent ii = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(ii);
                break;
            case 6:
                Intent in = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                break;
            // Sends the PendingIntent passed in the "pendingIntent" extra, with RESULT_FIRST_USER
            // as the result code and an empty completion callback.
            case 7:
                try {
                    PendingIntent contentIntent = getIntent().getParcelableExtra("pendingIntent");
                    // From Android 14, a sender must opt in to let its PendingIntent start an
                    // activity from the background, which ActivityOptions does here; older
                    // releases use the plain send.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        ActivityOptions activityOptions = ActivityOptions.makeBasic();
                        activityOptions.setPendingIntentBackgroundActivityStartMode(
                                ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
                        contentIntent.send(this,
                                Activity.RESULT_FIRST_USER,
                                null, new PendingIntent.OnFinished() {
                                    @Override
                                    public void onSendFinished(PendingIntent pendingIntent, Intent intent, int resultCode,
                                                               String resultData, Bundle resultExtras) {
                                    }
                                },
                                null,
                                null,
                                activityOptions.toBundle());
                    } else {
                        contentIntent.send(Activity.RESULT_FIRST_USER,
                                new PendingIntent.OnFinished() {
                                    @Override
                                    public void onSendFinished(PendingIntent pendingIntent, Intent intent, int resultCode,
                                                               String resultData, Bundle resultExtras) {
                                    }
                                },
                                null);
                    }
                } catch (PendingIntent.CanceledException e) {
                    System.out.println("Sending contentIntent failed: ");
                    showLockAndFinish();
                }
                break;
            // An unknown or missing ACTIVITY_CALL value, which defaults to 0, shows the lock
            // screen and closes at once.
            default:
                showLockAndFinish();
                return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the key watcher even when the activity ends without going through
        // showLockAndFinish.
        homeKeyWatcher.stopWatching();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onRestart() {
        super.onRestart();

        Log.i("TransparentActivity", "onRestart");
        showLockAndFinish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first onResume after onCreate does nothing, because paused is still false; only
        // later resumes finish the activity.
        if (paused) {
            if (scanPath != null) {
                MediaScannerConnection.scanFile(this, new String[]{scanPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("TransparentActivity", "Scanned " + path);
                    }
                });
            }
            showLockAndFinish();
        }
    }

    /**
     * Stops the key watcher first, so a key press during shutdown cannot call this method a second
     * time. Like startLockService, it only starts the service, here with needLayout, when overlay
     * drawing is allowed.
     */
    public void showLockAndFinish() {
        homeKeyWatcher.stopWatching();

        Intent serviceIntent = new Intent(TransparentActivity.this, LockScreenService.class);
        serviceIntent.putExtra("needLayout", true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Log.i("TransparentActivity", " need permission to show lock screen");
        } else {
            startService(serviceIntent);
        }

        Log.i("TransparentActivity", "finish ");
        finish();
    }

}
