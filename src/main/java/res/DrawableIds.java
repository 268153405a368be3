/*
 * Gives Java names to generated R.drawable ids; some names differ from their resource (pinDotEmpty
 * is pin_dot_empty, SWITCH_ON is ic_on), so search by value before renaming a drawable.
 */
package res;

/**
 * Drawable ids of the app's resources, read by the screens and lock views.
 */
public final class DrawableIds {
    public static final int camera = R.drawable.camera;
    public static final int flashlight = R.drawable.flashlight;
    public static final int flashlight_on = R.drawable.flashlight_on;
    public static final int gradient = R.drawable.gradient;
    public static final int gradient_active = R.drawable.gradient_active;
    public static final int ic_radio_checked = R.drawable.ic_radio_checked;
    public static final int ic_radio_unchecked = R.drawable.ic_radio_unchecked;
    public static final int pinDotEmpty = R.drawable.pin_dot_empty;
    public static final int pinDotFilled = R.drawable.pin_dot_filled;
    /**
     * The settings tests read a toggle's drawable id and expect SWITCH_ON when its stored flag is
     * true and SWITCH_OFF when it is false.
     */
    public static final int SWITCH_OFF = R.drawable.ic_off;
    public static final int SWITCH_ON = R.drawable.ic_on;
}
