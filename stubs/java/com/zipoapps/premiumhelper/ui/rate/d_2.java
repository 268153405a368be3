package com.zipoapps.premiumhelper.ui.rate;

import rating.RateOptions;

/**
 * Stand-in for the premium-helper library's rate-dialog settings (the library is not served). The stand-in's
 * rate dialog is a plain dialog with the title and message it is given, so the settings are taken and not
 * kept.
 */
public class d_2 {

    public static class a_2 {
        public a_2 c(RateOptions.Mode mode) {
            return this;
        }

        public a_2 b(e_2.b_2 linkOption) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
