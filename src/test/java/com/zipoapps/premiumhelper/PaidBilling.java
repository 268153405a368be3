package com.zipoapps.premiumhelper;

/**
 * Test code only: makes the billing stand-in answer paid.
 */
public final class PaidBilling {
    public static void set(boolean paid) {
        b_2.premium = paid;
    }
}
