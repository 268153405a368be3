/*
 * Two static fields link the service and the lock view, whichever appears first: the service
 * instance, set in onCreate and cleared in onDestroy, and the last view given to showOn. On
 * connect, on each posted or removed notification, and after each delete request, the whole list
 * is rebuilt from getActiveNotifications and pushed to that view. Nothing is cached between
 * rebuilds. Requests arrive as start intents: "deletenotification" carries the keys to cancel, and
 * "opennotification" carries one key whose content intent is launched through TransparentActivity.
 */
package com.app.lockscreeniosdemo.service;

import app.home.NotificationItem;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;

import com.app.lockscreeniosdemo.LockMainView;
import com.app.lockscreeniosdemo.activity.TransparentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the lock screen's notification list from the active notifications, grouped by app, and
 * clears or opens them on the lock screen's request.
 */
public class NotificationLisenerIOSService extends NotificationListenerService {

    /**
     * Null until the system creates the service; until then showOn only stores the view, and the
     * list arrives with onListenerConnected.
     */
    static NotificationLisenerIOSService instance;
    /**
     * Holds a single view; a later showOn replaces it.
     */
    static LockMainView lockMainView;

    /**
     * Hands the list to this view now (while the service runs) and on every later change.
     */
    public static void showOn(LockMainView view) {
        lockMainView = view;
        if (instance != null) {
            instance.updateList();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onListenerConnected() {
        updateList();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        updateList();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        updateList();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            ArrayList<String> deleteKeys = intent.getStringArrayListExtra("deletenotification");
            // All keys are cancelled first, then the list is rebuilt once from what remains
            // active.
            if (deleteKeys != null) {
                for (String key : deleteKeys) {
                    cancelNotification(key);
                }
                updateList();
            }
            String openKey = intent.getStringExtra("opennotification");
            if (openKey != null) {
                openNotification(openKey);
            }
        }
        return START_STICKY;
    }

    void openNotification(String key) {
        for (StatusBarNotification sbn : activeNotifications()) {
            // A key that is no longer active, or a notification without a content intent, opens
            // nothing.
            if (sbn.getKey().equals(key) && sbn.getNotification().contentIntent != null) {
                Intent intent = new Intent(this, TransparentActivity.class);
                intent.putExtra("ACTIVITY_CALL", 7);
                intent.putExtra("pendingIntent", sbn.getNotification().contentIntent);
                // NEW_TASK is needed because the activity is started from a service rather than
                // from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
            }
        }
    }

    void updateList() {
        // With no registered view nothing is built; the next showOn triggers the build.
        if (lockMainView != null) {
            lockMainView.setNotifications(buildItems(lockMainView.hideContent));
        }
    }

    /**
     * One header row per app (the app with the newest notification first), then that app's
     * notifications, newest first.
     */
    ArrayList<NotificationItem> buildItems(boolean hideContent) {
        List<StatusBarNotification> active = activeNotifications();
        // Sorting newest first before grouping makes the LinkedHashMap keep apps in the order of
        // each app's newest notification, with each app's list also newest first; posts at times 5
        // (A), 9 (B) and 7 (A) give B, then A with 7 and 5.
        active.sort((a, b) -> Long.compare(b.getPostTime(), a.getPostTime()));
        Map<String, List<StatusBarNotification>> byApp = new LinkedHashMap<>();
        for (StatusBarNotification sbn : active) {
            byApp.computeIfAbsent(sbn.getPackageName(), p -> new ArrayList<>()).add(sbn);
        }

        ArrayList<NotificationItem> items = new ArrayList<>();
        for (Map.Entry<String, List<StatusBarNotification>> app : byApp.entrySet()) {
            // A header row carries only the app's label.
            items.add(new NotificationItem(true, appName(app.getKey())));
            for (StatusBarNotification sbn : app.getValue()) {
                Notification notification = sbn.getNotification();
                Bundle extras = notification.extras;
                // A notification without a small icon gets a null icon.
                Drawable icon = notification.getSmallIcon() == null ? null : notification.getSmallIcon().loadDrawable(this);
                // Uses the device's 12- or 24-hour setting, not the lock clock's own setting.
                String time = DateFormat.getTimeFormat(this).format(new Date(sbn.getPostTime()));
                // With hideContent, the title, text and subtext become empty strings while the
                // key, icon and time are kept.
                items.add(new NotificationItem(sbn.getKey(), icon,
                        hideContent ? "" : text(extras.getCharSequence(Notification.EXTRA_TITLE)),
                        hideContent ? "" : text(extras.getCharSequence(Notification.EXTRA_TEXT)),
                        time,
                        hideContent ? "" : text(extras.getCharSequence(Notification.EXTRA_SUB_TEXT))));
            }
        }
        return items;
    }

    List<StatusBarNotification> activeNotifications() {
        // null while the system has not bound this listener.
        StatusBarNotification[] active = getActiveNotifications();
        // Returns a new, modifiable list on each call, which buildItems then sorts in place.
        return active == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(active));
    }

    String appName(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A package whose info cannot be found shows its package name as the header.
            return packageName;
        }
    }

    static String text(CharSequence value) {
        return value == null ? "" : value.toString();
    }
}
