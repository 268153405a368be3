package com.zipoapps.permissions;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Stand-in for the premium-helper library's MultiplePermissionsRequester (the library is not served): asks
 * for a set of runtime permissions through the activity-result API and tells the callbacks set on it.
 */
public class MultiplePermissionsRequester {

    /** Told the results of each request; deniedForever is true when a denied permission can only be
     * granted in the app's settings page. */
    public interface ResultCallback {
        void onResult(MultiplePermissionsRequester requester, Map<String, Boolean> results, boolean deniedForever);
    }

    private final AppCompatActivity activity;
    private final String[] permissions;
    private final ActivityResultLauncher<String[]> launcher;
    private Function<MultiplePermissionsRequester, Void> onGranted;
    private BiConsumer<MultiplePermissionsRequester, List<String>> onDenied;
    private ResultCallback onResult;

    /** Must be made before the activity starts, since it registers for the activity result. */
    public MultiplePermissionsRequester(AppCompatActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
        launcher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::handleResult);
    }

    /** Sets what runs once every permission is granted. */
    public MultiplePermissionsRequester k(Function<MultiplePermissionsRequester, Void> onGranted) {
        this.onGranted = onGranted;
        return this;
    }

    /** Sets what runs when a request leaves permissions denied that may still be asked for; it gets those. */
    public MultiplePermissionsRequester z(BiConsumer<MultiplePermissionsRequester, List<String>> onDenied) {
        this.onDenied = onDenied;
        return this;
    }

    /** Sets what runs after each request. */
    public MultiplePermissionsRequester x(ResultCallback onResult) {
        this.onResult = onResult;
        return this;
    }

    /** Whether every permission is granted. */
    public boolean i() {
        for (String permission : permissions) {
            if (!a_2.d(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    /** Whether every permission is granted. */
    public boolean s() {
        return i();
    }

    /** Asks for the permissions; when all are granted already, the on-granted callback runs at once. */
    public void k() {
        if (i()) {
            if (onGranted != null) {
                onGranted.apply(this);
            }
        } else {
            launcher.launch(permissions);
        }
    }

    /** Asks for the permissions, as k(). */
    public void d() {
        k();
    }

    /** The rationale dialog; its action asks again. */
    public void n(int titleRes, int messageRes, int actionRes) {
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(actionRes, (dialog, which) -> k())
                .show();
    }

    /** The settings dialog; its action opens the app's page in the system settings, done closes it. */
    public void m(int titleRes, int messageRes, int actionRes, int doneRes) {
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(actionRes, (dialog, which) -> activity.startActivity(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(doneRes, null)
                .show();
    }

    private void handleResult(Map<String, Boolean> results) {
        List<String> denied = new ArrayList<>();
        boolean deniedForever = false;
        for (String permission : permissions) {
            if (!a_2.d(activity, permission)) {
                denied.add(permission);
                deniedForever |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (denied.isEmpty()) {
            if (onGranted != null) {
                onGranted.apply(this);
            }
        } else if (!deniedForever && onDenied != null) {
            onDenied.accept(this, denied);
        }
        if (onResult != null) {
            onResult.onResult(this, results, deniedForever);
        }
    }
}
