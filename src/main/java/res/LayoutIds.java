/*
 * Gives Java names to generated R.layout ids in a mix of upper-case, camelCase and snake_case
 * names; a name is not always the resource's (activityChangePinLock is activity_change_pin_lock,
 * notificationHeader is notification_header), so look a layout up by its R value before renaming
 * or deleting its file.
 */
package res;

/**
 * Layout ids of the app's resources, read by the screens and lock views.
 */
public final class LayoutIds {
    public static final int ACTIVITY_APPEARANCE = R.layout.activity_appearance;
    public static final int ACTIVITY_GENERAL_SETTING = R.layout.activity_general_setting;
    public static final int ACTIVITY_HOME = R.layout.activity_home;
    public static final int activity_preview = R.layout.activity_preview;
    public static final int activityChangePinLock = R.layout.activity_change_pin_lock;
    public static final int DIALOG_OVERLAY_PERMISSION = R.layout.dialog_overlay_permission;
    public static final int DIALOG_PERMISSIONS = R.layout.dialog_permissions;
    public static final int dialog_set_wallpaper = R.layout.dialog_set_wallpaper;
    public static final int DIALOG_UNLOCK_TEXT = R.layout.dialog_unlock_text;
    public static final int DIALOG_WRITE_SETTINGS = R.layout.dialog_write_settings;
    /**
     * layout_home and ACTIVITY_HOME are two separate layout resources, as are layout_wallpaper and
     * dialog_set_wallpaper.
     */
    public static final int layout_home = R.layout.layout_home;
    public static final int layout_status_bar = R.layout.layout_status_bar;
    public static final int layout_wallpaper = R.layout.layout_wallpaper;
    public static final int notificationHeader = R.layout.notification_header;
    public static final int notificationItem = R.layout.notification_item;
}
