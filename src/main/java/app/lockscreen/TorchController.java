package app.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

/**
 * Drives the flashlight with the Camera API below Android 6 (M) and with CameraManager from M on.
 */
public class TorchController {

  public boolean torchOn = false; // Zustand der Taschenlampe

  private Camera camera; // Android Camera Objekt für Flash < Marshmallow
  private Camera.Parameters cameraParameters; // Parameter für die Kamera
  private boolean cameraReleased = false; // Kamera freigegeben oder nicht (für < Marshmallow)

  public CameraManager cameraManager;

  private SharedPreferences sharedPreferences;

  // Konstruktor: initialisiert CameraManager je nach Android Version
  @SuppressLint("WrongConstant")
  public TorchController(Context context) {
    // The preferences are loaded but no method reads them.
    sharedPreferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
    // Falls Android < 23 → Kamera direkt öffnen
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      // Below M the camera is opened at once, so camera holds it from construction on.
      openCamera();
      return;
    }

    // Ab Marshmallow: CameraManager initialisieren und Callback setzen
    if (cameraManager == null) {
      cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
      // Keeps torchOn in sync when the torch is switched elsewhere, such as by the system or
      // another app.
      cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
              // Prüfen, ob Änderung für Standardlinse ist
              if (cameraManager.getCameraIdList()[0].equals(cameraId)) {
                torchOn = enabled;
              }
            } catch (CameraAccessException e) {
              e.printStackTrace();
            }
          }

          super.onTorchModeChanged(cameraId, enabled);
        }
      }, null);
    }
  }

  // Taschenlampe einschalten
  public void turnOn() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      try {
        // Ab Marshmallow → über CameraManager
        if (cameraManager != null) {
          // Throws ArrayIndexOutOfBounds on a device with no cameras; only CameraAccessException
          // is caught.
          String cameraId = cameraManager.getCameraIdList()[0];
          cameraManager.setTorchMode(cameraId, true);
          // Set here as well, since the callback arrives later and asynchronously.
          torchOn = true;
        }
      } catch (CameraAccessException e) {
        Log.e("TorchModeClass", e.toString());
      }
    } else {
      // Unter Marshmallow → über Camera API
      if (!cameraReleased) {
        // camera stays null if Camera.open failed, and this call then throws.
        cameraParameters = camera.getParameters();
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(cameraParameters);
        camera.startPreview();
        torchOn = true;
      }
    }
  }

  // Status der Taschenlampe abfragen
  public boolean queryTorchOn() {
    // From M on, the value kept by the callback and by turnOn and turnOff is returned.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      // Kamera wurde freigegeben → Taschenlampe aus
      if (cameraReleased) {
        return false;
      }

      // Kamera öffnen und Parameter prüfen
      openCamera();
      try {
        cameraParameters = camera.getParameters();
        String param = cameraParameters.getFlashMode();
        // On any failure the last known torchOn is kept.
        torchOn = param.equals(Camera.Parameters.FLASH_MODE_TORCH);
      } catch (Exception ignored) {
      }
    }
    return torchOn;
  }

  // Kamera als freigegeben markieren (für Android < Marshmallow)
  public void pauseCamera() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      // Releases the camera, so that other apps can use it; openCamera opens it again.
      cameraReleased = true;
      if (camera != null) {
        camera.release();
        camera = null;
      }
    }
  }

  // Taschenlampe ausschalten
  public void turnOff() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      try {
        if (cameraManager != null) {
          // Ab Marshmallow → über CameraManager
          String cameraId = cameraManager.getCameraIdList()[0];
          cameraManager.setTorchMode(cameraId, false);
          torchOn = false;
        }
      } catch (CameraAccessException e) {
        e.printStackTrace();
      }
    } else {
      // Unter Marshmallow → über Camera Preview stoppen
      if (!cameraReleased) {
        cameraParameters = camera.getParameters();
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(cameraParameters);
        camera.stopPreview();
        torchOn = false;
      }
    }
  }

  // aktueller Zustand, ob Taschenlampe an
  public boolean isTorchOn() {
    return torchOn;
  }

  // Kamera öffnen (nur für Android < Marshmallow)
  public void openCamera(){
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      try {
        cameraReleased = false;
        // An open camera is kept. On failure camera stays null.
        if (camera == null) camera = Camera.open();
      } catch (Exception e) {
        Log.e("Error", "" + e);
      }
    }
  }
}
