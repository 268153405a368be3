package helper;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import app.lockscreen.PremiumHelperWrapper;

/**
 * The premium-helper calls the screens make when they leave the app or move between screens.
 */
public class NavigationHelper {

    /**
     * Called before a screen opens a system settings page.
     */
    public static void beforeLeaveApp() {
        PremiumHelperWrapper.showPremium();
    }

    /**
     * The interstitial call made before moving to another screen; the same action code the
     * preview screens pass.
     */
    public static void beforeNavigate(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            PremiumHelperWrapper.showInterstitial((AppCompatActivity) activity, 444);
        }
    }
}
