package res;

/**
 * Style ids of the app's resources, read by the screens and lock views.
 */
public final class StyleRes {
    public static final int dialog_theme = R.style.ThemeWithCorners;
    public static final int DIALOG_THEME = R.style.ThemeWithCorners;
    public static final int STATUS_BAR_THEME = R.style.StatusBarTheme;
}
