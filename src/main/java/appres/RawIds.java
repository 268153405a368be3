package appres;

import res.R;

/**
 * Raw resource ids; the unlock feedback plays unlockSound.
 */
public final class RawIds {
    public static final int unlockSound = R.raw.unlock_sound;
}
