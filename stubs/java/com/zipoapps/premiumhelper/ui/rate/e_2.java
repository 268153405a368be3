package com.zipoapps.premiumhelper.ui.rate;

/**
 * Stand-in for the premium-helper library's rate-dialog types (the library is not served): how the store
 * link is opened.
 */
public class e_2 {
    public enum b_2 {
        VALIDATE_INTENT
    }
}
