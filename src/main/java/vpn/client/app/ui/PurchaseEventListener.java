/*
 * Receives billing events for MainActivity and turns them into server calls or messages. Each
 * updated purchase is applied on the server, and a listed set is serialized and sent as a restore.
 * A failure or an empty list clears the progress and shows a toast. The remaining events are
 * accepted and ignored.
 */
package vpn.client.app.ui;

import app.vpn.client.ui.billing.BillingListener;

import b.a.a.a.n;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.MainActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MainActivity's billing events: owned purchases are restored on the server, a new one is applied.
 */
public class PurchaseEventListener implements BillingListener {

    public final MainActivity activity;

    public PurchaseEventListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showFailure() {
        MainActivity.dismissProgress(activity);
        MainActivity.toast(activity, R.string.billing_unavailable);
    }

    @Override
    public void onLoaded(List purchases) {

    }

    @Override
    public void onUpdated(List purchases) {
        for (Object purchase : purchases) {
            // Each item is cast to n and applied on its own, so a batch of two makes two
            // applyGooglePayment calls.
            MainActivity.applyGooglePayment(activity, (n) purchase);
        }
    }

    @Override
    public void onCancelled() {

    }

    /**
     * Sends the owned purchases as a JSON array of {orderId, token, productId}.
     */
    @Override
    public void onList(List purchases) {
        JSONArray array = new JSONArray();
        // One try covers the whole loop, so if a put fails, the entries built before it are still
        // sent.
        try {
            for (Object item : purchases) {
                n purchase = (n) item;
                array.put(new JSONObject().put("orderId", purchase.a()).put("token", purchase.b())
                        .put("productId", purchase.c()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The original list is passed along with its JSON form, and recoverPayment runs even when
        // serialization stopped part way.
        MainActivity.recoverPayment(activity, purchases, array.toString());
    }

    @Override
    public void onEmpty() {
        // Clears any progress dialog and tells the user that nothing was found to restore.
        MainActivity.dismissProgress(activity);
        MainActivity.toast(activity, R.string.purchase_nothing_to_restore);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onError(int code) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onLog(String msg, int code) {

    }
}
