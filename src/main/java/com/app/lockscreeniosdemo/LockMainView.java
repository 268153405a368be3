/*
 * Inflates one layout and keeps its clock, music and notification widgets, which are fed from
 * three sources. A broadcast receiver handles time ticks, time or zone changes and the music
 * service's update action. The static fields of MusicControlService are read on each music update
 * and by the play button. NotificationLisenerIOSService gets this view through showOn and pushes
 * the notification list through setNotifications. Each setter stores one setting and redraws only
 * the part it affects.
 */
package com.app.lockscreeniosdemo;

import listener.ThemeListener;

import app.home.LockHomeAdapter;
import app.home.NotificationItem;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.session.PlaybackState;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lockscreeniosdemo.service.MusicControlService;
import com.app.lockscreeniosdemo.service.NotificationLisenerIOSService;

import res.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The main lock page of both themes: clock and date, the music panel and the notification list.
 */
public class LockMainView {

    public View settingsButton;
    /**
     * The notification service reads this field each time it builds the list, so a direct change
     * takes effect only at the next rebuild; setHideContent rebuilds at once.
     */
    public boolean hideContent = false;

    Context context;
    RelativeLayout view;
    TextView timeText;
    TextView dateText;
    View musicPanel;
    TextView musicTitle;
    TextView musicArtist;
    Button playButton;
    LockHomeAdapter adapter;
    /**
     * Defaults are a 24-hour clock and a visible music panel until a setter changes them.
     */
    boolean time24h = true;
    boolean musicVisible = true;

    @SuppressLint("WrongConstant")
    public LockMainView(Context context, ThemeListener listener) {
        this.context = context;
        // Inflated without a parent, so the caller must add getView() to its own container.
        view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.lock_main_view, null);
        settingsButton = view.findViewById(R.id.lock_settings_button);
        timeText = view.findViewById(R.id.lock_time);
        dateText = view.findViewById(R.id.lock_date);
        musicPanel = view.findViewById(R.id.lock_music_panel);
        musicTitle = view.findViewById(R.id.lock_music_title);
        musicArtist = view.findViewById(R.id.lock_music_artist);
        playButton = view.findViewById(R.id.lock_music_play);
        // Toggles by the last playback state the music service recorded; with no transport
        // controls yet the tap does nothing, and the label changes only when the update broadcast
        // arrives.
        playButton.setOnClickListener(v -> {
            if (MusicControlService.transportControls == null) {
                return;
            }
            if (MusicControlService.playbackState == PlaybackState.STATE_PLAYING) {
                MusicControlService.transportControls.pause();
            } else {
                MusicControlService.transportControls.play();
            }
        });

        RecyclerView list = view.findViewById(R.id.lock_notification_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new LockHomeAdapter(context, new ArrayList<>(), listener);
        list.setAdapter(adapter);

        // A minute tick, a clock change or a zone change redraws the clock; the media action
        // redraws the music panel instead.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(MusicControlService.MEDIA_UPDATE_ACTION);
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (MusicControlService.MEDIA_UPDATE_ACTION.equals(intent.getAction())) {
                    updateMusic();
                } else {
                    updateClock();
                }
            }
        }, filter, ContextCompat.RECEIVER_EXPORTED);

        // Drawn once now, because the first tick broadcast arrives only at the next minute.
        updateClock();
        updateMusic();
        // Called last, after the adapter exists, because a running service calls setNotifications
        // during this call.
        NotificationLisenerIOSService.showOn(this);
    }

    public RelativeLayout getView() {
        return view;
    }

    /**
     * The service calls this with each new list of the active notifications.
     */
    public void setNotifications(ArrayList<NotificationItem> items) {
        adapter.setItems(items);
    }

    // sb_hide_content: the list is built again without the notifications' text.
    public void setHideContent(boolean hideContent) {
        // Stored before asking the service, because buildItems reads this field; if the service is
        // not running the list stays as it is until its next update.
        this.hideContent = hideContent;
        NotificationLisenerIOSService.showOn(this);
    }

    // sb_music_control
    public void setMusicControlVisible(boolean visible) {
        musicVisible = visible;
        updateMusic();
    }

    // sb_time_24h
    public void setTime24h(boolean time24h) {
        this.time24h = time24h;
        updateClock();
    }

    void updateClock() {
        Date now = new Date();
        // At 14:05, "HH:mm" gives "14:05" and "h:mm" gives "2:05"; neither pattern shows an AM/PM
        // marker.
        timeText.setText(new SimpleDateFormat(time24h ? "HH:mm" : "h:mm", Locale.getDefault()).format(now));
        // Full weekday name, full month name and day of month, in the device locale.
        dateText.setText(new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(now));
    }

    /**
     * The panel shows while the setting is on and a media session has a track.
     */
    @SuppressLint("WrongConstant")
    void updateMusic() {
        // The title alone decides whether a track exists; the artist is set as it is.
        if (!musicVisible || MusicControlService.title == null) {
            musicPanel.setVisibility(View.GONE);
            return;
        }
        musicTitle.setText(MusicControlService.title);
        musicArtist.setText(MusicControlService.artist);
        // The label names the action a tap would take: pause while playing, play otherwise.
        playButton.setText(MusicControlService.playbackState == PlaybackState.STATE_PLAYING ? R.string.lock_pause : R.string.lock_play);
        musicPanel.setVisibility(View.VISIBLE);
    }
}
