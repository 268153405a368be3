package com.zipoapps.premiumhelper.configuration.appconfig;

import android.app.Activity;

import com.zipoapps.ads.config.AdManagerConfiguration;
import com.zipoapps.premiumhelper.ui.rate.d_2;

/**
 * Stand-in for the premium-helper library's configuration (the library is not served). It keeps what the
 * stand-in uses: the main activity that the splash opens and the layout of the premium offer. The stand-in
 * sells nothing, shows no ad and no offer at a relaunch, so the other settings are taken and not kept.
 */
public class PremiumHelperConfiguration {
    public final Class<? extends Activity> mainActivityClass;
    public final int offerLayout;

    private PremiumHelperConfiguration(Class<? extends Activity> mainActivityClass, int offerLayout) {
        this.mainActivityClass = mainActivityClass;
        this.offerLayout = offerLayout;
    }

    public static class a_2 {
        private Class<? extends Activity> mainActivityClass;
        private int offerLayout;

        public a_2(boolean debug) {
        }

        /** The main activity, opened when the splash is done. */
        public a_2 g(Class<? extends Activity> mainActivityClass) {
            this.mainActivityClass = mainActivityClass;
            return this;
        }

        public a_2 f(String sku) {
            return this;
        }

        /** The layout of the premium offer. */
        public a_2 v(int layout) {
            offerLayout = layout;
            return this;
        }

        public a_2 l(int layout) {
            return this;
        }

        public a_2 k(int layout) {
            return this;
        }

        public a_2 j(d_2 rateConfiguration) {
            return this;
        }

        public a_2 a(AdManagerConfiguration adConfiguration) {
            return this;
        }

        public a_2 h(boolean value) {
            return this;
        }

        public a_2 q(long value) {
            return this;
        }

        public a_2 x(boolean value) {
            return this;
        }

        public a_2 n(long value) {
            return this;
        }

        public a_2 w(String termsUrl) {
            return this;
        }

        public a_2 i(String privacyUrl) {
            return this;
        }

        public a_2 u(boolean value) {
            return this;
        }

        public a_2 t(boolean value) {
            return this;
        }

        public PremiumHelperConfiguration e() {
            return new PremiumHelperConfiguration(mainActivityClass, offerLayout);
        }
    }
}
