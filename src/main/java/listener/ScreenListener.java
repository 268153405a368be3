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
    void setLeftIconVisible(boolean visible);

    // sb_music_control
    void setStatusVisible(boolean visible);

    // sb_time_24h
    void setDndEnabled(boolean enable);

    // sb_vibration
    void setUnlockAllowed(boolean allowed);

    // sb_unlock_sound
    void setKeypadVisible(boolean visible);

    // pass_code
    void setPasscodeText(String passcode);

    // sb_battery_percentage
    void setPasscodeHintVisible(boolean visible);

    // wall_name, is_apple_wall
    void setWallpaper(String name, boolean fromAssets);

    // swipe_unlock_text
    void setTimeText(String text);

    // slide_unlock_text
    void onPasscodeReset(String text);

    // carrier_name
    void onPasscodeChanged(String text);

    // null: the view reads the state itself
    void updateWifiIcon(Boolean enable);

    // null: the view reads the state itself
    void updateBluetoothIcon(Boolean enable);
}
