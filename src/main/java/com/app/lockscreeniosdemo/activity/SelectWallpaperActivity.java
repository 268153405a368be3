/*
 * Wallpaper picker that lists the files in the app's wallpaper assets folder and shows them in a
 * three-column grid, plus a gallery button leading to ImageFolderActivity. The storage permissions
 * asked for depend on the SDK level and are held by a MultiplePermissionsRequester built in
 * onCreate. A gallery click opens ImageFolderActivity directly when hasStoragePermission is true,
 * otherwise shows a dialog whose button hands over to the requester. The requester's callback and
 * a permission result with request code 3500 both lead to ImageFolderActivity as well.
 */
package com.app.lockscreeniosdemo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.genius.inotify.notificationlockscreen.R;
import com.zipoapps.permissions.MultiplePermissionsRequester;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import adapters.WallpaperAdapter;

import helper.NavigationHelper;

public class SelectWallpaperActivity extends BaseActivity {

    WallpaperAdapter wallpaperAdapter;
    private RecyclerView wallpaperRecycler;
    private ArrayList<String> wallpaperNames;
    private ImageView backButton, galleryButton;
    private MultiplePermissionsRequester permissionsRequester;

    /**
     * Below API 23 this returns true without touching the requester; from 23 up the answer comes
     * from the requester, so setUpPermissionRequester must have run first.
     */
    private boolean hasStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (!permissionsRequester.i()) {
            return false;
        }
        return true;
    }

    private void setUpPermissionRequester() {
        // API 33 and up asks for READ_MEDIA_IMAGES; API 23 to 32 asks for read and write external
        // storage; below 23 the array stays empty, matching the early true in
        // hasStoragePermission.
        ArrayList<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }


        permissionsRequester = new MultiplePermissionsRequester(
                this, permissions.toArray(new String[0])
        ).k(multiplePermissionsRequester -> {
            onStoragePermissionsGranted(multiplePermissionsRequester);
            return null;
        });
    }

    /**
     * Navigates to ImageFolderActivity, the same destination a gallery click reaches when
     * permission is already held.
     */
    private void onStoragePermissionsGranted(MultiplePermissionsRequester multiplePermissionsRequester) {
        NavigationHelper.beforeNavigate(this);
        Intent intent = new Intent(this, ImageFolderActivity.class);
        startActivity(intent);
    }
    @Override
    public void handleBackPress() {
        NavigationHelper.beforeNavigate(this);
        backCallback.setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Non-cancellable dialog explaining storage access; its button closes the dialog before
     * calling the requester.
     */
    public void showStorageAccessDialog() {
        final Dialog dialog = new Dialog(this, R.style.ThemeWithCorners);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(back);
        dialog.setContentView(R.layout.dialog_storageaccess);
        FrameLayout allow = dialog.findViewById(R.id.draw_over_other_app);
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                permissionsRequester.d();
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as an empty array, so if listing the assets throws, the grid is simply empty.
        String[] nameList = new String[0];
        try {
            nameList = getAssets().list("wallpaper");
        } catch (IOException e) {
            e.printStackTrace();
        }
        wallpaperNames = new ArrayList<>(Arrays.asList(nameList));
        setContentView(R.layout.activity_choose_apple_wall);
        // Must run before any gallery click, since hasStoragePermission and the dialog button both
        // use permissionsRequester.
        setUpPermissionRequester();

        backButton = findViewById(R.id.imgback);
        galleryButton = findViewById(R.id.gallerybtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasStoragePermission()) {
                    NavigationHelper.beforeNavigate(SelectWallpaperActivity.this);
                    Intent intent = new Intent(SelectWallpaperActivity.this, ImageFolderActivity.class);
                    startActivity(intent);
                } else {
                    showStorageAccessDialog();
                }
            }
        });

        wallpaperAdapter = new WallpaperAdapter(this, wallpaperNames, false);

        wallpaperRecycler = findViewById(R.id.wallpaper_recyclerView);
        // Three columns per row.
        GridLayoutManager layoutManger = new GridLayoutManager(this, 3);
        wallpaperRecycler.setLayoutManager(layoutManger);
        wallpaperRecycler.setAdapter(wallpaperAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 3500 this opens ImageFolderActivity without reading grantResults; other
        // codes get only the superclass handling.
        if (requestCode == 3500) {
            NavigationHelper.beforeNavigate(this);
            Intent intent = new Intent(this, ImageFolderActivity.class);
            startActivity(intent);
        }
    }
}
