package vpn.client.app.ui.billing;

import android.app.Activity;

import app.vpn.client.ui.billing.BillingListener;

import b.a.a.a.f;
import b.a.a.a.k;
import b.a.a.a.m;
import b.a.a.a.o;

import java.util.List;

/**
 * Holds the billing client for one screen and turns its answers into BillingListener calls. Once
 * the client is ready (run()), the listener is asked to refresh.
 */
public class PurchaseHelper implements m, o, Runnable {

    public final BillingListener listener;
    public k billingClient;

    public PurchaseHelper(Activity activity, BillingListener listener) {
        this.listener = listener;
        billingClient = new k(activity, this);
        billingClient.a(this);
    }

    @Override
    public void run() {
        listener.refresh();
    }

    public void queryPurchases() {
        if (!billingClient.a()) {
            a(-1, null);
        } else {
            billingClient.a(new f(billingClient, "inapp", this));
        }
    }

    /**
     * Answer of queryPurchases.
     */
    @Override
    public void a(int code, List list) {
        if (code != 0) {
            listener.showFailure();
        } else if (list == null || list.isEmpty()) {
            listener.onEmpty();
        } else {
            listener.onLoaded(list);
        }
    }

    public void buy(Activity activity, String productId) {
        billingClient.a(activity, productId);
    }

    /**
     * End of a purchase flow: 0 bought, 1 cancelled, else an error code.
     */
    @Override
    public void b(int code, List purchases) {
        if (code == 0 && purchases != null) {
            listener.onUpdated(purchases);
        } else if (code == 1) {
            listener.onCancelled();
        } else {
            listener.onError(code);
        }
    }

    /**
     * Consumes the purchase once the server has applied it.
     */
    public void completePurchase(String token) {
        billingClient.b(token);
    }
}
