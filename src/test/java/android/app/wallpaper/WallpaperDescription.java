package android.app.wallpaper;

/**
 * Test stand-in for the API 36 class that Robolectric 4.18.1's ShadowWallpaperManager names in its
 * fields; android-all 35 lacks it, so WallpaperManager cannot load under Robolectric without it.
 */
public final class WallpaperDescription {
}
