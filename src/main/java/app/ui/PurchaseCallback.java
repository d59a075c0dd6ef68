/*
 * Handles the server's answer to a purchase report for ProductActivity. On success it completes
 * the purchase with the billing manager, saves the returned user, sets the activity result to OK
 * and finishes the activity if asked. On failure, or when onStart fires, it hands the same request
 * and finish flag to the activity's purchase error display.
 */
package app.ui;

import android.app.Activity;
import android.widget.Toast;

import app.vpn.client.api.ApiCallback;
import app.vpn.client.api.ApiResult;

import b.a.a.a.n;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.ProductActivity;
import com.bramevik.supervpnfree.model.UserVo;

public class PurchaseCallback implements ApiCallback {

    public final ProductActivity activity;
    public n request;
    public boolean finishWhenDone;

    public PurchaseCallback(ProductActivity activity, n request, boolean finishWhenDone) {
        this.activity = activity;
        this.request = request;
        this.finishWhenDone = finishWhenDone;
    }

    @Override
    public void onResult(ApiResult result) {
        // Progress is hidden before either branch, so neither path leaves it showing.
        ProductActivity.hideProgress(activity);
        if (result.isSuccess()) {
            ProductActivity.getBillingManager(activity).completePurchase(request.b());
            // result.data is cast to UserVo, so a successful result must carry a user object.
            ProductActivity.getUserStore(activity).saveUser((UserVo) result.data);

            Toast.makeText(activity, R.string.purchase_done, Toast.LENGTH_LONG).show();
            activity.setResult(Activity.RESULT_OK);
            if (finishWhenDone) {
                activity.finish();
            }
        } else {
            ProductActivity.showPurchaseError(activity, result.getMessage(), request, finishWhenDone);
        }
    }

    @Override
    public void onStart() {
        // onStart is treated as the server not answering and reuses the error path with the
        // server_no_answer text.
        ProductActivity.hideProgress(activity);
        ProductActivity.showPurchaseError(activity, activity.getResources().getString(R.string.server_no_answer), request, finishWhenDone);
    }
}
