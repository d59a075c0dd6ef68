/*
 * Drives sign-in, upgrade, payment and restore flows against a local ApiServer. setUp points the
 * stored server URL at that server, registers user u1 and only then starts MainActivity, so each
 * test begins with a saved user and a stored product list. Tests set the static fields
 * k.purchaseForTest and k.ownedForTest before the step they check, and setUp resets both.
 */
package com.bramevik.supervpnfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import app.vpn.client.api.ApiCallback;
import app.vpn.client.api.ApiResult;
import app.vpn.client.model.UserStore;
import b.a.a.a.k;
import b.a.a.a.n;
import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.activity.ProductActivity;
import com.bramevik.supervpnfree.model.UserVo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.sun.net.httpserver.HttpServer;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import server.ApiServer;
import vpn.client.app.TestApp;
import vpn.client.app.net.ApiClient;
import vpn.client.app.net.ApiRequest;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private HttpServer server;
    private UserStore store;
    private MainActivity main;

    /**
     * Runs up to 500 rounds of idling the main looper, checking, then sleeping 10 ms, which gives
     * about five seconds before fail(). The check comes after the idle, so await(() -> true) just
     * runs once whatever is queued.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail();
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port; the port actually bound is read back for the URL below.
        server = ApiServer.start(0);
        store = UserStore.getInstance(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so store.getServerUrl() below already returns this local
        // URL.
        store.prefs.edit().putString("KEY_SERVER_URL", "http://127.0.0.1:" + server.getAddress().getPort())
                .putBoolean("KEY_BATTERY_SAVE_SKIP", true).commit();
        k.ownedForTest.clear();
        k.purchaseForTest = null;
        ApiRequest request = new ApiRequest();
        request.baseUrl = store.getServerUrl();
        request.path = "/api/register.json";
        request.addParam("username", "u1");
        // The callback saves the returned UserVo, and the await below holds back MainActivity
        // until u1 is stored.
        ApiClient.execute(request, new ApiCallback() {
            public void onStart() {
            }

            public void onResult(ApiResult result) {
                store.saveUser((UserVo) result.data);
            }
        });
        await(() -> store.getUser() != null);
        main = TestApp.start();
        await(() -> store.prefs.contains("KEY_PRODUCT_LIST"));
    }

    @After
    public void tearDown() throws Exception {
        TestApp.settle();
        server.stop(0);
    }

    /** Answers the sign-in screen: with an account, or refused when email is null. */
    private void answerSignIn(String email) {
        // Consumes the next activity started for a result, so each call must follow exactly one
        // sign-in request.
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, asked.intent.getAction());
        Intent data = email == null ? null : new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, email);
        shadowOf(main).receiveResult(asked.intent, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    private View buyButton(ProductActivity product) {
        // Gets a fresh view for row 0 from the adapter, so the button belongs to the first
        // product.
        ListView list = product.findViewById(R.id.productList);
        return list.getAdapter().getView(0, null, list).findViewById(R.id.buyButton);
    }

    @Test
    public void signInThenSignOut() throws Exception {
        main.googleSignInButton.performClick();
        answerSignIn("alice@example.com");
        await(() -> store.getUser().isSignedIn());
        assertEquals(View.GONE, main.signInPrompt.getVisibility());
        assertEquals("alice", main.userNameText.getText().toString());

        // The positive button of the confirmation dialog signs out, and the store then falls back
        // to the registered u1.
        main.userNameHeader.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !store.getUser().isSignedIn());
        assertEquals("u1", store.getUser().getUsername());
        assertEquals(View.VISIBLE, main.signInPrompt.getVisibility());
    }

    @Test
    public void refusedSignInSaysSo() {
        main.signInLabel.performClick();
        answerSignIn(null);
        assertEquals(main.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(store.getUser().isSignedIn());
        assertEquals(View.VISIBLE, main.signInPrompt.getVisibility());
    }

    @Test
    public void upgradeSignsInThenBuys() throws Exception {
        // The click asks for sign-in first. The product screen is started for a result only after
        // that answer, and peek waits for it without consuming the intent.
        main.upgradeButton.performClick();
        answerSignIn("bob@example.com");
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(106, open.requestCode);
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, open.intent).setup().get();
        View buy = buyButton(product);

        // With k.purchaseForTest still null, one looper pass leaves the screen open and the
        // account at type 0.
        buy.performClick();
        await(() -> true);
        assertFalse(product.isFinishing());
        assertEquals(0, store.getUser().getAccountType());

        k.purchaseForTest = new n("o1", "t1", "vip_month");
        buy.performClick();
        await(product::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(product).getResultCode());
        assertEquals(1, store.getUser().getAccountType());
        assertTrue(k.ownedForTest.isEmpty());
        // Hands ProductActivity's result to main by hand, because the screen was built outside
        // main.
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, null);
        await(() -> main.userStatusText.getText().toString().equals(main.getString(R.string.account_vip)));
    }

    @Test
    public void refusedPaymentOffersRetry() throws Exception {
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class).setup().get();
        k.purchaseForTest = new n("o4", "t4", "gone");
        buyButton(product).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && product.progressDialog == null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unknown product gone", shadowOf(error).getMessage().toString());
        assertFalse(product.isFinishing());
        // The positive button retries with k.purchaseForTest unchanged. The wait ends once a
        // dialog other than error is the latest and the progress dialog is gone, with the account
        // still at type 0.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != error && product.progressDialog == null);
        assertEquals(0, store.getUser().getAccountType());
    }

    @Test
    public void restoreAndApplyPayment() throws Exception {
        main.onSubscriptionsClick();
        await(() -> true);
        assertEquals(main.getString(R.string.purchase_nothing_to_restore), ShadowToast.getTextOfLatestToast());

        k.ownedForTest.add(new n("o2", "t2", "vip_year"));
        main.onSubscriptionsClick();
        await(() -> store.getUser().getAccountType() == 1);
        assertEquals(main.getString(R.string.purchase_restored), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.account_vip), main.signInStatusText.getText().toString());

        n plus = new n("o3", "t3", "vip_plus_month");
        k.ownedForTest.add(plus);
        // Passes the vip_plus_month entry to purchaseHelper.b with 0. Afterwards the account
        // reaches type 2 and one of the two entries remains.
        main.purchaseHelper.b(0, Collections.singletonList(plus));
        await(() -> store.getUser().getAccountType() == 2);
        assertEquals(1, k.ownedForTest.size());
    }
}
