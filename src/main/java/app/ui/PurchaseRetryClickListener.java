/*
 * Dialog button listener that holds an activity, a purchase and a finish flag. A click passes all
 * three unchanged to ProductActivity.sendPurchase, which drops any open progress dialog before it
 * starts a new request.
 */
package app.ui;

import android.content.DialogInterface;

import b.a.a.a.n;

import com.bramevik.supervpnfree.activity.ProductActivity;

/**
 * Retry of showPurchaseError: sends the purchase again.
 */
public class PurchaseRetryClickListener implements DialogInterface.OnClickListener {

    public final ProductActivity activity;
    public final n purchase;
    public final boolean finishWhenDone;

    public PurchaseRetryClickListener(ProductActivity activity, n purchase, boolean finishWhenDone) {
        this.activity = activity;
        this.purchase = purchase;
        this.finishWhenDone = finishWhenDone;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProductActivity.sendPurchase(activity, purchase, finishWhenDone);
    }
}
