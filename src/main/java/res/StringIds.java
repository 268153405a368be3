/*
 * Gives Java names to generated R.string ids: screen texts, passcode prompts and errors, defaults
 * for the unlock texts, ad unit ids, the purchase SKU and policy links; the names mix styles and
 * some differ from their resource name, and swip_to_unlock stays as spelled.
 */
package res;

/**
 * String ids of the app's resources, read by the screens and lock views.
 */
public final class StringIds {
    public static final int appName = R.string.app_name;
    /**
     * Ad unit ids, like mainSku and the policy links below, come from string resources, so
     * changing one needs only a resource edit.
     */
    public static final int bannerAdId = R.string.banner_ad_id;
    public static final int cameraPermissionDenied = R.string.camera_permission_denied;
    public static final int confirmPasscode = R.string.confirm_passcode;
    public static final int default_carrier = R.string.default_carrier;
    public static final int enterNewPasscode = R.string.enter_new_passcode;
    public static final int enterOldPasscode = R.string.enter_old_passcode;
    public static final int exitBannerAdId = R.string.exit_banner_ad_id;
    public static final int exitNativeAdId = R.string.exit_native_ad_id;
    public static final int interstitialAdId = R.string.interstitial_ad_id;
    public static final int mainSku = R.string.main_sku;
    public static final int nativeAdId = R.string.native_ad_id;
    public static final int passcodeMismatch = R.string.passcode_mismatch;
    public static final int PERMISSION_ACTION = R.string.permission_action;
    public static final int PERMISSION_DONE = R.string.permission_done;
    public static final int PERMISSION_MESSAGE = R.string.permission_message;
    public static final int PERMISSION_TITLE = R.string.permission_title;
    /**
     * SettingsScreensTest expects the general settings status line to show PREMIUM_INACTIVE while
     * unpaid and PREMIUM_ACTIVE once the paid state is set and the screen resumes.
     */
    public static final int PREMIUM_ACTIVE = R.string.premium_active;
    public static final int PREMIUM_INACTIVE = R.string.premium_inactive;
    public static final int privacyUrl = R.string.privacy_url;
    public static final int rateDialogMessage = R.string.rate_dialog_message;
    public static final int rateDialogTitle = R.string.rate_dialog_title;
    public static final int rewardedAdId = R.string.rewarded_ad_id;
    public static final int samePasscode = R.string.same_passcode;
    public static final int slide_to_unlock = R.string.slide_to_unlock;
    /**
     * SLIDE_UNLOCK_TEXT_DEFAULT and SWIPE_UNLOCK_TEXT_DEFAULT prefill the unlock-text dialog when
     * nothing is stored under slide_unlock_text or swipe_unlock_text; slide_to_unlock and
     * swip_to_unlock are separate resources, so editing one pair leaves the other unchanged.
     */
    public static final int SLIDE_UNLOCK_TEXT_DEFAULT = R.string.slide_unlock_text_default;
    public static final int swip_to_unlock = R.string.swip_to_unlock;
    public static final int SWIPE_UNLOCK_TEXT_DEFAULT = R.string.swipe_unlock_text_default;
    public static final int termsUrl = R.string.terms_url;
    public static final int wallpaper_applied = R.string.wallpaper_applied;
    public static final int wallpaper_failed = R.string.wallpaper_failed;
    public static final int wrongPasscode = R.string.wrong_passcode;
}
