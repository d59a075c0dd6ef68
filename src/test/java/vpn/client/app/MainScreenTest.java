/*
 * Drives MainActivity through TestApp helpers: the startup phases, connecting with VPN consent,
 * drawing each service state, fake mode, error handling, the navigation drawer, run-count dialogs,
 * don't-ask-again dialogs, the VIP countdown and update prompts. Each test picks a free or VIP
 * user with TestApp.user and starts a fresh activity with TestApp.start. Some tests push states or
 * errors into the shared TestApp.service, and service intents are read through
 * TestApp.lastVpnIntent.
 */
package vpn.client.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.vpn.client.model.UserStore;
import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.*;
import com.bramevik.supervpnfree.logic.CharonVpnService;
import com.bramevik.supervpnfree.logic.VpnStateService.ErrorState;
import com.bramevik.supervpnfree.logic.VpnStateService.State;
import vpn.client.app.data.UpdateInfo;
import vpn.client.app.util.IconUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static void idle(long ms) {
        TestApp.idle(ms);
    }

    static void assertText(MainActivity main, int res, CharSequence text) {
        assertEquals(main.getString(res), text.toString());
    }

    static void vis(int visibility, View... views) {
        for (View v : views) assertEquals(visibility, v.getVisibility());
    }

    static UpdateInfo update(boolean forced) {
        UpdateInfo info = new UpdateInfo();
        info.versionCode = 999;
        info.url = "https://example.com/app";
        info.forced = forced;
        return info;
    }

    /**
     * Presses the positive button, then idles once so the click's posted work has run before the
     * caller checks.
     */
    static void click(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @After
    public void settle() throws Exception {
        TestApp.settle();
    }

    @Test
    public void splashThenCheckingThenFreeRetryOnceThenMain() {
        TestApp.user(0);
        MainActivity main = TestApp.start();
        idle(200);
        assertFalse(main.getActionBar().isShowing());
        vis(View.VISIBLE, main.splashView);
        // Moving startTime back by splashTime makes the splash count as over without waiting in
        // real time. The next idle then shows the action bar and the checking view, and
        // checkingStartTime is moved back the same way below.
        main.startTime -= main.splashTime;
        idle(200);
        assertTrue(main.getActionBar().isShowing());
        vis(View.VISIBLE, main.checkingView);
        main.checkingStartTime -= main.checkingTime;
        idle(100);
        // A free user then sees the retry view with main and splash hidden, and the retry button
        // brings up the main view.
        vis(View.VISIBLE, main.retryView);
        vis(View.GONE, main.mainView, main.splashView);
        main.retryButton.performClick();
        vis(View.VISIBLE, main.mainView);
        vis(View.GONE, main.retryView);
        TestApp.user(1);   // VIP: no retry view
        vis(View.VISIBLE, TestApp.pastStartup(TestApp.start()).mainView);
    }

    @Test
    public void connectAsksConsentThenStartsTheSelectedLocation() {
        TestApp.user(0);
        MainActivity main = TestApp.start();
        main.connectButton.performClick();
        IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        // The connect click first asks for VPN consent. setPrepareResult(null) before delivering
        // RESULT_OK makes consent count as given, and after the idle the start intent names
        // location us.
        assertEquals(103, consent.requestCode);
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(consent.intent, MainActivity.RESULT_OK, null);
        assertText(main, R.string.connecting, main.statusText.getText());
        idle(0);
        assertEquals("us", TestApp.lastVpnIntent().getStringExtra("KEY_LOCATION"));
    }

    @Test
    public void statesAreDrawnAndDisconnectStopsTheService() {
        TestApp.user(0);
        MainActivity main = TestApp.start();
        // Built but never created; it only serves as the argument setState takes with each state.
        CharonVpnService charon = Robolectric.buildService(CharonVpnService.class).get();
        State[] states = {State.CONNECTING, State.CONNECTED, State.DISCONNECTING, State.DISABLED};
        int[] texts = {R.string.connecting, R.string.connected, R.string.disconnecting, R.string.not_connected};
        for (int i = 0; i < 4; i++) {
            TestApp.service.setState(states[i], charon);
            idle(0);
            assertText(main, texts[i], main.statusText.getText());
            // In CONNECTED the button reads disconnect, and its click sends an intent without
            // extras, the form VpnTest's start(null) uses to disconnect.
            if (i == 1) {
                assertText(main, R.string.button_disconnect, main.connectButton.getText());
                TestApp.lastVpnIntent();
                main.connectButton.performClick();
                assertNull(TestApp.lastVpnIntent().getExtras());
            }
        }
        assertText(main, R.string.button_connect, main.connectButton.getText());
        main.onDestroy();   // the started service keeps running: it must drop the destroyed screen
        assertFalse(TestApp.service.mListeners.contains(main.vpnStateListener));
    }

    @Test
    public void fakeModeStartsOnlyThenFakes() {
        TestApp.user(0).prefs.edit().putBoolean("KEY_FAKE_MODE", true).commit();
        MainActivity main = TestApp.start();
        TestApp.lastVpnIntent();
        main.connectButton.performClick();
        // In fake mode the click first sends KEY_START_ONLY and shows connecting. After 2500 ms of
        // idle, a later intent carries KEY_FAKE_MODE.
        assertTrue(TestApp.lastVpnIntent().getBooleanExtra("KEY_START_ONLY", false));
        assertText(main, R.string.connecting, main.statusText.getText());
        idle(2500);
        assertTrue(TestApp.lastVpnIntent().getBooleanExtra("KEY_FAKE_MODE", false));
    }

    @Test
    public void errorsDrawRetryAndPurchaseDialogLeadsToUpgrade() throws Exception {
        TestApp.user(0);
        MainActivity main = TestApp.start();
        TestApp.service.setError(ErrorState.PURCHASE_REQUIRED);
        idle(0);
        assertText(main, R.string.disabled, main.statusText.getText());
        assertText(main, R.string.button_retry, main.connectButton.getText());
        // Drawing the error is expected to reset the service's error state to NO_ERROR, leaving
        // the status at disabled and the button reading retry.
        assertEquals(ErrorState.NO_ERROR, TestApp.service.getErrorState());
        click(main.purchaseDialog);
        assertEquals(112, shadowOf(main).getNextStartedActivityForResult().requestCode);
        TestApp.lastVpnIntent();
        ShadowVpnService.setPrepareResult(null);
        main.connectButton.performClick();
        idle(0);
        assertEquals("us", TestApp.lastVpnIntent().getStringExtra("KEY_LOCATION"));

        // With this line last in charon.log, GENERIC_ERROR is expected to show the tun_build_error
        // toast.
        Files.write(new File(main.getFilesDir(), "charon.log").toPath(), "failed to build TUN device\n".getBytes());
        TestApp.service.setError(ErrorState.GENERIC_ERROR);
        idle(0);
        assertText(main, R.string.tun_build_error, ShadowToast.getTextOfLatestToast());
    }

    static void clickRow(MainActivity main, int position) {
        // Passes the row's view, with its position used as both position and id.
        main.mDrawerList.performItemClick(row(main, position), position, position);
    }

    static View row(MainActivity main, int position) {
        return main.mDrawerList.getAdapter().getView(position, null, main.mDrawerList);
    }

    static boolean homeOpensDrawer(MainActivity main) {
        // The home item toggles the drawer, so a second call closes it. The 20 rounds of 50 ms
        // below give one second of looper time, with computeScroll after each round.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        for (int i = 0; i < 20; i++) {   // the frames that move the drawer
            idle(50);
            main.mDrawerLayout.computeScroll();
        }
        return main.mDrawerLayout.isDrawerOpen(main.mDrawerList);
    }

    @Test
    public void drawerOpensFromHomeAndItsRowsLeadOn() {
        TestApp.user(0).saveUpdateInfo(update(false));
        MainActivity main = TestApp.pastStartup(TestApp.start());
        assertTrue(homeOpensDrawer(main));
        assertFalse(homeOpensDrawer(main));
        // Rows 1, 3, 4 and 5 open smart route, the request code 112 also seen after the purchase
        // dialog, FAQ and About. The saved non-forced update puts a badge on the About row but not
        // on the FAQ row.
        clickRow(main, 1);
        IntentForResult smart = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SmartRouteActivity.class.getName(), smart.intent.getComponent().getClassName());
        assertEquals(108, smart.requestCode);
        clickRow(main, 3);
        assertEquals(112, shadowOf(main).getNextStartedActivityForResult().requestCode);
        clickRow(main, 4);
        assertEquals(FaqActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        clickRow(main, 5);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        vis(View.VISIBLE, row(main, 5).findViewById(R.id.badge));
        vis(View.GONE, row(main, 4).findViewById(R.id.badge));
    }

    @Test
    public void ratingThenConnectedHelpThenShareOnFifthRuns() {
        UserStore store = TestApp.user(0);
        // Run counts of 4, 9 and 14 are preset before three starts and are expected to bring up
        // the rating, connected-help and, with smart route on, share dialogs. Accepting rating
        // sets KEY_RATED and opens a market-scheme link; accepting share sets KEY_SHARED and opens
        // a chooser.
        store.prefs.edit().putInt("KEY_RUN_COUNT", 4).commit();
        MainActivity main = TestApp.start();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertText(main, R.string.rate_title, shadowOf(rating).getTitle());
        click(rating);
        assertTrue(store.prefs.getBoolean("KEY_RATED", false));
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());

        store.prefs.edit().putInt("KEY_RUN_COUNT", 9).commit();
        main = TestApp.start();
        assertText(main, R.string.connected_title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        store.setSmartRoute(true);
        store.prefs.edit().putInt("KEY_RUN_COUNT", 14).commit();
        main = TestApp.start();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertText(main, R.string.share_msg_title, shadowOf(share).getTitle());
        click(share);
        assertTrue(store.prefs.getBoolean("KEY_SHARED", false));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    static void tick(AlertDialog dialog) {
        ((CheckBox) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setChecked(true);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void vendorAndBatteryDialogsKeepDontAskAgain() {
        // Removing KEY_BATTERY_SAVE_SKIP lets the battery dialog appear, and after the tick the
        // next start has none. The manufacturer override below does the same for the vendor
        // dialog.
        TestApp.user(0).prefs.edit().remove("KEY_BATTERY_SAVE_SKIP").commit();
        tick(TestApp.start().batteryDialog);
        assertNull(TestApp.start().batteryDialog);
        ShadowBuild.setManufacturer("HUAWEI");
        tick(TestApp.start().huaweiDialog);
        assertNull(TestApp.start().huaweiDialog);
    }

    @Test
    public void vipCountdownInSignInHint() {
        TestApp.user(1);
        MainActivity main = TestApp.start();
        idle(200);
        // After 200 ms of idle, the VIP hint is expected to read 01:00:00 or a value from 00:59:50
        // to 00:59:59.
        assertTrue(main.signInHintText.getText().toString().matches("00:59:5\\d|01:00:00"));
    }

    @Test
    public void updateDialogAndTitleWhileUpdateKnownAndFlagInActionBar() {
        TestApp.user(0).saveUpdateInfo(update(true));
        MainActivity main = TestApp.start();
        // A forced update gives a dialog that cannot be cancelled, and its button opens the update
        // url.
        assertFalse(shadowOf(main.upgradeDialog).isCancelable());
        click(main.upgradeDialog);
        assertEquals("https://example.com/app", shadowOf(main).getNextStartedActivity().getDataString());
        // While an update is known, the title is a Spanned whose first color span uses
        // main_update, and the location menu icon shares the color of IconUtil.getMenuIcon for us.
        Spanned title = (Spanned) main.getActionBar().getTitle();
        ForegroundColorSpan span = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals(main.getResources().getColor(R.color.main_update), span.getForegroundColor());
        GradientDrawable flag = (GradientDrawable) shadowOf(main).getOptionsMenu().findItem(R.id.action_location).getIcon();
        assertEquals(((GradientDrawable) IconUtil.getMenuIcon("us")).getColor(), flag.getColor());
    }
}
