package com.sdk.billinglibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

/**
 * Stand-in for the maker's billing library, which no package registry serves. Nothing can be
 * bought here: every user is unpaid, and each purchase screen is one plain dialog saying so.
 */
public final class Billing {

    private static boolean premium;

    private Billing() {
    }

    /**
     * There is no store to connect to, so the library is ready at once.
     */
    public static void init(Application application, boolean debug, Runnable onReady) {
        onReady.run();
    }

    /**
     * False unless a test has called setPremium(true).
     */
    public static boolean isPremium() {
        return premium;
    }

    /**
     * For tests only: nothing in the app calls this.
     */
    public static void setPremium(boolean value) {
        premium = value;
    }

    public static void showPaywall(Activity activity) {
        showUnavailable(activity);
    }

    public static void openPremium(Activity activity) {
        showUnavailable(activity);
    }

    public static void showPurchase(Activity activity) {
        showUnavailable(activity);
    }

    /**
     * There is no offer to show.
     */
    public static void showOffer(Activity activity, long delaySeconds) {
    }

    private static void showUnavailable(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Premium")
                .setMessage("Premium can't be bought here.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
