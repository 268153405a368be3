/*
 * Follows the device's active media session and publishes its state through static fields and a
 * MEDIA_UPDATE_ACTION broadcast. Running as a notification listener, it passes its own component
 * name to MediaSessionManager to list active sessions and to be told when they change, choosing a
 * controller that is playing if there is one. A single lazily created MediaController.Callback
 * updates metadata, playbackState and position as the session changes. Every path ends in
 * updateMediaInfo, which derives artist, title, album and art from the metadata and sends the
 * broadcast; the broadcast carries no extras, so the static fields are the only place these values
 * are exposed.
 */
package com.app.lockscreeniosdemo.service;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.List;

public class MusicControlService extends NotificationListenerService implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Set true only after the sessions listener was registered in onCreate without a
     * SecurityException; set false in onDestroy.
     */
    public static boolean connected = false;
    public static String MEDIA_UPDATE_ACTION = "com.lockscreen.MEDIA_UPDATE";
    /**
     * Static like the fields below, so the values survive across instances and can be read
     * anywhere in the process.
     */
    public static int playbackState = PlaybackState.STATE_STOPPED;
    public static Bitmap albumArt;
    public static String artist;
    public static String title;
    public static String album;
    public static long duration;
    public static long position;
    public static MediaController.TransportControls transportControls;
    public static MediaMetadata metadata;
    String tag = "MusicControlService";
    MediaController.Callback controllerCallback = null;
    MediaSessionManager.OnActiveSessionsChangedListener sessionsListener = null;
    public MediaController mediaController;
    private ComponentName componentName;
    private MediaSessionManager sessionManager;

    /**
     * The MediaPlayer and audio-focus callbacks do nothing here, and onError reports the error as
     * unhandled by returning false.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Creates the callback only once, so the same instance registered on a controller is the one
     * later passed to unregisterCallback.
     */
    public void registerControllerCallback() {
        if (controllerCallback == null) {
            controllerCallback = new MediaController.Callback() {
                @Override
                public void onAudioInfoChanged(MediaController.PlaybackInfo info) {
                    super.onAudioInfoChanged(info);
                }

                @Override
                public void onExtrasChanged(Bundle extras) {
                    super.onExtrasChanged(extras);
                }

                @Override
                public void onMetadataChanged(MediaMetadata _metadata) {
                    super.onMetadataChanged(_metadata);
                    metadata = _metadata;
                    updateMediaInfo();
                }

                @SuppressLint("WrongConstant")
                @Override
                public void onPlaybackStateChanged(PlaybackState state) {
                    super.onPlaybackStateChanged(state);
                    // A null state is treated as stopped.
                    if (state == null) {
                        playbackState = PlaybackState.STATE_STOPPED;
                        updateMediaInfo();
                        return;
                    }
                    playbackState = state.getState();
                    position = state.getPosition();
                    Log.i(tag, "current: " + state.getPosition() + "last" + state.getLastPositionUpdateTime() + "Extra");
                    updateMediaInfo();
                }

                @Override
                public void onQueueChanged(List<MediaSession.QueueItem> queue) {
                    super.onQueueChanged(queue);
                }

                @Override
                public void onQueueTitleChanged(CharSequence title) {
                    super.onQueueTitleChanged(title);
                }

                @Override
                public void onSessionDestroyed() {
                    super.onSessionDestroyed();
                    mediaController = null;
                    transportControls = null;
                    playbackState = PlaybackState.STATE_STOPPED;
                    metadata = null;
                    position = 0;
                    updateMediaInfo();
                }

                @Override
                public void onSessionEvent(String event, Bundle extras) {
                    // Any custom session event resets the position to 0.
                    super.onSessionEvent(event, extras);
                    position = 0;
                    updateMediaInfo();
                }
            };

        }
    }

    @SuppressLint("WrongConstant")
    public void updateMediaInfo() {
        // playbackState is refreshed from the controller by a second getPlaybackState call; a
        // NullPointerException from it is ignored and the previous value kept.
        if (mediaController != null && mediaController.getPlaybackState() != null) {
            try {
                playbackState = mediaController.getPlaybackState().getState();
            } catch (NullPointerException e) {

            }

        }

        // With no usable session, or when stopped, the text fields are cleared only if metadata is
        // null; a stopped session that still has metadata keeps its last values.
        if (mediaController == null || metadata == null || transportControls == null || playbackState == PlaybackState.STATE_STOPPED) {
            if (metadata == null) {
                artist = null;
                album = null;
                title = null;
                albumArt = null;
            }
        } else {
            duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
            Log.i(tag, "" + duration);
            // Art falls back from ART to ALBUM_ART to DISPLAY_ICON.
            albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);

            if (albumArt == null)
                albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
            if (albumArt == null)
                albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON);

            artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            if (title == null)
                title = metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE);
            album = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
            // Artist falls back through album artist, author, display subtitle, writer and
            // composer, then to an empty string.
            if (artist == null) artist = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST);
            if (artist == null)
                artist = metadata.getString(MediaMetadata.METADATA_KEY_AUTHOR);
            if (artist == null)
                artist = metadata.getString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE);
            if (artist == null) artist = metadata.getString(MediaMetadata.METADATA_KEY_WRITER);
            if (artist == null) artist = metadata.getString(MediaMetadata.METADATA_KEY_COMPOSER);
            if (artist == null) {
                artist = "";
            }
            if (title == null) title = "";
            if (album == null) album = "";
            // An album that is missing or empty becomes the device model, e.g. null becomes "" and
            // then Build.MODEL.
            if (album.equals("")) album = Build.MODEL;
        }
        // Sent on every call, including after clearing.
        Intent info = new Intent(MEDIA_UPDATE_ACTION);
        sendBroadcast(info);
    }

    /**
     * Returns the first controller that is playing, else the first in the list, else null;
     * transportControls is set to match. Example: for [paused A, playing B] it returns B; for an
     * empty list it returns null and sets the state to stopped.
     */
    public MediaController selectActiveController(List<MediaController> controllers) {
        MediaController active = null;
        for (int i = 0; i < controllers.size(); i++) {
            active = controllers.get(i);
            if (active != null && active.getPlaybackState() != null && active.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                transportControls = active.getTransportControls();
                return active;
            }
        }
        if (controllers.size() > 0) {
            active = controllers.get(0);
            transportControls = active.getTransportControls();
        }

        if (active == null) {
            transportControls = null;
            playbackState = PlaybackState.STATE_STOPPED;
        }

        return active;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(tag, "service create");
        // This component name is what getActiveSessions and addOnActiveSessionsChangedListener are
        // called with.
        componentName = new ComponentName(this, MusicControlService.class);
        sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);

        // Both session-manager calls throw SecurityException when notification access is not
        // granted; connected then stays false, and finally still publishes the current state.
        try {
            sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> controllers) {
                    // The shared callback is removed from the old controller before switching, so
                    // only one controller notifies it.
                    if (mediaController != null) mediaController.unregisterCallback(controllerCallback);
                    mediaController = selectActiveController(controllers);

                    if (mediaController == null) {
                        playbackState = PlaybackState.STATE_STOPPED;
                        metadata = null;
                        updateMediaInfo();
                        return;
                    }
                    registerControllerCallback();
                    mediaController.registerCallback(controllerCallback);
                    metadata = mediaController.getMetadata();
                    position = 0;
                    updateMediaInfo();
                }
            };

            sessionManager.addOnActiveSessionsChangedListener(sessionsListener, componentName);

            mediaController = selectActiveController(sessionManager.getActiveSessions(componentName));
            if (mediaController != null) {
                this.registerControllerCallback();
                mediaController.registerCallback(controllerCallback);
                metadata = mediaController.getMetadata();
                mediaController.getSessionToken();
                position = 0;
                updateMediaInfo();
            }
            connected = true;
        } catch (SecurityException e) {

        } finally {
            position = 0;
            updateMediaInfo();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the controller and stops listening; metadata and the text fields keep their last
        // values.
        playbackState = PlaybackState.STATE_STOPPED;
        if (mediaController != null) mediaController.unregisterCallback(controllerCallback);
        mediaController = null;
        transportControls = null;
        connected = false;
        sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Retries picking a controller only when none is held, for instance after onCreate failed
        // the permission check.
        if (mediaController == null) {
            try {
                mediaController = selectActiveController(sessionManager.getActiveSessions(componentName));
                if (mediaController != null) {
                    registerControllerCallback();
                    mediaController.registerCallback(controllerCallback);
                    metadata = mediaController.getMetadata();
                }
            } catch (SecurityException e) {

            } finally {
                position = 0;
                updateMediaInfo();
            }
        }
        return START_STICKY;
    }

    /**
     * Notification callbacks are left empty; only the session tracking above is used.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }
}
