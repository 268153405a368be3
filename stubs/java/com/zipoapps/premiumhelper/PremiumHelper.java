package com.zipoapps.premiumhelper;

import android.app.Application;

import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

/**
 * Stand-in for the premium-helper library's start (the library is not served): keeps the application and
 * the configuration for the other stand-ins.
 */
public class PremiumHelper {
    public static Application application;
    public static PremiumHelperConfiguration configuration;

    public static void g0(Application app, PremiumHelperConfiguration config) {
        application = app;
        configuration = config;
    }
}
