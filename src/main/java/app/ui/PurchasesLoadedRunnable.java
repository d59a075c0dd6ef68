/*
 * Runnable over a raw list of purchases, each cast to n as it is used.
 */
package app.ui;

import b.a.a.a.n;

import com.bramevik.supervpnfree.activity.ProductActivity;

import java.util.List;

/**
 * Sends each restored purchase to the server; the screen stays open.
 */
public class PurchasesLoadedRunnable implements Runnable {

    public final ProductActivityCallback callback;
    public final List purchases;

    public PurchasesLoadedRunnable(ProductActivityCallback callback, List purchases) {
        this.callback = callback;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        // Each sendPurchase call dismisses the previous call's progress dialog before showing its
        // own, so only the last one stays tracked.
        for (Object purchase : purchases) {
            ProductActivity.sendPurchase(callback.activity, (n) purchase, false);
        }
    }
}
