/*
 * Keeps the typed digits in one string, and showDigits redraws all six dots from it on every
 * change. A complete six-digit entry becomes firstEntry, or is saved when it equals firstEntry, or
 * is dropped with a toast. In the first and last cases the pad clears for the next try. Back,
 * cancel, delete and clear are wired in onCreate; the digit pads are not.
 */
package com.app.lockscreeniosdemo.lockView;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.lockscreeniosdemo.activity.BaseActivity;

import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;

/**
 * Sets the first passcode: six digits, then the same six again to confirm. The code is stored as
 * "pass_code" in "lockscreen_setting" and the screen closes; a mismatch asks for the confirmation
 * again. The digit pads reach onClick through the layout's android:onClick.
 */
public class InotifyPinLockActivity extends BaseActivity implements View.OnClickListener {

    private SharedPreferences.Editor prefsEditor;
    private Button[] pinDots;
    private TextView hintText;
    private String enteredDigits = "";
    /**
     * The first entry while it waits for its confirmation, or null while the first entry is typed.
     */
    private String firstEntry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityChangePinLock);
        // One editor serves the whole screen; nothing is written until a code is confirmed.
        prefsEditor = getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE).edit();

        hintText = findViewById(IdRes.hintText);
        hintText.setText(StringIds.enterNewPasscode);
        pinDots = new Button[]{findViewById(IdRes.pinDot1), findViewById(IdRes.pinDot2), findViewById(IdRes.pinDot3),
                findViewById(IdRes.pinDot4), findViewById(IdRes.pinDot5), findViewById(IdRes.pinDot6)};

        // Back and cancel both go through the dispatcher, so they act exactly like the system back
        // press.
        View.OnClickListener leave = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        };
        findViewById(IdRes.backButton).setOnClickListener(leave);
        findViewById(IdRes.cancelText).setOnClickListener(leave);
        findViewById(IdRes.deleteText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete with no digits does nothing; otherwise it drops the last digit and
                // showDigits empties its dot.
                if (!enteredDigits.isEmpty()) {
                    showDigits(enteredDigits.substring(0, enteredDigits.length() - 1));
                }
            }
        });
        findViewById(IdRes.clearText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDigits("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The index in this array is the digit, so a tap on digit7 adds 7; a view that is not a
        // pad adds nothing.
        int[] pads = {IdRes.digit0, IdRes.digit1, IdRes.digit2, IdRes.digit3, IdRes.digit4,
                IdRes.digit5, IdRes.digit6, IdRes.digit7, IdRes.digit8, IdRes.digit9};
        for (int digit = 0; digit < pads.length; digit++) {
            if (vId == pads[digit]) {
                addDigit(digit);
            }
        }
    }

    private void addDigit(int digit) {
        // Appended before the length check, so the sixth dot fills before the entry is judged.
        showDigits(enteredDigits + digit);
        // An entry never grows past six, because each branch below either clears the digits or
        // closes the screen.
        if (enteredDigits.length() < 6) return;

        if (firstEntry == null) {
            firstEntry = enteredDigits;
            hintText.setText(StringIds.confirmPasscode);
        } else if (firstEntry.equals(enteredDigits)) {
            prefsEditor.putString("pass_code", enteredDigits);
            prefsEditor.apply();
            // RESULT_OK tells the starting screen that a passcode now exists.
            setResult(RESULT_OK);
            finish();
            return;
        } else {
            Toast.makeText(this, StringIds.passcodeMismatch, Toast.LENGTH_SHORT).show();
        }
        // Reached after a first entry and after a mismatch, so the next six digits start from
        // empty dots.
        showDigits("");
    }

    /**
     * Keeps the typed digits and fills one dot for each of them.
     */
    private void showDigits(String digits) {
        enteredDigits = digits;
        for (int i = 0; i < pinDots.length; i++) {
            // For "123" the first three dots are filled and the last three are empty.
            pinDots[i].setBackgroundResource(i < digits.length() ? DrawableIds.pinDotFilled : DrawableIds.pinDotEmpty);
        }
    }
}
