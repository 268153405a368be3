/*
 * Robolectric tests for the wallpaper screens. The first tests check the asset wallpaper lists in
 * HomeActivity, AppearanceActivity and SelectWallpaperActivity, and the PreviewWallpaperActivity
 * they open, whose apply dialog sets WallpaperManager bitmaps and "lockscreen_setting"
 * preferences. Later tests cover the gallery path: a permission dialog, ImageFolderActivity
 * reading a fake MediaStore provider grouped by folder, the static WallpaperUris.uri set on a
 * pick, and PreviewGalleryActivity's downsampled preview and its own apply rules. Outcomes are
 * read from the shadow WallpaperManager, the preferences, files, toasts and started intents.
 */
package com.app.lockscreeniosdemo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.genius.inotify.notificationlockscreen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;

import javax.imageio.ImageIO;

import app.home.WallpaperUris;
import res.IdRes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallpaper strips and grid, the asset and gallery previews with their apply dialog,
 * and the gallery's folders.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperScreensTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The activities store their settings in this preferences file, so the tests read the same
        // keys back from it.
        prefs = app.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
        // The apply tasks run at once, so their effects can be checked right after the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Runs every task posted to the main looper, such as dialog and list updates, before the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays out the whole window at an exact 320x1200. Without a layout pass the RecyclerView
     * creates no view holders, and findViewHolderForAdapterPosition would return null.
     */
    private static RecyclerView laidOut(Activity activity, int id) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 1200);
        return activity.findViewById(id);
    }

    /**
     * Measures and lays out the list again so that changes to its adapter, such as switching from
     * folders to images, are bound before reading a row. A position that is not laid out gives a
     * NullPointerException.
     */
    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertOpensPreviewOf(Activity activity, RecyclerView list, int expectedSpans) throws Exception {
        String[] names = app.getAssets().list("wallpaper");
        // The adapter should hold one item for each file under assets/wallpaper, in the same order
        // as list() returns them, since item 1 must open names[1].
        assertEquals(names.length, list.getAdapter().getItemCount());
        assertEquals(expectedSpans, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        ImageView thumbnail = (ImageView) item(list, 1);
        // The thumbnail loads off the main thread, so this polls up to 250 times at 20 ms each
        // (about 5 seconds), idling the looper each time so the loaded image can be set.
        for (int i = 0; i < 250 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(thumbnail.getDrawable());
        thumbnail.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewWallpaperActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(names[1], next.getStringExtra("image"));
    }

    @Test
    public void stripsAndGridShowTheAssetWallpapersAndOpenTheirPreview() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The horizontal strips use one span, while the SelectWallpaperActivity grid uses three.
        assertOpensPreviewOf(home, laidOut(home, IdRes.RECYCLER_WALLPAPERS), 1);
        AppearanceActivity appearance = Robolectric.buildActivity(AppearanceActivity.class).setup().get();
        assertOpensPreviewOf(appearance, laidOut(appearance, IdRes.RECYCLER_WALLPAPERS), 1);
        SelectWallpaperActivity select = Robolectric.buildActivity(SelectWallpaperActivity.class).setup().get();
        assertOpensPreviewOf(select, laidOut(select, R.id.wallpaper_recyclerView), 3);
    }

    private PreviewWallpaperActivity assetPreview() {
        // "2.jpg" names an asset under wallpaper/, which the preview shows and later stores as
        // "wall_name".
        Intent intent = new Intent(app, PreviewWallpaperActivity.class).putExtra("image", "2.jpg");
        return Robolectric.buildActivity(PreviewWallpaperActivity.class, intent).setup().get();
    }

    /** Opens the apply dialog, taps the row (none when 0) and Apply. */
    private static Dialog apply(Activity preview, int row) {
        // Each call opens a new dialog, so ShadowDialog.getLatestDialog returns the one just
        // shown.
        preview.findViewById(IdRes.layout_apply).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (row != 0) {
            dialog.findViewById(row).performClick();
        }
        dialog.findViewById(IdRes.btn_apply).performClick();
        // Idling lets the apply work and anything it posts finish before the caller checks
        // wallpapers, preferences and toasts.
        idle();
        return dialog;
    }

    private Bitmap wallpaper(int which) {
        // Returns the bitmap set for FLAG_SYSTEM or FLAG_LOCK, or null when that one was never set
        // in this test.
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(which);
    }

    @Test
    public void assetPreviewShowsImageAndClockAndHomeRowSetsOnlyTheHomeWallpaper() {
        PreviewWallpaperActivity preview = assetPreview();
        assertNotNull(((ImageView) preview.findViewById(IdRes.img_preview)).getDrawable());
        // With no time preference stored, the clock shows a 24-hour HH:MM time with no suffix.
        assertTrue(((TextView) preview.findViewById(IdRes.txt_time)).getText().toString().matches("\\d\\d:\\d\\d"));

        apply(preview, IdRes.layout_home_screen);
        assertNotNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
        assertNull(wallpaper(WallpaperManager.FLAG_LOCK));
        // Setting only the home wallpaper stores no "wall_name".
        assertFalse(prefs.contains("wall_name"));
        assertTrue(preview.isFinishing());
        assertEquals(app.getString(R.string.wallpaper_applied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assetLockRowSetsTheLockWallpaperAndStoresItsName() {
        prefs.edit().putBoolean("sb_time_24h", false).commit();
        PreviewWallpaperActivity preview = assetPreview();
        // With "sb_time_24h" false, the clock gains a space and a non-space suffix after HH:MM.
        assertTrue(((TextView) preview.findViewById(IdRes.txt_time)).getText().toString().matches("\\d\\d:\\d\\d \\S+"));

        apply(preview, IdRes.layout_lock_screen);
        assertNotNull(wallpaper(WallpaperManager.FLAG_LOCK));
        assertNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
        assertEquals("2.jpg", prefs.getString("wall_name", null));
        // An asset applied to the lock screen is marked with "is_apple_wall" = true.
        assertTrue(prefs.getBoolean("is_apple_wall", false));
    }

    @Test
    public void assetApplyWithNoRowPickedSetsBothAndCancelSetsNothing() {
        PreviewWallpaperActivity preview = assetPreview();
        preview.findViewById(IdRes.layout_apply).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog: nothing is set and the preview stays open.
        dialog.findViewById(IdRes.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(preview.isFinishing());
        assertNull(wallpaper(WallpaperManager.FLAG_SYSTEM));

        // For an asset preview, Apply with no row chosen sets both wallpapers. Compare the gallery
        // preview, where it does nothing.
        apply(preview, 0);
        assertNotNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(wallpaper(WallpaperManager.FLAG_LOCK));
        assertEquals("2.jpg", prefs.getString("wall_name", null));
    }

    @Test
    public void galleryButtonAsksForImagesPermissionFirstThenOpensTheFolders() {
        SelectWallpaperActivity select = Robolectric.buildActivity(SelectWallpaperActivity.class).setup().get();
        select.findViewById(R.id.gallerybtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first tap only shows an explanation dialog and starts nothing.
        assertNull(shadowOf(select).getNextStartedActivity());
        dialog.findViewById(R.id.draw_over_other_app).performClick();
        assertFalse(dialog.isShowing());
        // The dialog's button asks for READ_MEDIA_IMAGES, the image permission on newer Android
        // versions.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES,
                shadowOf(select).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Once the permission is granted, the same button skips the dialog and opens
        // ImageFolderActivity directly.
        select.findViewById(R.id.gallerybtn).performClick();
        assertEquals(ImageFolderActivity.class.getName(),
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    /** MediaStore's images: id and folder name of each. */
    public static class FakeMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the projection, selection and sort order, and always returns three images:
            // ids 7 and 9 in "Camera", and id 8 in "Screenshots".
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            cursor.addRow(new Object[]{7L, "Camera"});
            cursor.addRow(new Object[]{8L, "Screenshots"});
            cursor.addRow(new Object[]{9L, "Camera"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every uri opens the same cached picked.jpg read-only; galleryPreview writes that
            // file before each preview.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "picked.jpg"),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Test
    public void foldersShowTheirCountsThenTheirImagesAndAPickOpensTheGalleryPreview() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        ImageFolderActivity gallery = Robolectric.buildActivity(ImageFolderActivity.class).setup().get();
        RecyclerView list = laidOut(gallery, R.id.folder_recyclerView);
        // The three rows fall into two folders. Camera counts 2 (ids 7 and 9) and Screenshots
        // counts 1, listed in the order each folder is first seen.
        assertEquals(2, list.getAdapter().getItemCount());
        View camera = item(list, 0);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.folder_name)).getText().toString());
        assertEquals("2", ((TextView) camera.findViewById(R.id.folder_count)).getText().toString());
        assertEquals("1", ((TextView) item(list, 1).findViewById(R.id.folder_count)).getText().toString());

        camera.performClick();
        // Tapping Camera shows its two images in the same list.
        assertEquals(2, list.getAdapter().getItemCount());
        // Back from the image view returns to the folder list instead of finishing the activity.
        gallery.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(gallery.isFinishing());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Screenshots", ((TextView) item(list, 1).findViewById(R.id.folder_name)).getText().toString());

        item(list, 0).performClick();
        item(list, 1).performClick();
        // Image 1 of Camera is id 9, so the pick stores the content uri ending in /9 in the static
        // WallpaperUris.uri before opening the gallery preview.
        assertEquals(Uri.parse("content://media/external/images/media/9"), WallpaperUris.uri);
        assertEquals(PreviewGalleryActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    private PreviewGalleryActivity galleryPreview(int width, int height) throws Exception {
        File image = new File(app.getCacheDir(), "picked.jpg");
        // The JPEG's size decides the preview's sampling; the provider serves this file for the
        // uri set below.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", image);
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        WallpaperUris.uri = Uri.parse("content://media/external/images/media/9");
        return Robolectric.buildActivity(PreviewGalleryActivity.class).setup().get();
    }

    private int previewWidth(PreviewGalleryActivity preview) {
        ImageView image = preview.findViewById(IdRes.img_preview);
        // Reads the width of the decoded bitmap actually shown, which reflects any sample size
        // used.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void galleryPreviewSamplesDownOnlyImagesLargerThanTheScreen() throws Exception {
        // The screen is 320x470: ratios 4 and 1 average to 2.5, rounded to a sample size of 3.
        assertEquals(1280 / 3, previewWidth(galleryPreview(1280, 470)));
        // 1280x1880 gives ratios 4 and 4, so the sample size is 4 and the width is 320. A 300x400
        // image fits the screen both ways and is not sampled.
        assertEquals(1280 / 4, previewWidth(galleryPreview(1280, 1880)));
        assertEquals(300, previewWidth(galleryPreview(300, 400)));
    }

    @Test
    public void galleryLockRowSavesTheAppWallpaperAndHomeRowTheSystemOne() throws Exception {
        PreviewGalleryActivity preview = galleryPreview(64, 64);
        apply(preview, IdRes.layout_lock_screen);
        // The lock row writes the picked image to the file "wall" in the app's files directory
        // rather than setting a system lock wallpaper.
        assertTrue(new File(app.getFilesDir(), "wall").length() > 0);
        // A gallery image clears "is_apple_wall" and sets "is_change_gallery".
        assertFalse(prefs.getBoolean("is_apple_wall", true));
        assertTrue(prefs.getBoolean("is_change_gallery", false));
        assertNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
        assertTrue(preview.isFinishing());

        // A fresh preview is needed because the first one finished after applying.
        apply(galleryPreview(64, 64), IdRes.layout_home_screen);
        assertNotNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void galleryBothRowDoesBothAndNoRowPickedDoesNothing() throws Exception {
        PreviewGalleryActivity preview = galleryPreview(64, 64);
        // Unlike the asset preview, Apply with no row chosen leaves the dialog open and saves
        // nothing.
        Dialog dialog = apply(preview, 0);
        assertTrue(dialog.isShowing());
        assertFalse(preview.isFinishing());
        assertFalse(prefs.contains("is_change_gallery"));
        assertNull(wallpaper(WallpaperManager.FLAG_SYSTEM));

        // The same preview opens a new dialog, where the both row saves the file and also sets the
        // system wallpaper.
        apply(preview, IdRes.layout_both_screens);
        assertTrue(new File(app.getFilesDir(), "wall").exists());
        assertTrue(prefs.getBoolean("is_change_gallery", false));
        assertNotNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
        assertTrue(preview.isFinishing());
    }
}
