/*
 * Queries MediaStore once on creation and keeps the folders in the shared LockscreenUtils.folders
 * list, so any other reader of that list sees the last load. One grid adapter serves two modes
 * chosen by openFolder: null lists the folders, and a folder lists its images. showFolder switches
 * the mode, the title and the rows together, and both back paths step from images to folders
 * before leaving. A picked image is passed on twice: as a static uri in WallpaperUris and as a
 * string extra.
 */
package com.app.lockscreeniosdemo.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.genius.inotify.notificationlockscreen.R;

import java.util.ArrayList;

import app.home.WallpaperUris;
import app.lockscreen.Folder;
import app.lockscreen.ImageData;
import app.lockscreen.LockscreenUtils;

/**
 * The gallery picker: the image folders of MediaStore with their image counts, then the images of
 * the folder tapped. A picked image is previewed by PreviewGalleryActivity.
 */
public class ImageFolderActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView titleText;
    private GalleryAdapter adapter;
    /**
     * The folder whose images are shown, or null while the folder list is shown.
     */
    private Folder openFolder;

    @Override
    public void handleBackPress() {
        // Back from a folder's images returns to the folder list; from the list it leaves.
        if (openFolder != null) {
            showFolder(null);
        } else {
            super.handleBackPress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_folder);
        findViewById(R.id.imgback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        titleText = findViewById(R.id.folder_title);
        recyclerView = findViewById(R.id.folder_recyclerView);
        // Three columns in both modes.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Must fill the list before the adapter is set, because getItemCount reads
        // LockscreenUtils.folders directly.
        loadFolders();
        adapter = new GalleryAdapter();
        recyclerView.setAdapter(adapter);
        // Starts in folder mode with the gallery title.
        showFolder(null);
    }

    /**
     * Groups the images of MediaStore by their folder into LockscreenUtils.folders, newest first.
     * Each image keeps its content uri as its path.
     */
    private void loadFolders() {
        // Cleared first so that reopening the screen does not add every folder a second time.
        LockscreenUtils.folders.clear();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty and the grid blank.
        if (cursor == null) return;
        // The finally block closes the cursor even when getColumnIndexOrThrow throws for a missing
        // column.
        try {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int folderColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                ImageData image = new ImageData();
                image.folderName = cursor.getString(folderColumn);
                // The path is a content uri built from the row id, for example
                // EXTERNAL_CONTENT_URI with "/42" appended for id 42; Uri.parse reads it back for
                // loading and previewing.
                image.setImagePath(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        cursor.getLong(idColumn)).toString());
                // A linear search for each image; folders keep the order in which their newest
                // image first appears.
                Folder folder = findFolder(image.folderName);
                if (folder == null) {
                    folder = new Folder();
                    folder.setName(image.folderName);
                    folder.setImages(new ArrayList<ImageData>());
                    LockscreenUtils.folders.add(folder);
                }
                folder.getImages().add(image);
            }
        } finally {
            cursor.close();
        }
    }

    private Folder findFolder(String name) {
        for (Folder folder : LockscreenUtils.folders) {
            // Null names match each other, so all images without a bucket name share one folder
            // instead of each making its own.
            if (name == null ? folder.getName() == null : name.equals(folder.getName())) {
                return folder;
            }
        }
        return null;
    }

    private void showFolder(Folder folder) {
        openFolder = folder;
        titleText.setText(folder == null ? getString(R.string.screen_gallery_title) : folder.getName());
        // A full refresh, because every row changes meaning between the two modes.
        adapter.notifyDataSetChanged();
    }

    private void pickImage(ImageData image) {
        // The static uri is set before the preview starts; the same path also travels in the
        // "Galleryimage" extra.
        WallpaperUris.uri = Uri.parse(image.getImagePath());
        Intent intent = new Intent(this, PreviewGalleryActivity.class);
        intent.putExtra("Galleryimage", image.getImagePath());
        startActivity(intent);
    }

    class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(ImageFolderActivity.this).inflate(R.layout.item_image_folder, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            if (openFolder == null) {
                final Folder folder = LockscreenUtils.folders.get(position);
                // Every folder from loadFolders gets an image in the same step that creates it, so
                // index 0 always exists and is its newest image.
                Glide.with(ImageFolderActivity.this).load(Uri.parse(folder.getImages().get(0).getImagePath())).into(holder.thumbnail);
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(folder.getName());
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText(String.valueOf(folder.getImages().size()));
                // Each bind replaces the listener, so a recycled row never opens the folder it
                // showed before.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFolder(folder);
                    }
                });
            } else {
                final ImageData image = openFolder.getImages().get(position);
                Glide.with(ImageFolderActivity.this).load(Uri.parse(image.getImagePath())).into(holder.thumbnail);
                // Image rows hide the name and count views that folder rows use.
                holder.name.setVisibility(View.GONE);
                holder.count.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickImage(image);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return openFolder == null ? LockscreenUtils.folders.size() : openFolder.getImages().size();
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            TextView name;
            TextView count;

            Holder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.folder_thumbnail);
                name = itemView.findViewById(R.id.folder_name);
                count = itemView.findViewById(R.id.folder_count);
            }
        }
    }
}
