/*
 * Collects the app's calls into the premium helper and permissions libraries as static methods
 * that keep no state of their own. initPremiumHelper assembles one configuration from string
 * resources, layout ids, HomeActivity and the two private builders, then passes it with the
 * Application to PremiumHelper. Every other public method forwards its arguments to one library
 * call and, where it returns a value, returns that result unchanged.
 */
package app.lockscreen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.app.lockscreeniosdemo.activity.HomeActivity;
import com.zipoapps.ads.config.AdManagerConfiguration;
import com.zipoapps.premiumhelper.PremiumHelper;
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;
import res.StringIds;
import layouts.PremiumLayouts;
import rating.RateOptions;

public class PremiumHelperWrapper {

  /**
   * Resolves all six ad unit ids from string resources with the given context on every call, so
   * the ids are read at call time and not stored here.
   */
  private static AdManagerConfiguration createAdConfig(Context context) {
    return new AdManagerConfiguration.Builder()
      .bannerAd(context.getString(StringIds.bannerAdId))
      .interstitialAd(context.getString(StringIds.interstitialAdId))
      .rewardedAd(context.getString(StringIds.rewardedAdId))
      .nativeAd(context.getString(StringIds.nativeAdId))
      .exitBannerAd(context.getString(StringIds.exitBannerAdId))
      .exitNativeAd(context.getString(StringIds.exitNativeAdId))
      .build();
  }

  /**
   * Builds the rate settings with the STARS mode from RateOptions and the VALIDATE_INTENT option,
   * using a fresh builder on each call.
   */
  private static com.zipoapps.premiumhelper.ui.rate.d_2 createRateConfig(Context context) {
    return new com.zipoapps.premiumhelper.ui.rate.d_2.a_2()
      .c(RateOptions.Mode.STARS)
      .b(com.zipoapps.premiumhelper.ui.rate.e_2.b_2.VALIDATE_INTENT)
      .a();
  }

  public static boolean isPremium() {
    return com.zipoapps.premiumhelper.b_2.e();
  }

  public static boolean hasPermission(Context context, String permission) {
    return com.zipoapps.permissions.a_2.d(context, permission);
  }

  public static void showPremium() {
    com.zipoapps.premiumhelper.b_2.f();
  }

  /**
   * The whole configuration is built before the call, so every string resource it uses is resolved
   * with the Application context at this point.
   */
  public static void initPremiumHelper(Application application) {
    PremiumHelper.g0(application, new PremiumHelperConfiguration.a_2(false)
      .g(HomeActivity.class)
      .f(application.getString(StringIds.mainSku))
      .v(PremiumLayouts.startScreen)
      .l(PremiumLayouts.relaunchScreen)
      .k(PremiumLayouts.relaunchOneTimeScreen)
      .j(createRateConfig(application))
      .a(createAdConfig(application))
      .h(true)
      .q(20L).x(false)
      .n(120L)
      .w(application.getString(StringIds.termsUrl))
      .i(application.getString(StringIds.privacyUrl))
      .u(true).t(true)
      .e());
  }

  public static boolean checkPremium(Activity activity) {
    return com.zipoapps.premiumhelper.b_2.g(activity);
  }

  /**
   * Title and message are read from string resources with the activity before the dialog call.
   */
  public static void showRateDialog(Activity activity) {
    com.zipoapps.premiumhelper.b_2.a_2.a(activity,
      activity.getString(StringIds.rateDialogTitle),
      activity.getString(StringIds.rateDialogMessage));
  }

  /**
   * Takes an int action, while showAd forwards a String action to a different call.
   */
  public static void showInterstitial(AppCompatActivity activity, int action) {
    com.zipoapps.premiumhelper.b_2.h(activity, action);
  }

  public static void showAd(Activity activity, String action) {
    com.zipoapps.premiumhelper.b_2.i(activity, action);
  }

  public static void loadInterstitial(Activity activity) {
    com.zipoapps.premiumhelper.b_2.l(activity);
  }

  public static void showPremiumDialog(FragmentManager fragmentManager) {
    com.zipoapps.premiumhelper.b_2.m(fragmentManager);
  }

  public static void showPremiumScreen(AppCompatActivity appCompatActivity) {
    com.zipoapps.premiumhelper.b_2.p(appCompatActivity);

  }
}
