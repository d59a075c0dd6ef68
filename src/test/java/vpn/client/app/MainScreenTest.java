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

    static void assertText(MainActivity a, int res, CharSequence text) {
        assertEquals(a.getString(res), text.toString());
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
        MainActivity a = TestApp.start();
        idle(200);
        assertFalse(a.getActionBar().isShowing());
        vis(View.VISIBLE, a.splashView);
        a.startTime -= a.splashTime;
        idle(200);
        assertTrue(a.getActionBar().isShowing());
        vis(View.VISIBLE, a.checkingView);
        a.checkingStartTime -= a.checkingTime;
        idle(100);
        vis(View.VISIBLE, a.retryView);
        vis(View.GONE, a.mainView, a.splashView);
        a.retryButton.performClick();
        vis(View.VISIBLE, a.mainView);
        vis(View.GONE, a.retryView);
        TestApp.user(1);   // VIP: no retry view
        vis(View.VISIBLE, TestApp.pastStartup(TestApp.start()).mainView);
    }

    @Test
    public void connectAsksConsentThenStartsTheSelectedLocation() {
        TestApp.user(0);
        MainActivity a = TestApp.start();
        a.connectButton.performClick();
        IntentForResult consent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(103, consent.requestCode);
        ShadowVpnService.setPrepareResult(null);
        shadowOf(a).receiveResult(consent.intent, MainActivity.RESULT_OK, null);
        assertText(a, R.string.connecting, a.statusText.getText());
        idle(0);
        assertEquals("us", TestApp.lastVpnIntent().getStringExtra("KEY_LOCATION"));
    }

    @Test
    public void statesAreDrawnAndDisconnectStopsTheService() {
        TestApp.user(0);
        MainActivity a = TestApp.start();
        CharonVpnService charon = Robolectric.buildService(CharonVpnService.class).get();
        State[] states = {State.CONNECTING, State.CONNECTED, State.DISCONNECTING, State.DISABLED};
        int[] texts = {R.string.connecting, R.string.connected, R.string.disconnecting, R.string.not_connected};
        for (int i = 0; i < 4; i++) {
            TestApp.service.setState(states[i], charon);
            idle(0);
            assertText(a, texts[i], a.statusText.getText());
            if (i == 1) {
                assertText(a, R.string.button_disconnect, a.connectButton.getText());
                TestApp.lastVpnIntent();
                a.connectButton.performClick();
                assertNull(TestApp.lastVpnIntent().getExtras());
            }
        }
        assertText(a, R.string.button_connect, a.connectButton.getText());
        a.onDestroy();   // the started service keeps running: it must drop the destroyed screen
        assertFalse(TestApp.service.mListeners.contains(a.vpnStateListener));
    }

    @Test
    public void fakeModeStartsOnlyThenFakes() {
        TestApp.user(0).prefs.edit().putBoolean("KEY_FAKE_MODE", true).commit();
        MainActivity a = TestApp.start();
        TestApp.lastVpnIntent();
        a.connectButton.performClick();
        assertTrue(TestApp.lastVpnIntent().getBooleanExtra("KEY_START_ONLY", false));
        assertText(a, R.string.connecting, a.statusText.getText());
        idle(2500);
        assertTrue(TestApp.lastVpnIntent().getBooleanExtra("KEY_FAKE_MODE", false));
    }

    @Test
    public void errorsDrawRetryAndPurchaseDialogLeadsToUpgrade() throws Exception {
        TestApp.user(0);
        MainActivity a = TestApp.start();
        TestApp.service.setError(ErrorState.PURCHASE_REQUIRED);
        idle(0);
        assertText(a, R.string.disabled, a.statusText.getText());
        assertText(a, R.string.button_retry, a.connectButton.getText());
        assertEquals(ErrorState.NO_ERROR, TestApp.service.getErrorState());
        click(a.purchaseDialog);
        assertEquals(112, shadowOf(a).getNextStartedActivityForResult().requestCode);
        TestApp.lastVpnIntent();
        ShadowVpnService.setPrepareResult(null);
        a.connectButton.performClick();
        idle(0);
        assertEquals("us", TestApp.lastVpnIntent().getStringExtra("KEY_LOCATION"));

        Files.write(new File(a.getFilesDir(), "charon.log").toPath(), "failed to build TUN device\n".getBytes());
        TestApp.service.setError(ErrorState.GENERIC_ERROR);
        idle(0);
        assertText(a, R.string.tun_build_error, ShadowToast.getTextOfLatestToast());
    }

    static void clickRow(MainActivity a, int position) {
        a.mDrawerList.performItemClick(row(a, position), position, position);
    }

    static View row(MainActivity a, int position) {
        return a.mDrawerList.getAdapter().getView(position, null, a.mDrawerList);
    }

    static boolean homeOpensDrawer(MainActivity a) {
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        for (int i = 0; i < 20; i++) {   // the frames that move the drawer
            idle(50);
            a.mDrawerLayout.computeScroll();
        }
        return a.mDrawerLayout.isDrawerOpen(a.mDrawerList);
    }

    @Test
    public void drawerOpensFromHomeAndItsRowsLeadOn() {
        TestApp.user(0).saveUpdateInfo(update(false));
        MainActivity a = TestApp.pastStartup(TestApp.start());
        assertTrue(homeOpensDrawer(a));
        assertFalse(homeOpensDrawer(a));
        clickRow(a, 1);
        IntentForResult smart = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SmartRouteActivity.class.getName(), smart.intent.getComponent().getClassName());
        assertEquals(108, smart.requestCode);
        clickRow(a, 3);
        assertEquals(112, shadowOf(a).getNextStartedActivityForResult().requestCode);
        clickRow(a, 4);
        assertEquals(FaqActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        clickRow(a, 5);
        assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        vis(View.VISIBLE, row(a, 5).findViewById(R.id.badge));
        vis(View.GONE, row(a, 4).findViewById(R.id.badge));
    }

    @Test
    public void ratingThenConnectedHelpThenShareOnFifthRuns() {
        UserStore store = TestApp.user(0);
        store.prefs.edit().putInt("KEY_RUN_COUNT", 4).commit();
        MainActivity a = TestApp.start();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertText(a, R.string.rate_title, shadowOf(rating).getTitle());
        click(rating);
        assertTrue(store.prefs.getBoolean("KEY_RATED", false));
        assertEquals("market", shadowOf(a).getNextStartedActivity().getData().getScheme());

        store.prefs.edit().putInt("KEY_RUN_COUNT", 9).commit();
        a = TestApp.start();
        assertText(a, R.string.connected_title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        store.setSmartRoute(true);
        store.prefs.edit().putInt("KEY_RUN_COUNT", 14).commit();
        a = TestApp.start();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertText(a, R.string.share_msg_title, shadowOf(share).getTitle());
        click(share);
        assertTrue(store.prefs.getBoolean("KEY_SHARED", false));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
    }

    static void tick(AlertDialog dialog) {
        ((CheckBox) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setChecked(true);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void vendorAndBatteryDialogsKeepDontAskAgain() {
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
        MainActivity a = TestApp.start();
        idle(200);
        assertTrue(a.signInHintText.getText().toString().matches("00:59:5\\d|01:00:00"));
    }

    @Test
    public void updateDialogAndTitleWhileUpdateKnownAndFlagInActionBar() {
        TestApp.user(0).saveUpdateInfo(update(true));
        MainActivity a = TestApp.start();
        assertFalse(shadowOf(a.upgradeDialog).isCancelable());
        click(a.upgradeDialog);
        assertEquals("https://example.com/app", shadowOf(a).getNextStartedActivity().getDataString());
        Spanned title = (Spanned) a.getActionBar().getTitle();
        ForegroundColorSpan span = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals(a.getResources().getColor(R.color.main_update), span.getForegroundColor());
        GradientDrawable flag = (GradientDrawable) shadowOf(a).getOptionsMenu().findItem(R.id.action_location).getIcon();
        assertEquals(((GradientDrawable) IconUtil.getMenuIcon("us")).getColor(), flag.getColor());
    }
}
