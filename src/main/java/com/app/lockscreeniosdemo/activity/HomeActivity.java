/*
 * Home screen. It lists the bundled wallpapers in a single row that scrolls sideways and links to
 * the wallpaper, security, theme, appearance and general settings screens. On Android 12 and later
 * it builds a runtime permission requester for Bluetooth connect, plus notifications from Android
 * 13. It also registers a launcher for the write-settings screen whose result goes to
 * handleSettingsResult. onStatusChanged shows the write-settings dialog while that permission is
 * missing, and onResume rebinds the wallpaper strip after a premium status change.
 */
package com.app.lockscreeniosdemo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zipoapps.permissions.MultiplePermissionsRequester;

import adapters.WallpaperAdapter;
import callbacks.Status;
import callbacks.StatusListener;
import app.lockscreen.PremiumHelperWrapper;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;
import res.StyleRes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import startup.hooks.ActivityHook;

public class HomeActivity extends BaseActivity implements StatusListener {
    /**
     * Assigned in onCreate to the most recently created home screen.
     */
    public static HomeActivity instance;

    protected RecyclerView recyclerView;


    protected ArrayList<String> wallpapers;

    ImageView wallpaperButton;
    ImageView securityButton;
    ImageView themeButton;
    ImageView appearanceButton;
    ImageView settingsButton;

    protected WallpaperAdapter adapter;
    /**
     * Holds the premium status the wallpaper strip was last bound with. onResume compares it with
     * the current status to decide whether to rebind.
     */
    private boolean appliedState = false;

    /**
     * Neither calls super nor disables the callback. The app closes through finishAffinity only
     * when checkPremium returns true; otherwise the press is consumed and the screen stays.
     */
    @Override
    public void handleBackPress() {
        if (PremiumHelperWrapper.checkPremium(HomeActivity.this)) {
            finishAffinity();
        }
    }

    /**
     * The status argument is not read. Every status change only re-checks the write-settings
     * permission.
     */
    @Override
    public void onStatusChanged(Status status) {
        if (!canWriteSettings()) {
            showWriteSettingsDialog();
        }
    }

    /**
     * Created only on API 31 and above and stays null on older versions. handleSettingsResult
     * checks the version before touching it for that reason.
     */
    private MultiplePermissionsRequester permissionsRequester;

    /**
     * Registered in setupPermissionRequesters during onCreate. registerForActivityResult must be
     * called before the activity is started, or it throws.
     */
    private ActivityResultLauncher<Intent> permissionLauncher;

    private boolean canWriteSettings() {
        // The write settings permission only has to be granted from Android M on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        else
            return Settings.System.canWrite(this);
    }

    private void setupPermissionRequesters() {

        ArrayList<String> permissions = new ArrayList<>();

        // Below API 31 the list is never used and no requester is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // API 31+
            // Add permissions based on Android versions
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // API 33+
                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }

            // The permission set is fixed when the requester is built. It holds one permission on
            // API 31 and 32 and two from API 33.
            permissionsRequester = new MultiplePermissionsRequester(
                    this,
                    permissions.toArray(new String[0])
            )
                    .z((requester, deniedPermissions) -> {
                        // The first callback ignores the list of denied permissions it receives
                        // and passes only the title, message and action strings.
                        requester.n(
                                StringIds.PERMISSION_TITLE,
                                StringIds.PERMISSION_MESSAGE,
                                StringIds.PERMISSION_ACTION
                        );
                    }).x((requester, results, deniedForever) -> {
                        // The second callback acts only when deniedForever is set, and then passes
                        // an extra done string as well.
                        if (deniedForever) {
                            requester.m(
                                    StringIds.PERMISSION_TITLE,
                                    StringIds.PERMISSION_MESSAGE,
                                    StringIds.PERMISSION_ACTION,
                                    StringIds.PERMISSION_DONE
                            );
                        }
                    });
        }

        // --- Launcher for settings result ---
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleSettingsResult
        );
    }

    /**
     * The returned ActivityResult is not read. The version check comes first in the &&, so s is
     * never called on a null requester below API 31.
     */
    private void handleSettingsResult(ActivityResult result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !permissionsRequester.s()) {
            permissionsRequester.k();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Attached before super.onCreate, so it runs before BaseActivity chooses the theme and
        // registers the back callback.
        ActivityHook.attach(this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ACTIVITY_HOME);
        // Captured before the adapter exists, so the first onResume rebinds only if the status
        // changed in between.
        appliedState = PremiumHelperWrapper.isPremium();
        instance = this;

        recyclerView = findViewById(IdRes.RECYCLER_WALLPAPERS);
        wallpaperButton = findViewById(IdRes.WALLPAPER_BUTTON);
        themeButton = findViewById(IdRes.THEME_BUTTON);
        securityButton = findViewById(IdRes.SECURITY_BUTTON);
        appearanceButton = findViewById(IdRes.APPEARANCE_BUTTON);
        settingsButton = findViewById(IdRes.SETTINGS_BUTTON);


        // Starts as an empty array, so a failed asset listing still gives the adapter an empty
        // list.
        String[] files = new String[0];
        try {
            files = this.getAssets().list("wallpaper");
        } catch (IOException e) {
            e.printStackTrace();
        }
        wallpapers = new ArrayList<String>(Arrays.asList(files));

        // Runs inside onCreate to meet the rule that result launchers are registered before the
        // activity starts.
        setupPermissionRequesters();

        // The third argument is true here and false in AppearanceActivity.
        adapter = new WallpaperAdapter(HomeActivity.this, wallpapers, true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, SelectWallpaperActivity.class);
                startActivity(intent);
            }
        });
        securityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, SecurityActivity.class);
                startActivity(intent);
            }
        });
        themeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ThemeActivity.class);
                startActivity(intent);
            }
        });
        appearanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, AppearanceActivity.class);
                startActivity(intent);
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, GeneralSettingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds only on a change. For example, false at creation and true now stores true and
        // calls notifyDataSetChanged once.
        if (appliedState != PremiumHelperWrapper.isPremium()) {
            appliedState = PremiumHelperWrapper.isPremium();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The dialog cannot be closed with back or by touching outside, so its only handled exit is
     * the button that opens the settings page.
     */
    public void showWriteSettingsDialog() {
        final Dialog dialog = new Dialog(this, StyleRes.DIALOG_THEME);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(LayoutIds.DIALOG_WRITE_SETTINGS);

        dialog.findViewById(IdRes.PRIMARY_ACTION).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Create new Intent from action "android.settings.action.MANAGE_WRITE_SETTINGS"
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // Set the data as a URI with the path of the current package
                intent.setData(Uri.parse("package:" + getPackageName()));
                PremiumHelperWrapper.showPremium();
                // Launched through permissionLauncher rather than startActivity, so coming back
                // from settings reaches handleSettingsResult, which then deals with the runtime
                // permissions.
                permissionLauncher.launch(intent);
            }
        });

        dialog.show();
    }
}
