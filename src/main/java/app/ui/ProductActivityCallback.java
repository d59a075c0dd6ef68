/*
 * Receives billing events for ProductActivity. Purchase lists, whether loaded, updated or empty,
 * are wrapped in runnables and posted to the activity's handler rather than handled inside the
 * callback, while failures and errors show toasts directly. Cancellation, list, start and log
 * events are ignored, and refresh just asks the billing manager to query purchases again.
 */
package app.ui;

import android.widget.Toast;

import app.vpn.client.ui.billing.BillingListener;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.ProductActivity;

import java.util.List;

public class ProductActivityCallback implements BillingListener {

    public final ProductActivity activity;

    public ProductActivityCallback(ProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showFailure() {
        Toast.makeText(activity, R.string.billing_unavailable, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoaded(List purchases) {
        // Posting hands the list to the handler's thread, and this callback is passed along so the
        // runnable can reach the activity.
        ProductActivity.getHandler(activity).post(new PurchasesLoadedRunnable(this, purchases));
    }

    @Override
    public void onUpdated(List purchases) {
        ProductActivity.getHandler(activity).post(new PurchasesUpdatedRunnable(this, purchases));
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onList(List purchases) {

    }

    @Override
    public void onEmpty() {
        ProductActivity.getHandler(activity).post(new NoPurchasesRunnable(this));
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onError(int code) {
        // Code 7 takes a separate path: it shows the purchase_owned message and re-queries
        // purchases, and does not hide progress here. Every other code shows purchase_failed and
        // hides progress.
        if (code == 7) {
            Toast.makeText(activity, R.string.purchase_owned, Toast.LENGTH_LONG).show();
            ProductActivity.getBillingManager(activity).queryPurchases();
        } else {
            Toast.makeText(activity, R.string.purchase_failed, Toast.LENGTH_LONG).show();
            ProductActivity.hideProgress(activity);
        }
    }

    @Override
    public void refresh() {
        ProductActivity.getBillingManager(activity).queryPurchases();
    }

    @Override
    public void onLog(String msg, int code) {

    }
}
