/*
 * Changes the stored six-digit passcode in three stages on a custom keypad: check the old code,
 * enter a new one, then confirm it. addDigit fills one of six dots per key press, and at the sixth
 * digit it compares the entry with the "pass_code" value in the "lockscreen_setting" preferences.
 * The flags enteringNewPin and oldPinVerified select the current stage, and savedDigits holds the
 * last accepted entry. Only a matching confirmation writes the new code and closes the screen.
 * Delete removes the last digit and clear removes them all, without changing the stage.
 */
package com.app.lockscreeniosdemo.lockView;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.lockscreeniosdemo.activity.BaseActivity;

import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;
import res.StringIds;

import java.util.ArrayList;

public class InotifyChangePinLockActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created once in onCreate and used only for the final write of "pass_code".
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Digits typed in the current stage, at most six; dot N is filled when the list holds N
     * digits.
     */
    private ArrayList<String> enteredDigits;
    private LinearLayout bottomContainer;
    private ImageView digitPad0, digitPad1, digitPad2, digitPad3, digitPad4, digitPad5, digitPad6, digitPad7,
            digitPad8, digitPad9, backButton;
    private Button pinDot1, pinDot2, pinDot3, pinDot4, pinDot5, pinDot6;
    private TextView hintText, deleteText, clearText, cancelText;
    private SharedPreferences prefs;
    /**
     * Copy of the last accepted six digits; the confirm stage compares the new entry against it.
     */
    private ArrayList<String> savedDigits;
    private LinearLayout lockContainer;
    /**
     * True once the flow has passed the old-code check; resetPinDots also sets it.
     */
    private boolean oldPinVerified = false;
    private ArrayList<String> pinHistory = new ArrayList<>();

    /**
     * True only while the user is typing the new code, between the old-code check and the
     * confirmation.
     */
    private boolean enteringNewPin = false;

    /**
     * The sixth digit triggers the stage logic. Every outcome except a successful save clears the
     * list, so the next digit starts again at dot 1.
     */
    private void addDigit(final String digit) {
        enteredDigits.add(digit);
        if (enteredDigits.size() == 1) {
            pinDot1.setBackground(getResources().getDrawable(DrawableIds.pinDotFilled));
        } else if (enteredDigits.size() == 2) {
            pinDot2.setBackground(getResources().getDrawable(DrawableIds.pinDotFilled));
        } else if (enteredDigits.size() == 3) {
            pinDot3.setBackground(getResources().getDrawable(DrawableIds.pinDotFilled));
        } else if (enteredDigits.size() == 4) {
            pinDot4.setBackground(getResources().getDrawable(DrawableIds.pinDotFilled));
        } else if (enteredDigits.size() == 5) {
            pinDot5.setBackground(getResources().getDrawable(DrawableIds.pinDotFilled));
        } else if (enteredDigits.size() == 6) {
            pinDot6.setBackground(getResources().getDrawable(DrawableIds.pinDotFilled));
            // Joins the six digits in order, so typing 1,2,3,4,5,6 gives "123456".
            String password = enteredDigits.get(0) + enteredDigits.get(1) + enteredDigits.get(2)
                    + enteredDigits.get(3) + enteredDigits.get(4)
                    + enteredDigits.get(5);
            String currentPinCode = prefs.getString("pass_code", null);

            // Matching the stored code checks the old code in the first stage. In the new-code
            // stage, a match means the new code is the same as the old one.
            if (currentPinCode.equals(password)) {
                String label = getString(StringIds.enterNewPasscode);
                if (!enteringNewPin) {
                    // Old pin verified, ask for the new pin
                    savedDigits = new ArrayList<>(enteredDigits);
                    enteredDigits.clear();
                    enteringNewPin = true;
                    hintText.setText(label);
                    resetPinDots();
                } else {
                    pinDot1.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                    pinDot2.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                    pinDot3.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                    pinDot4.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                    pinDot5.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                    pinDot6.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                    hintText.setText(label);
                    enteredDigits.clear();
                    Toast.makeText(this, StringIds.samePasscode, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any code that differs from the current one is accepted as the new code. The
                // stage moves to confirmation, with the entry kept in savedDigits.
                if (enteringNewPin) {
                    // New pin entered, keep it and ask to confirm it
                    Log.e("PinLockActivity", "save password: " + enteredDigits.size());
                    savedDigits = new ArrayList<>(enteredDigits);
                    enteredDigits.clear();
                    hintText.setText(StringIds.confirmPasscode);
                    resetPinDots();
                    enteringNewPin = false;
                    oldPinVerified = true;
                } else {
                    if (oldPinVerified) { // Confirming the new pin
                        // List equality compares the digits position by position, so the
                        // confirmation must repeat the new code exactly.
                        if (enteredDigits.equals(savedDigits)) {
                            String newPinCode = enteredDigits.get(0) + enteredDigits.get(1)
                                    + enteredDigits.get(2) + enteredDigits.get(3)
                                    + enteredDigits.get(4) + enteredDigits.get(5);
                            // apply() writes asynchronously, and the activity finishes right
                            // after.
                            prefsEditor.putString("pass_code", newPinCode);
                            prefsEditor.apply();
                            finish();
                            // Passing 0 for both animations closes the screen without a
                            // transition.
                            overridePendingTransition(0, 0);
                        } else {
                            Toast.makeText(this, StringIds.passcodeMismatch, Toast.LENGTH_SHORT).show();
                            hintText.setText(StringIds.confirmPasscode);
                            enteredDigits.clear();
                            pinDot1.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                            pinDot2.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                            pinDot3.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                            pinDot4.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                            pinDot5.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                            pinDot6.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                            // The flow stays in the confirm stage; savedDigits is kept, so the
                            // user only retypes the confirmation.
                            oldPinVerified = true;
                        }
                    } else { // Wrong old pin
                        Toast.makeText(this, StringIds.wrongPasscode, Toast.LENGTH_SHORT).show();
                        enteredDigits.clear();
                        hintText.setText(StringIds.enterOldPasscode);
                        pinDot1.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                        pinDot2.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                        pinDot3.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                        pinDot4.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                        pinDot5.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                        pinDot6.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                        oldPinVerified = false;
                    }
                }

            }
        }
    }

    /**
     * Empties the dot matching the current count, then removes the last digit; with no digits
     * entered it does nothing.
     */
    private void clearLastDigit() {
        if (enteredDigits.size() == 1) {
            pinDot1.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
            enteredDigits.remove(enteredDigits.size() - 1);
        } else if (enteredDigits.size() == 2) {
            pinDot2.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
            enteredDigits.remove(enteredDigits.size() - 1);
        } else if (enteredDigits.size() == 3) {
            pinDot3.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
            enteredDigits.remove(enteredDigits.size() - 1);
        } else if (enteredDigits.size() == 4) {
            pinDot4.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
            enteredDigits.remove(enteredDigits.size() - 1);
        } else if (enteredDigits.size() == 5) {
            pinDot5.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
            enteredDigits.remove(enteredDigits.size() - 1);
        } else if (enteredDigits.size() == 6) {
            pinDot6.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
            enteredDigits.remove(enteredDigits.size() - 1);
        }
    }

    /**
     * Looks up every view, sets the first prompt and wires the back, delete and clear controls.
     */
    private void initViews() {
        backButton = findViewById(IdRes.backButton);
        lockContainer = findViewById(IdRes.lockContainer);
        bottomContainer = findViewById(IdRes.bottomContainer);
        hintText = findViewById(IdRes.hintText);
        pinDot1 = findViewById(IdRes.pinDot1);
        pinDot2 = findViewById(IdRes.pinDot2);
        pinDot3 = findViewById(IdRes.pinDot3);
        pinDot4 = findViewById(IdRes.pinDot4);
        pinDot5 = findViewById(IdRes.pinDot5);
        pinDot6 = findViewById(IdRes.pinDot6);
        digitPad1 = findViewById(IdRes.digit1);
        digitPad2 = findViewById(IdRes.digit2);
        digitPad3 = findViewById(IdRes.digit3);
        digitPad4 = findViewById(IdRes.digit4);
        digitPad5 = findViewById(IdRes.digit5);
        digitPad6 = findViewById(IdRes.digit6);
        digitPad7 = findViewById(IdRes.digit7);
        digitPad8 = findViewById(IdRes.digit8);
        digitPad9 = findViewById(IdRes.digit9);
        digitPad0 = findViewById(IdRes.digit0);
        deleteText = findViewById(IdRes.deleteText);
        clearText = findViewById(IdRes.clearText);
        cancelText = findViewById(IdRes.cancelText);
        hintText.setText(StringIds.enterOldPasscode);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearLastDigit();
            }
        });

        // Clears only the typed digits; the stage and savedDigits stay, so the user retries within
        // the same stage.
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredDigits.clear();
                pinDot1.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                pinDot2.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                pinDot3.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                pinDot4.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                pinDot5.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
                pinDot6.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
            }
        });


    }

    /**
     * backCallback is disabled first, so the dispatcher's next back press goes past it instead of
     * returning to this method.
     */
    @Override
    public void handleBackPress() {
        backCallback.setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Maps each digit view to its character; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == IdRes.digit0) {
            addDigit("0");
        } else if (vId == IdRes.digit1) {
            addDigit("1");
        } else if (vId == IdRes.digit2) {
            addDigit("2");
        } else if (vId == IdRes.digit3) {
            addDigit("3");
        } else if (vId == IdRes.digit4) {
            addDigit("4");
        } else if (vId == IdRes.digit5) {
            addDigit("5");
        } else if (vId == IdRes.digit6) {
            addDigit("6");
        } else if (vId == IdRes.digit7) {
            addDigit("7");
        } else if (vId == IdRes.digit8) {
            addDigit("8");
        } else if (vId == IdRes.digit9) {
            addDigit("9");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityChangePinLock);

        // The lists are created before initViews so that no click can reach a null list.
        enteredDigits = new ArrayList<>();
        savedDigits = new ArrayList<>();
        prefs = getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        initViews();
    }

    /**
     * Empties all six dots and also sets oldPinVerified, so calling it moves the flow into the
     * verified state.
     */
    public void resetPinDots() {
        pinDot1.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
        pinDot2.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
        pinDot3.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
        pinDot4.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
        pinDot5.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
        pinDot6.setBackground(getResources().getDrawable(DrawableIds.pinDotEmpty));
        oldPinVerified = true;
    }
}
