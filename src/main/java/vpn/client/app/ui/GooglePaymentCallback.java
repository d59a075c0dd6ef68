package vpn.client.app.ui;

import app.vpn.client.api.ApiResult;

import b.a.a.a.n;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * Answer of applyGooglePayment: once applied, the purchase is completed and the account stored
 * and shown, as for a restore.
 */
public class GooglePaymentCallback extends RecoverPaymentCallback {

    public final n purchase;

    public GooglePaymentCallback(MainActivity activity, n purchase) {
        super(activity, null);
        this.purchase = purchase;
        doneMessage = R.string.purchase_done;
    }

    @Override
    public void onResult(ApiResult result) {
        if (result.isSuccess()) {
            MainActivity.getPurchaseHelper(activity).completePurchase(purchase.b());
        }
        super.onResult(result);
    }
}
