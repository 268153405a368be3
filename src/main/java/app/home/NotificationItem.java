/*
 * Holds one entry of the notification list, either a group header or a notification row, as
 * package-visible fields read by LockHomeAdapter.
 */
package app.home;

import android.graphics.drawable.Drawable;

public class NotificationItem {
    // Header rows
    boolean removable = false;
    String summary;

    // Notification rows
    Drawable icon;
    String title;
    String body;
    String time;
    String subtitle;
    /**
     * Empty by default, so headers built with the other constructor carry an empty key.
     */
    String key = "";
    // Header row
    public NotificationItem(boolean removable, String summary) {
        this.removable = removable;
        this.summary = summary;
    }

    // Notification row
    public NotificationItem(String key, Drawable icon, String title, String body, String time, String subtitle) {
        this.icon = icon;
        this.title = title;
        this.body = body;
        this.time = time;
        this.subtitle = subtitle;
        this.key = key;
    }
}
