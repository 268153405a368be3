/*
 * Checks the notification list and music panel of the lock screen against a real
 * NotificationLisenerIOSService set up under Robolectric and seeded with three active
 * notifications from two packages. Only one of those packages is installed with a label. Helpers
 * lay out the RecyclerView at a fixed size and turn each row into a string, so grouping and order
 * are compared as plain lists. Row actions are checked through the intents they send to the
 * listener service; because Robolectric only records started services, the test then delivers
 * those intents itself by calling onStartCommand. Music tests build MediaControllers on stub
 * session controllers and add them to the shadow media session manager, and tearDown resets every
 * static the services share.
 */
package com.app.lockscreeniosdemo.service;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.lockscreeniosdemo.activity.TransparentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import res.R;

import static com.app.lockscreeniosdemo.service.LockScreenServiceTest.enter;
import static com.app.lockscreeniosdemo.service.LockScreenServiceTest.homeStrip;
import static com.app.lockscreeniosdemo.service.LockScreenServiceTest.stripTop;
import static com.app.lockscreeniosdemo.service.LockScreenServiceTest.touch;
import static com.app.lockscreeniosdemo.service.LockScreenServiceTest.idle;
import static com.app.lockscreeniosdemo.service.LockScreenServiceTest.startLock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications and music on the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    Application app;
    SharedPreferences settings;
    NotificationLisenerIOSService listener;
    PendingIntent annaIntent;
    String anna;
    String ben;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Carrier");
        settings = app.getSharedPreferences("lockscreen_setting", 0);
        // Content is shown by default here so that rows carry text; the hide-content test turns it
        // on.
        settings.edit().putBoolean("sb_hide_content", false).commit();

        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(chat);

        // The tests expect the lock screen's rows to come from this listener's active
        // notifications.
        listener = Robolectric.setupService(NotificationLisenerIOSService.class);
        annaIntent = PendingIntent.getActivity(app, 0, new Intent("open.chat"), PendingIntent.FLAG_IMMUTABLE);
        // Post times 1000, 2000 and 3000 set the order: inside a group the later post comes first,
        // and the group with the newest post leads.
        anna = post("com.example.chat", 1, "Anna", "See you", "Group", 1000, annaIntent).getKey();
        post("com.example.mail", 2, "Invoice", "Due", null, 2000, null);
        // Only two keys are kept; the mail notification is never acted on by key.
        ben = post("com.example.chat", 3, "Ben", "Hi", null, 3000, null).getKey();
    }

    @After
    public void tearDown() {
        NotificationLisenerIOSService.instance = null;
        NotificationLisenerIOSService.lockMainView = null;
        MusicControlService.title = null;
        MusicControlService.metadata = null;
        MusicControlService.transportControls = null;
        MusicControlService.playbackState = PlaybackState.STATE_STOPPED;
    }

    StatusBarNotification post(String pkg, int id, String title, String text, String sub, long time, PendingIntent intent) {
        // Channel "c" is used only to build the notification; a null sub-text or content intent is
        // left unset.
        Notification notification = new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText(text).setSubText(sub).setContentIntent(intent).build();
        // The arguments are package, op package, id, null tag, uid 0, pid 0, the notification, the
        // user, a null override group key and the post time.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 0, 0, notification,
                Process.myUserHandle(), null, time);
        // This only adds the notification to the shadow's active list; callers run
        // onNotificationPosted themselves when the listener callback is needed.
        shadowOf(listener).addActiveNotification(sbn);
        return sbn;
    }

    /**
     * Lays the whole list out and reads its rows: "# app" for a header, else title|text|sub-text.
     */
    static List<View> rowViews(View root) {
        RecyclerView list = root.findViewById(R.id.lock_notification_list);
        // An exact 320 × 3000 size makes the RecyclerView lay out every row, since it only creates
        // children for the area it can show.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 3000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> rows(View root) {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews(root)) {
            // A row that has a header title is a header; a missing sub-text reads as empty, giving
            // "Ben|Hi|".
            rows.add(row.findViewById(R.id.header_title) != null ? "# " + text(row, R.id.header_title)
                    : text(row, R.id.item_title) + "|" + text(row, R.id.item_body) + "|" + text(row, R.id.item_subtitle));
        }
        return rows;
    }

    static View row(View root, String title) {
        for (View row : rowViews(root)) {
            // Header rows have no item title and are skipped.
            if (row.findViewById(R.id.item_title) != null && text(row, R.id.item_title).equals(title)) {
                return row;
            }
        }
        // Fails the test and names the missing title.
        throw new AssertionError("no row " + title);
    }

    Intent nextListenerIntent() {
        // Takes the next recorded service start and checks that it targets the listener.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(NotificationLisenerIOSService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void listGroupsNotificationsByAppAndFollowsPostsAndRemovals() {
        View root = startLock().rootView;
        assertEquals(Arrays.asList("# Chat", "Ben|Hi|", "Anna|See you|Group", "# com.example.mail", "Invoice|Due|"), rows(root));
        assertFalse(text(row(root, "Ben"), R.id.item_time).isEmpty());

        StatusBarNotification receipt = post("com.example.mail", 4, "Receipt", "Paid", null, 4000, null);
        listener.onNotificationPosted(receipt);
        // The receipt at 4000 is now the newest post, so the mail group moves ahead of the chat
        // group.
        assertEquals(Arrays.asList("# com.example.mail", "Receipt|Paid|", "Invoice|Due|", "# Chat", "Ben|Hi|", "Anna|See you|Group"), rows(root));

        // Both steps are needed: cancelNotification drops the notification from the active list,
        // and onNotificationRemoved updates the lock list, which returns to its five rows with
        // chat first.
        listener.cancelNotification(receipt.getKey());
        listener.onNotificationRemoved(receipt);
        assertEquals("# Chat", rows(root).get(0));
        assertEquals(5, rows(root).size());
    }

    @Test
    public void clearButtonsCancelARowOrAllOfAnApp() {
        View root = startLock().rootView;

        row(root, "Anna").findViewById(R.id.clear_button).performClick();
        Intent clearRow = nextListenerIntent();
        // A row's clear button sends the "deletenotification" list holding just that row's key.
        assertEquals(Collections.singletonList(anna), clearRow.getStringArrayListExtra("deletenotification"));
        listener.onStartCommand(clearRow, 0, 1);
        assertEquals(Arrays.asList("# Chat", "Ben|Hi|", "# com.example.mail", "Invoice|Due|"), rows(root));

        // Row 0 is now the chat header; its clear button lists the keys of the app's remaining
        // notifications, which is now only one.
        rowViews(root).get(0).findViewById(R.id.header_clear_button).performClick();
        Intent clearApp = nextListenerIntent();
        assertEquals(Collections.singletonList(ben), clearApp.getStringArrayListExtra("deletenotification"));
        listener.onStartCommand(clearApp, 0, 1);
        assertEquals(Arrays.asList("# com.example.mail", "Invoice|Due|"), rows(root));
        // Only the mail notification is still active, so the clears reached the listener.
        assertEquals(1, listener.getActiveNotifications().length);
    }

    @Test
    public void openButtonUnlocksAndSendsTheContentIntentButATapNeedsTheSetting() {
        settings.edit().putBoolean("sb_unlock_passcode", false).commit();
        View root = startLock().rootView;

        // With sb_unlock_passcode false, tapping the row body neither unlocks nor sends anything.
        row(root, "Anna").findViewById(R.id.item_container).performClick();
        assertEquals(View.VISIBLE, root.getVisibility());
        assertNull(shadowOf(app).getNextStartedService());

        row(root, "Anna").findViewById(R.id.open_button).performClick();
        assertEquals(View.INVISIBLE, root.getVisibility());
        Intent open = nextListenerIntent();
        // The open button sends the row's key as "opennotification".
        assertEquals(anna, open.getStringExtra("opennotification"));
        listener.onStartCommand(open, 0, 1);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(7, shown.getIntExtra("ACTIVITY_CALL", 0));
        // The listener starts TransparentActivity with ACTIVITY_CALL 7 and the same PendingIntent
        // object that was posted.
        assertSame(annaIntent, shown.getParcelableExtra("pendingIntent"));

        // A notification without a content intent has nothing to open.
        listener.onStartCommand(new Intent().putExtra("opennotification", ben), 0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withTheSimplePasscodeTheNotificationOpensAfterTheRightCode() {
        settings.edit().putBoolean("sb_simple_passcode", true).putString("pass_code", "123456")
                .putBoolean("sb_unlock_passcode", true).commit();
        View root = startLock().rootView;

        row(root, "Anna").findViewById(R.id.item_container).performClick();
        // With the passcode options on, tapping the row opens the keypad and sends nothing yet.
        assertEquals(View.VISIBLE, root.findViewById(R.id.lock_container).getVisibility());
        assertNull(shadowOf(app).getNextStartedService());

        enter(root, "123456");
        assertEquals(View.INVISIBLE, root.getVisibility());
        // The open request is sent only after the right code unlocks.
        assertEquals(anna, nextListenerIntent().getStringExtra("opennotification"));
    }

    @Test
    public void aWrongCodeKeepsTheTappedNotificationAndLeavingTheKeypadDropsIt() {
        settings.edit().putBoolean("sb_simple_passcode", true).putString("pass_code", "123456")
                .putBoolean("sb_unlock_passcode", true).commit();
        LockScreenService lock = startLock();
        View root = lock.rootView;

        row(root, "Anna").findViewById(R.id.item_container).performClick();
        // A wrong code keeps the tapped notification pending, so the right code still opens it.
        enter(root, "111111");
        assertEquals(app.getString(R.string.wrong_passcode), text(root, R.id.hint_text));
        enter(root, "123456");
        assertEquals(View.INVISIBLE, root.getVisibility());
        assertEquals(anna, nextListenerIntent().getStringExtra("opennotification"));

        // A new start resets the screen before the second scenario.
        lock.onStartCommand(new Intent(), 0, 2);
        row(root, "Anna").findViewById(R.id.item_container).performClick();
        // Cancel drops the pending notification, so unlocking through the home strip afterwards
        // sends no open request.
        root.findViewById(R.id.cancel_text).performClick();
        touch(homeStrip(root), MotionEvent.ACTION_DOWN, stripTop() + 50);
        touch(homeStrip(root), MotionEvent.ACTION_MOVE, stripTop() + 40);
        enter(root, "123456");
        assertEquals(View.INVISIBLE, root.getVisibility());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void onAFreshInstallTheLockScreenFollowsTheSecuritySwitchesOff() {
        // Clearing every setting checks the behaviour with empty preferences: content shown, no
        // music panel and no action on a tap.
        settings.edit().clear().commit();
        // Setting the static title directly stands for a track being known without a running music
        // service.
        MusicControlService.title = "Song";
        View root = startLock().rootView;
        assertEquals("Anna|See you|Group", rows(root).get(2));
        assertEquals(View.GONE, root.findViewById(R.id.lock_music_panel).getVisibility());
        row(root, "Anna").findViewById(R.id.item_container).performClick();
        assertEquals(View.VISIBLE, root.getVisibility());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void musicControlOffHoldsForEachNewlyBuiltLockView() {
        settings.edit().putBoolean("sb_music_control", false).commit();
        MusicControlService.title = "Song";
        LockScreenService lock = startLock();
        assertEquals(View.GONE, lock.rootView.findViewById(R.id.lock_music_panel).getVisibility());

        settings.edit().putBoolean("sb_themeX", false).commit();
        // The theme change rebuilds the lock view, and the panel must still stay hidden.
        lock.onStartCommand(new Intent(), 0, 2);
        idle(300);
        assertEquals(View.GONE, lock.rootView.findViewById(R.id.lock_music_panel).getVisibility());
    }

    @Test
    public void hideContentShowsNoNotificationText() {
        settings.edit().putBoolean("sb_hide_content", true).commit();
        View root = startLock().rootView;
        // Hidden content blanks the title, text and sub-text of every row, while the headers keep
        // their app names.
        assertEquals(Arrays.asList("# Chat", "||", "||", "# com.example.mail", "||"), rows(root));
    }

    @Test
    public void musicPanelShowsTheTrackAndDrivesTheSession() {
        List<String> calls = new ArrayList<>();
        // The proxy records the name of every session call; the Object methods get identity
        // behaviour so that the token and controller can hash and compare the session.
        ISessionController session = (ISessionController) Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        case "toString": return "session";
                        default: calls.add(method.getName()); return null;
                    }
                });
        MediaController controller = new MediaController(app, new MediaSession.Token(Process.myUid(), session));
        shadowOf(controller).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").build());
        // Playing at speed 1.
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        ((ShadowMediaSessionManager) Shadow.extract(app.getSystemService(Context.MEDIA_SESSION_SERVICE))).addController(controller);

        settings.edit().putBoolean("sb_music_control", true).commit();
        LockScreenService lock = startLock();
        View root = lock.rootView;
        // The panel stays hidden until MusicControlService is running, even though the setting is
        // on.
        assertEquals(View.GONE, root.findViewById(R.id.lock_music_panel).getVisibility());
        Robolectric.setupService(MusicControlService.class);
        idle(50);
        assertEquals(View.VISIBLE, root.findViewById(R.id.lock_music_panel).getVisibility());
        assertEquals("Song", text(root, R.id.lock_music_title));
        assertEquals("Band", text(root, R.id.lock_music_artist));
        // While playing, the button shows the pause label, and a click is expected to reach the
        // session as "pause".
        assertEquals(app.getString(R.string.lock_pause), text(root, R.id.lock_music_play));
        root.findViewById(R.id.lock_music_play).performClick();
        assertTrue(calls.contains("pause"));

        PlaybackState paused = new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 0).build();
        // setPlaybackState only changes what the controller reports; executeOnPlaybackStateChanged
        // delivers the callback that the service listens for.
        shadowOf(controller).setPlaybackState(paused);
        shadowOf(controller).executeOnPlaybackStateChanged(paused);
        idle(50);
        assertEquals(app.getString(R.string.lock_play), text(root, R.id.lock_music_play));
        root.findViewById(R.id.lock_music_play).performClick();
        assertTrue(calls.contains("play"));

        settings.edit().putBoolean("sb_music_control", false).commit();
        // Turning music control off and starting again hides the panel straight away, with no idle
        // needed.
        lock.onStartCommand(new Intent(), 0, 2);
        assertEquals(View.GONE, root.findViewById(R.id.lock_music_panel).getVisibility());
    }

    MediaController controller(int state) {
        // ISessionController.Default is a no-op stub; only the playback state matters for these
        // controllers.
        MediaController controller = new MediaController(app, new MediaSession.Token(Process.myUid(), new ISessionController.Default()));
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(state, 0, 1).build());
        return controller;
    }

    @Test
    public void musicFollowsThePlayingSessionAndLetsGoOfTheOnesItLeaves() {
        ShadowMediaSessionManager sessions = Shadow.extract(app.getSystemService(Context.MEDIA_SESSION_SERVICE));
        MediaController paused = controller(PlaybackState.STATE_PAUSED);
        MediaController playing = controller(PlaybackState.STATE_PLAYING);
        sessions.addController(paused);
        sessions.addController(playing);
        MusicControlService music = Robolectric.setupService(MusicControlService.class);
        // The playing controller is chosen even though the paused one was added first.
        assertSame(playing, music.mediaController);

        // A session that clears its state stops the panel.
        shadowOf(playing).setPlaybackState(null);
        shadowOf(playing).executeOnPlaybackStateChanged(null);
        idle(50);
        // A null state from the followed session sets the shared state to STOPPED.
        assertEquals(PlaybackState.STATE_STOPPED, MusicControlService.playbackState);

        sessions.clearControllers();
        sessions.addController(paused);
        // Once the playing session is gone, the service follows the paused one and is expected to
        // have removed its callbacks from the session it left.
        assertSame(paused, music.mediaController);
        assertTrue(shadowOf(playing).getCallbacks().isEmpty());
    }
}
