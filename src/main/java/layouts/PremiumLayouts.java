package layouts;

import res.R;

/**
 * Layouts of the premium offer screens; the start, relaunch and one-time relaunch offers share one.
 */
public final class PremiumLayouts {
    public static final int startScreen = R.layout.premium_offer;
    public static final int relaunchScreen = R.layout.premium_offer;
    public static final int relaunchOneTimeScreen = R.layout.premium_offer;
}
