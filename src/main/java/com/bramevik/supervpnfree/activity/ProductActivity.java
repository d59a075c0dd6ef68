/*
 * Hosts the product list and a PurchaseHelper built with a ProductActivityCallback that wraps this
 * activity. A row's Buy leads through onBuy to billingManager.buy with the product id. The static
 * methods give other classes, such as the runnables and the retry listener, access to the handler,
 * helper, store and progress dialog. The retry button of showPurchaseError calls sendPurchase
 * again with the same purchase and finish flag.
 */
package com.bramevik.supervpnfree.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import app.ui.ProductActivityCallback;
import app.ui.PurchaseCallback;
import app.ui.PurchaseRetryClickListener;
import app.ui.adapter.ProductListAdapter;
import app.vpn.client.model.Product;
import app.vpn.client.model.UserStore;
import app.vpn.client.ui.ProductClickListener;

import b.a.a.a.n;
import vpn.client.app.net.ApiClient;
import vpn.client.app.net.ApiRequest;
import vpn.client.app.ui.billing.PurchaseHelper;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.model.UserVo;

/**
 * The product screen (request 106): the products of KEY_PRODUCT_LIST; Buy starts the billing flow.
 * A bought or restored purchase is sent to the server with PurchaseCallback.
 */
public class ProductActivity extends Activity implements ProductClickListener {

    /**
     * Created during field initialisation on the main thread, so work posted to it runs on the
     * main thread.
     */
    public Handler handler = new Handler();
    public UserStore userStore;
    public PurchaseHelper billingManager;
    /**
     * At most one dialog is tracked: hideProgress dismisses and clears it, and sendPurchase calls
     * hideProgress before showing a new one.
     */
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        userStore = UserStore.getInstance(this);
        ListView list = findViewById(R.id.productList);
        list.setAdapter(new ProductListAdapter(this, this));
        billingManager = new PurchaseHelper(this, new ProductActivityCallback(this));
    }

    @Override
    public void onBuy(Product product) {
        billingManager.buy(this, product.id);
    }

    public static Handler getHandler(ProductActivity activity) {
        return activity.handler;
    }

    public static PurchaseHelper getBillingManager(ProductActivity activity) {
        return activity.billingManager;
    }

    public static UserStore getUserStore(ProductActivity activity) {
        return activity.userStore;
    }

    public static void hideProgress(ProductActivity activity) {
        // Does nothing when no dialog is open, so it may be called repeatedly.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }

    /**
     * Sends the purchase to the server with both sets of credentials, progress showing.
     */
    public static void sendPurchase(ProductActivity activity, n purchase, boolean finishWhenDone) {
        hideProgress(activity);
        // Indeterminate and not cancelable, so the user cannot dismiss it; it stays open until
        // hideProgress runs.
        activity.progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.please_wait), true, false);
        // Expects an account saved earlier, which registration stores.
        UserVo user = activity.userStore.getUser();
        ApiRequest request = new ApiRequest();
        request.baseUrl = activity.userStore.getServerUrl();
        request.path = "/api/payment/applyGooglePayment.json";
        request.addParam("username", user.getUsername());
        request.addParam("password", user.getPassword());
        request.addParam("signInUsername", user.getSignInUsername());
        request.addParam("signInPassword", user.getSignInPassword());
        request.addParam("token", purchase.b());
        request.addParam("productId", purchase.c());
        request.addParam("orderId", purchase.a());
        // The callback receives the same activity, purchase and flag as this call.
        ApiClient.execute(request, new PurchaseCallback(activity, purchase, finishWhenDone));
    }

    /**
     * The message with a retry that sends the purchase again.
     */
    public static void showPurchaseError(ProductActivity activity, String message, n purchase, boolean finishWhenDone) {
        // Cancel only closes the dialog, and nothing is sent again from here.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.purchase_failed)
                .setMessage(message)
                .setPositiveButton(R.string.purchase_retry, new PurchaseRetryClickListener(activity, purchase, finishWhenDone))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
