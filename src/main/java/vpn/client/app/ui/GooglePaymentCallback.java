package vpn.client.app.ui;

import android.widget.Toast;

import app.vpn.client.api.ApiCallback;
import app.vpn.client.api.ApiResult;

import b.a.a.a.n;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.model.UserVo;

/**
 * Answer of applyGooglePayment: once applied, the purchase is completed and the account stored
 * and shown.
 */
public class GooglePaymentCallback implements ApiCallback {

    public final MainActivity activity;
    public final n purchase;

    public GooglePaymentCallback(MainActivity activity, n purchase) {
        this.activity = activity;
        this.purchase = purchase;
    }

    @Override
    public void onResult(ApiResult result) {
        MainActivity.dismissProgress(activity);
        if (result.isSuccess()) {
            MainActivity.getPurchaseHelper(activity).completePurchase(purchase.b());
            UserVo user = (UserVo) result.data;
            MainActivity.getUserStore(activity).saveUser(user);
            activity.updateUser(user);
            MainActivity.toast(activity, R.string.purchase_done);
        } else {
            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStart() {
        MainActivity.dismissProgress(activity);
        MainActivity.toast(activity, R.string.server_no_answer);
    }
}
