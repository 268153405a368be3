/*
 * Keeps shared storage settings as mutable public static fields: six default image file names, a
 * selected index starting at 0, path strings and an output file.
 */
package app.lockscreen;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class StorageConfig {
    public static List<String> defaultImages = Arrays.asList("2.jpg", "6.jpg", "8.jpg", "10.jpg", "12.jpg", "15.jpg");

    public static int selectedIndex = 0;

    public static String basePath = "";
    public static String cachePath = "";
    public static String imagesPath = "";
    public static String currentPath;

    public static File outputFile;
}
