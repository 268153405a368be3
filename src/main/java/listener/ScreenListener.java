package listener;

/**
 * The settings that the service hands to a lock view, each named in the comment by its key in
 * "lockscreen_setting".
 */
public interface ScreenListener {

    // sb_simple_passcode
    void setPasscodeEnabled(boolean enable);

    // sb_unlock_passcode
    void setEnterAllowed(boolean allowed);

    // sb_hide_content
    void setHideContent(boolean visible);

    // sb_music_control
    void setMusicControlVisible(boolean visible);

    // sb_time_24h
    void setTime24h(boolean enable);

    // sb_vibration
    void setVibration(boolean allowed);

    // sb_unlock_sound
    void setUnlockSound(boolean visible);

    // pass_code
    void setPasscodeText(String passcode);

    // sb_battery_percentage
    void setBatteryPercentageVisible(boolean visible);

    // wall_name, is_apple_wall
    void setWallpaper(String name, boolean fromAssets);

    // swipe_unlock_text
    void setSwipeUnlockText(String text);

    // slide_unlock_text
    void setSlideUnlockText(String text);

    // carrier_name
    void setCarrierName(String text);

    // null: the view reads the state itself
    void updateWifiIcon(Boolean enable);

    // null: the view reads the state itself
    void updateBluetoothIcon(Boolean enable);
}
