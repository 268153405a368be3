/*
 * Shares one text and one Uri through static fields.
 */
package app.home;

import android.net.Uri;

public class WallpaperUris {
    public static String text;

    public static Uri uri;
}
