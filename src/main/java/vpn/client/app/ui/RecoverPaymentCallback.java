/*
 * Handles the API answer to a payment-recovery request for MainActivity. In either case the
 * progress indicator is dismissed first. On success the returned UserVo is saved to the user
 * store, passed to the activity and the doneMessage toast shown. Otherwise the server's own
 * message is shown in a long toast.
 */
package vpn.client.app.ui;

import android.widget.Toast;

import app.vpn.client.api.ApiCallback;
import app.vpn.client.api.ApiResult;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.model.UserVo;

import java.util.List;

/**
 * Answer of applyRecoverPayment: the restored account is stored and shown.
 */
public class RecoverPaymentCallback implements ApiCallback {

    public final MainActivity activity;
    /**
     * String resource shown on success; it is not final, so it can be changed before the answer
     * arrives.
     */
    public int doneMessage = R.string.purchase_restored;

    public RecoverPaymentCallback(MainActivity activity, List purchases) {
        this.activity = activity;
    }

    @Override
    public void onResult(ApiResult result) {
        MainActivity.dismissProgress(activity);
        if (result.isSuccess()) {
            UserVo user = (UserVo) result.data;
            MainActivity.getUserStore(activity).saveUser(user);
            activity.updateUser(user);
            MainActivity.toast(activity, doneMessage);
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
