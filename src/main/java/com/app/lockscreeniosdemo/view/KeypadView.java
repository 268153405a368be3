/*
 * Builds its view from the same layout as the passcode setup screen and wires every pad itself,
 * keeping the digits as a list of one-character strings. The sixth digit triggers a comparison of
 * the joined digits with passcode; setPasscodeText must set it first, since six digits never equal
 * the empty default. A match calls the lock callback, plays the optional feedback and reports
 * success to the theme listener. Cancel reports failure and returns the theme to its home page.
 * The settings setters only store flags that are read at the next unlock.
 */
package com.app.lockscreeniosdemo.view;

import listener.LockCallback;
import listener.ThemeListener;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import appres.RawIds;
import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;
import res.R;
import res.StringIds;

import java.util.ArrayList;

/**
 * The passcode page of both lock themes: six digits are compared with the stored passcode.
 */
public class KeypadView {

    Context context;
    LockCallback callback;
    ThemeListener homeListener;
    View view;
    TextView hintText;
    Button[] pinDots;
    /**
     * Its size is the number of filled dots, from zero to six.
     */
    ArrayList<String> enteredDigits = new ArrayList<>();
    String passcode = "";
    boolean vibration = false;
    boolean unlockSound = false;

    public KeypadView(Context context, LockCallback callback, ThemeListener homeListener) {
        this.context = context;
        this.callback = callback;
        this.homeListener = homeListener;

        view = LayoutInflater.from(context).inflate(LayoutIds.activityChangePinLock, null);
        hintText = view.findViewById(IdRes.hintText);
        pinDots = new Button[]{view.findViewById(IdRes.pinDot1), view.findViewById(IdRes.pinDot2),
                view.findViewById(IdRes.pinDot3), view.findViewById(IdRes.pinDot4),
                view.findViewById(IdRes.pinDot5), view.findViewById(IdRes.pinDot6)};

        // These listeners replace the layout's android:onClick, which looks for an activity.
        int[] digitIds = {IdRes.digit0, IdRes.digit1, IdRes.digit2, IdRes.digit3, IdRes.digit4,
                IdRes.digit5, IdRes.digit6, IdRes.digit7, IdRes.digit8, IdRes.digit9};
        for (int i = 0; i < digitIds.length; i++) {
            final String digit = String.valueOf(i);
            view.findViewById(digitIds[i]).setOnClickListener(v -> addDigit(digit));
        }
        // Reports the entry as not done, then returns the theme to its home page.
        View.OnClickListener cancel = v -> {
            this.homeListener.onEnterPassDone(false);
            this.homeListener.setPage(LockHomeView.LockPage.HOME);
        };
        view.findViewById(IdRes.backButton).setOnClickListener(cancel);
        view.findViewById(IdRes.cancelText).setOnClickListener(cancel);
        view.findViewById(IdRes.clearText).setOnClickListener(v -> reset());
        view.findViewById(IdRes.deleteText).setOnClickListener(v -> {
            // Removes the last digit, then empties the dot at the new size, which was that digit's
            // index; with four digits, dot 3 is emptied.
            if (!enteredDigits.isEmpty()) {
                enteredDigits.remove(enteredDigits.size() - 1);
                pinDots[enteredDigits.size()].setBackgroundResource(DrawableIds.pinDotEmpty);
            }
        });
        // Sets the starting hint.
        onShown();
    }

    private void addDigit(String digit) {
        // Ignores taps once six digits are held.
        if (enteredDigits.size() == 6) {
            return;
        }
        enteredDigits.add(digit);
        // The dot index is the new size minus one, so the first digit fills dot 0.
        pinDots[enteredDigits.size() - 1].setBackgroundResource(DrawableIds.pinDotFilled);
        if (enteredDigits.size() < 6) {
            return;
        }
        // The result is taken before reset clears the list, so after a wrong code the next try
        // also starts empty.
        boolean right = passcode.equals(String.join("", enteredDigits));
        reset();
        if (right) {
            callback.unlock();
            // Feedback plays after the unlock call and before the listener hears of success.
            playFeedback();
            homeListener.onEnterPassDone(true);
        } else {
            // The wrong-code hint stays until onShown sets the prompt back.
            hintText.setText(StringIds.wrongPasscode);
        }
    }

    private void playFeedback() {
        if (vibration) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // One 100 ms pulse at the default strength.
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        if (unlockSound) {
            MediaPlayer player = MediaPlayer.create(context, RawIds.unlockSound);
            // No reference to the player is kept, so it releases itself when playback ends.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    public View getView() {
        return view;
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    public void setHomeListener(ThemeListener homeListener) {
        this.homeListener = homeListener;
    }

    public void onShown() {
        hintText.setText(R.string.lock_enter_passcode);
    }

    public void onPageChanged() {
        // Drops any half-typed code and leaves the hint as it is.
        reset();
    }

    public void reset() {
        enteredDigits.clear();
        for (Button dot : pinDots) {
            dot.setBackgroundResource(DrawableIds.pinDotEmpty);
        }
    }

    public void setPasscodeText(String passcode) {
        // Compared as a whole string with the six joined digits, so a stored code of any other
        // length never matches.
        this.passcode = passcode;
    }

    // sb_vibration
    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    // sb_unlock_sound
    public void setUnlockSound(boolean unlockSound) {
        this.unlockSound = unlockSound;
    }
}
