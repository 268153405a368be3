package com.zipoapps.premiumhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.genius.inotify.notificationlockscreen.R;

/**
 * Stand-in for the premium-helper library's calls (the library is not served): billing, ads, rating and the
 * premium offer. Billing answers unpaid; no ad is ever shown.
 */
public class b_2 {
    /** What billing answers: always unpaid here; only test code in this package sets it. */
    static boolean premium;

    /** Whether premium is bought. */
    public static boolean e() {
        return premium;
    }

    /**
     * Called before the app opens a system screen, so that coming back counts as no new start. The
     * stand-in shows nothing at a start, so there is nothing to skip.
     */
    public static void f() {
    }

    /** The home screen's back press: with no exit ad to show, the app may close. */
    public static boolean g(Activity activity) {
        return true;
    }

    /** Interstitial: no ad is shown. */
    public static void h(AppCompatActivity activity, int action) {
    }

    /** Rewarded ad: no ad is shown. */
    public static void i(Activity activity, String action) {
    }

    /** Interstitial load: no ad is loaded. */
    public static void l(Activity activity) {
    }

    /** The premium offer as a dialog. */
    public static void m(FragmentManager fragmentManager) {
        new OfferDialog().show(fragmentManager, "premium_offer");
    }

    /** The premium offer over the given screen. */
    public static void p(AppCompatActivity activity) {
        m(activity.getSupportFragmentManager());
    }

    public static class a_2 {
        /** The rate dialog: the given title and message; rating opens the app's store page. */
        public static void a(Activity activity, String title, String message) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.stub_rate, (dialog, which) -> {
                        String pkg = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                        }
                    })
                    .setNegativeButton(R.string.stub_later, null)
                    .show();
        }
    }

    /** The premium offer, in the layout the configuration names; billing answers a purchase unpaid. */
    public static class OfferDialog extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(PremiumHelper.configuration.offerLayout, container, false);
            view.findViewById(R.id.premium_offer_buy).setOnClickListener(v -> {
                Toast.makeText(requireContext(), R.string.stub_purchase_unpaid, Toast.LENGTH_SHORT).show();
                dismiss();
            });
            view.findViewById(R.id.premium_offer_close).setOnClickListener(v -> dismiss());
            return view;
        }
    }
}
