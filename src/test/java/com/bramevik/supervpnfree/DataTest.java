/*
 * Robolectric tests that run the app's registration and data requests against a local ApiServer
 * started for each test. setUp points the app at it through the KEY_SERVER_URL preference, and
 * setServer switches to DOWN where a test needs requests to fail. call() issues raw API requests
 * to prepare accounts on the server, and await() keeps idling the main looper so queued answers
 * get handled.
 */
package com.bramevik.supervpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.vpn.client.api.ApiCallback;
import app.vpn.client.api.ApiResult;
import app.vpn.client.model.UserStore;

import com.bramevik.supervpnfree.activity.AutoRegisterActivity;
import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.model.UserVo;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.ApiServer;
import vpn.client.app.net.ApiClient;
import vpn.client.app.net.ApiRequest;
import vpn.client.app.TestApp;

/** First-run registration and the location answer against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * Used where a test needs requests to fail; serverDownSaysSo expects the no-answer toast with
     * it.
     */
    static final String DOWN = "http://127.0.0.1:1";
    HttpServer server;
    String url;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and the real one is read back from the server
        // address.
        server = ApiServer.start(0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        setServer(url);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.settle();
        server.stop(0);
    }

    @Test
    public void launcherFirstRunRegistersAndReachesMainScreen() throws Exception {
        // Registration first runs with no server, so the retry button must appear before
        // registration can succeed.
        setServer(DOWN);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.bramevik.supervpnfree");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).create().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AutoRegisterActivity.class.getName(), next.getComponent().getClassName());

        AutoRegisterActivity reg = Robolectric.buildActivity(AutoRegisterActivity.class, next).setup().get();
        await(() -> reg.retryButton.getVisibility() == View.VISIBLE);
        setServer(url);
        reg.retryButton.performClick();
        await(() -> store().getUser() != null);
        // The stored username must be the one MainActivity passed in the I_USERNAME extra, which
        // shows registration used the handed-over name.
        assertEquals(next.getStringExtra("I_USERNAME"), store().getUser().getUsername());
        assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reg.isFinishing());
        MainActivity home = TestApp.pastStartup(TestApp.start());
        // On the fresh MainActivity from TestApp, pressing retry must leave the main view visible.
        home.retryButton.performClick();
        assertEquals(View.VISIBLE, home.mainView.getVisibility());
    }

    @Test
    public void locationAnswerIsStoredAndShown() throws Exception {
        // The register answer carries the password that the payment call needs for user u3.
        UserVo user = (UserVo) call("/api/register.json", "username", "u3").data;
        call("/api/payment/applyGooglePayment.json", "username", "u3", "password", user.getPassword(),
                "token", "t1", "productId", "vip_plus_month", "orderId", "o1");
        // This saved user predates the payment, so the wait below only passes once the app's own
        // request brings back account type 2.
        store().saveUser(user);
        MainActivity main = TestApp.start();
        await(() -> store().getUser().getAccountType() == 2);

        // These expected values (4 locations, us1, 3000 and the product id) are what the ApiServer
        // answers for this user.
        assertEquals(4, store().getLocations().size());
        assertEquals("us1", store().getCurrentLocation());
        assertEquals(3000, store().prefs.getInt("KEY_SPLASH_TIME", 0));
        assertTrue(store().prefs.getString("KEY_PRODUCT_LIST", "").contains("vip_plus_month"));
        assertEquals("United States", main.locationNameText.getText().toString());
        assertNotNull(main.statusIcon.getDrawable());
        assertEquals(main.getString(R.string.account_vip_plus), main.signInStatusText.getText().toString());
        assertEquals(View.VISIBLE, main.signedInLayout.getVisibility());
    }

    @Test
    public void serverDownSaysSo() throws Exception {
        // With a stored user and the server DOWN, the app must show data_no_answer and keep the
        // signed-out layout.
        store().saveUser(UserVo.fromJson(new JSONObject().put("username", "a").put("password", "b")));
        setServer(DOWN);
        MainActivity main = TestApp.start();
        await(() -> main.getString(R.string.data_no_answer).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, main.signedOutLayout.getVisibility());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        call("/api/register.json", "username", "w");
        // Account w exists on the server but is stored with a wrong password, so the server's own
        // message must reach the toast and no locations may be stored.
        store().saveUser(UserVo.fromJson(new JSONObject().put("username", "w").put("password", "bad")));
        TestApp.start();
        await(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store().getLocations().isEmpty());
    }

    static UserStore store() {
        return UserStore.getInstance(RuntimeEnvironment.getApplication());
    }

    static void setServer(String url) {
        store().prefs.edit().putString("KEY_SERVER_URL", url).commit();
    }

    ApiResult call(String path, String... params) throws Exception {
        ApiRequest request = new ApiRequest();
        request.baseUrl = url;
        request.path = path;
        // params alternate name and value; an odd count makes params[i + 1] throw.
        for (int i = 0; i < params.length; i += 2) {
            request.addParam(params[i], params[i + 1]);
        }
        // Uses a one-element array because the anonymous callback can only capture effectively
        // final locals but must hand back the result.
        ApiResult[] out = new ApiResult[1];
        ApiClient.execute(request, new ApiCallback() {
            public void onStart() {
            }

            public void onResult(ApiResult result) {
                out[0] = result;
            }
        });
        await(() -> out[0] != null);
        return out[0];
    }

    /** Runs the main looper until the background request's answer has been handled. */
    static void await(BooleanSupplier done) throws Exception {
        // Waits at most 250 rounds of 20 ms sleep, about 5 seconds, each followed by idling the
        // main looper so posted callbacks run. The final assert fails if done never turned true.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
