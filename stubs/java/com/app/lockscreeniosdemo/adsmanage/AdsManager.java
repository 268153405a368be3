package com.app.lockscreeniosdemo.adsmanage;

import android.app.Activity;
import android.content.Intent;

import com.zipoapps.premiumhelper.PremiumHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Stand-in for the ads and cross-promotion service (not served): shows no ad, and lists the promoted apps
 * of the bundled asset trending_apps.json.
 */
public class AdsManager {
    public static final String EXTRA_FROM_GET_STARTED = "from_get_started";
    public static final String EXTRA_SHOW_BACK_BUTTON = "show_back_button";

    public static final AppData appData = new AppData();

    /** Sets up the screen's ads: no ad is shown. */
    public static void setupAds(Activity activity, boolean withAds) {
    }

    /** Opens the screen; no ad is shown before it. */
    public static void startActivityWithAd(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /** One promoted app. */
    public static class App {
        public final String name;
        public final String packageName;

        App(String name, String packageName) {
            this.name = name;
            this.packageName = packageName;
        }
    }

    /** The promoted apps, read from the asset at the first call. */
    public static class AppData {
        private List<App> startAppList;
        private List<App> inAppList;

        public List<App> getStartAppList() {
            load();
            return startAppList;
        }

        public List<App> getInAppList() {
            load();
            return inAppList;
        }

        private synchronized void load() {
            if (startAppList != null) {
                return;
            }
            try (InputStream in = PremiumHelper.application.getAssets().open("trending_apps.json")) {
                JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                startAppList = read(json.getJSONArray("start"));
                inAppList = read(json.getJSONArray("in_app"));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("trending_apps.json cannot be read", e);
            }
        }

        private static List<App> read(JSONArray array) throws JSONException {
            List<App> apps = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject app = array.getJSONObject(i);
                apps.add(new App(app.getString("name"), app.getString("package")));
            }
            return apps;
        }
    }
}
