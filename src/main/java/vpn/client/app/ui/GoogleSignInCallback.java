/*
 * Handles the sign-in request's answer on the main thread, and every path first clears the
 * progress dialog. On success it saves and shows the returned account; on failure it toasts the
 * server's message. onStart is the no-answer path and shows a fixed message instead.
 */
package vpn.client.app.ui;

import android.widget.Toast;

import app.vpn.client.api.ApiCallback;
import app.vpn.client.api.ApiResult;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.model.UserVo;

/**
 * Answer of googleSignIn: the signed-in account is stored and shown; an upgrade then goes on to
 * the products.
 */
public class GoogleSignInCallback implements ApiCallback {

    public final MainActivity activity;
    public final boolean upgrade;

    public GoogleSignInCallback(MainActivity activity, boolean upgrade) {
        this.activity = activity;
        this.upgrade = upgrade;
    }

    @Override
    public void onResult(ApiResult result) {
        MainActivity.dismissProgress(activity);
        if (result.isSuccess()) {
            // result.data is cast without a check, so a successful answer here must carry a
            // UserVo.
            UserVo user = (UserVo) result.data;
            MainActivity.getUserStore(activity).saveUser(user);
            activity.updateUser(user);
            // When the sign-in was started for an upgrade, the upgrade flow continues right after
            // the account is saved and shown.
            if (upgrade) {
                MainActivity.upgradeOrSignIn(activity, true);
            }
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
