package app.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import appres.RawIds;

public class LockscreenUtils {

  public static ArrayList<Folder> folders = new ArrayList<>();  // Liste aller Ordner mit Bildern

  // Hilfsfunktion: dp → px umrechnen für aktuelle Dichte
  public static int dpToPx(Context context, int dp) {
    float density = context.getResources().getDisplayMetrics().density;
    // Rounded to the nearest pixel, e.g. 10 dp at density 2.75 is 27.5, which rounds to 28 px.
    return Math.round(dp * density);
  }

  // Bild aus internem Speicher laden
  public static Drawable loadImageDrawable(Context context, String imagePath) {
    Bitmap img;
    try {
      // The path is a file name inside the app's private files directory, not an absolute path.
      FileInputStream fileInputStream = context.openFileInput(imagePath);
      // decodeStream returns null for data that is not an image, which leads to an empty drawable.
      img = BitmapFactory.decodeStream(fileInputStream);
      try {
        fileInputStream.close();
      } catch (FileNotFoundException ignored) {
      } catch (IOException e) {
        e.printStackTrace();
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      // A missing file yields a drawable with no bitmap instead of null, so callers need no null
      // check.
      return new BitmapDrawable(context.getResources(), (Bitmap) null);
    }
    return new BitmapDrawable(context.getResources(), img);
  }

  // Prüfen, ob eine bestimmte Einstellung aktiv ist
  public static boolean isSettingEnabled(Context context, String key) {
    // Settings that were never stored count as disabled.
    return context.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE).getBoolean(key, false);
  }

  // Bild speichern (als JPEG in den App-Dateipfad)
  public static void saveBitmap(Context context, Bitmap bitmap, String imagePath) {
    try {
      // In MODE_PRIVATE an existing file of that name is overwritten.
      FileOutputStream fileOutputStream = context.openFileOutput(imagePath, Context.MODE_PRIVATE);
      // Quality 100 keeps the largest JPEG; other formats are always converted to JPEG.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
      // Not reached if compress throws, and the stream is then left open.
      fileOutputStream.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  // Unlock-Feedback: Vibration und Sound, falls in den Einstellungen aktiviert
  public static void playUnlockFeedback(Context context) {
    // Vibration abspielen, falls Setting "sb_vibration" aktiv
    if (isSettingEnabled(context, "sb_vibration")) {
      Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // A 100 ms pulse; API 26 and up need a VibrationEffect, while older versions take the
        // duration alone.
        v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
      } else {
        v.vibrate(100);
      }
    }

    // Ton abspielen, falls Setting "sb_unlock_sound" aktiv
    if (isSettingEnabled(context, "sb_unlock_sound")) {
      // MediaPlayer.create returns null when the resource cannot be prepared, and the next line
      // would then throw.
      MediaPlayer mp = MediaPlayer.create(context, RawIds.unlockSound);
      mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          // Freigabe beim Abschluss
          if (mp != null) {
            // Each playback makes a new player, so it is released once it finishes to free it.
            mp.release();
          }
        }
      });
      mp.start();
    }
  }
}
