/*
 * Runnable that, when run, dismisses the product screen's progress dialog through the callback's
 * activity and leaves the screen open.
 */
package app.ui;

import com.bramevik.supervpnfree.activity.ProductActivity;

public class NoPurchasesRunnable implements Runnable {

    public final ProductActivityCallback callback;

    public NoPurchasesRunnable(ProductActivityCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ProductActivity.hideProgress(callback.activity);
    }
}
