package com.android.vending.billing;

import android.app.Activity;

import java.util.UUID;

/**
 * Stand-in for the store's in-app billing service, which can't be had here. A purchase is
 * answered unpaid (no token); only a test's own call to setPaid makes it answer paid, with a
 * new purchase token.
 */
public class InAppBilling {

    public interface OnPurchaseFinishedListener {
        /**
         * purchaseToken is null when the purchase was not paid.
         */
        void onPurchaseFinished(String sku, String purchaseToken);
    }

    private static boolean sPaid;

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static void launchPurchaseFlow(Activity activity, String sku, OnPurchaseFinishedListener listener) {
        listener.onPurchaseFinished(sku, sPaid ? "purchase-" + UUID.randomUUID() : null);
    }
}
