/*
 * Drives the passcode set-up and change activities through their digit buttons under Robolectric.
 * After each step the tests check the hint text, the count of filled pin dots, the latest toast
 * and the code stored under "pass_code" in the "lockscreen_setting" preferences. The helpers type
 * a digit string, read the hint and count filled dots. The change test writes an old code before
 * building its activity, so that the first screen has a code to check against.
 */
package com.app.lockscreeniosdemo.lockView;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import res.DrawableIds;
import res.IdRes;
import res.StringIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The passcode set-up and change screens, driven through their pin pads.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeScreensTest {

    /**
     * Indexed by digit value, so PADS[d] is the button for digit d; the order 0 to 9 must be kept.
     */
    private static final int[] PADS = {IdRes.digit0, IdRes.digit1, IdRes.digit2, IdRes.digit3, IdRes.digit4,
            IdRes.digit5, IdRes.digit6, IdRes.digit7, IdRes.digit8, IdRes.digit9};

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The tests read and seed the stored code here, so this file name must match the one the
        // activities use.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
    }

    private static void type(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns '7' into 7; a non-digit character would index outside PADS and
            // throw.
            activity.findViewById(PADS[digit - '0']).performClick();
        }
    }

    private static String hint(Activity activity) {
        return ((TextView) activity.findViewById(IdRes.hintText)).getText().toString();
    }

    private static int filledDots(Activity activity) {
        int filled = 0;
        for (int id : new int[]{IdRes.pinDot1, IdRes.pinDot2, IdRes.pinDot3, IdRes.pinDot4, IdRes.pinDot5, IdRes.pinDot6}) {
            // A dot counts as filled only when Robolectric recorded that its background was
            // created from the filled-dot drawable.
            if (shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId() == DrawableIds.pinDotFilled) {
                filled++;
            }
        }
        return filled;
    }

    @Test
    public void setupAsksForAConfirmationAndStoresOnlyAMatchingCode() {
        InotifyPinLockActivity pin = Robolectric.buildActivity(InotifyPinLockActivity.class).setup().get();
        assertEquals(pin.getString(StringIds.enterNewPasscode), hint(pin));
        // "129" fills three dots, delete drops one to leave "12", and "3456" then completes the
        // six-digit code 123456, which moves to the confirm step with the dots cleared.
        type(pin, "129");
        assertEquals(3, filledDots(pin));
        pin.findViewById(IdRes.deleteText).performClick();
        assertEquals(2, filledDots(pin));
        type(pin, "3456");
        assertEquals(pin.getString(StringIds.confirmPasscode), hint(pin));
        assertEquals(0, filledDots(pin));

        // "123450" differs from 123456 in its last digit, so the expected result is a mismatch
        // toast, the confirm step again, nothing stored and the activity still open.
        type(pin, "123450");
        assertEquals(pin.getString(StringIds.passcodeMismatch), ShadowToast.getTextOfLatestToast());
        assertEquals(pin.getString(StringIds.confirmPasscode), hint(pin));
        assertEquals(0, filledDots(pin));
        assertNull(prefs.getString("pass_code", null));
        assertFalse(pin.isFinishing());

        type(pin, "123456");
        assertEquals("123456", prefs.getString("pass_code", null));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void changeChecksTheOldCodeAndRefusesTheSameCodeAndAMismatchedConfirmation() {
        // commit() writes synchronously, so the old code is in place before the activity reads it.
        prefs.edit().putString("pass_code", "123456").commit();
        InotifyChangePinLockActivity change = Robolectric.buildActivity(InotifyChangePinLockActivity.class).setup().get();
        assertEquals(change.getString(StringIds.enterOldPasscode), hint(change));
        // A wrong old code brings a toast and keeps the old-code step.
        type(change, "000000");
        assertEquals(change.getString(StringIds.wrongPasscode), ShadowToast.getTextOfLatestToast());
        assertEquals(change.getString(StringIds.enterOldPasscode), hint(change));

        type(change, "123456");
        assertEquals(change.getString(StringIds.enterNewPasscode), hint(change));
        // Giving the current code as the new one is refused with its own toast.
        type(change, "123456");
        assertEquals(change.getString(StringIds.samePasscode), ShadowToast.getTextOfLatestToast());

        type(change, "654321");
        assertEquals(change.getString(StringIds.confirmPasscode), hint(change));
        type(change, "111111");
        assertEquals(change.getString(StringIds.passcodeMismatch), ShadowToast.getTextOfLatestToast());
        assertEquals("123456", prefs.getString("pass_code", null));

        // After the mismatch the screen still holds 654321 as the pending new code, so typing it
        // again stores it and finishes.
        type(change, "654321");
        assertEquals("654321", prefs.getString("pass_code", null));
        assertTrue(change.isFinishing());
    }
}
