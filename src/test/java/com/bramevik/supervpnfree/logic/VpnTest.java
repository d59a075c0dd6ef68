/*
 * Runs VpnStateService and CharonVpnService together and checks the state sequence, notifications
 * and error states of connecting and disconnecting. setUp saves three locations with us1 current
 * and a free user, binds the state service and registers a listener that records each change, so
 * tests compare the states list. Start commands go straight to CharonVpnService.onStartCommand,
 * and await then sleeps and idles the main looper while the connection work answers.
 */
package com.bramevik.supervpnfree.logic;

import static com.bramevik.supervpnfree.logic.VpnStateService.State.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.vpn.client.model.LocationItem;
import app.vpn.client.model.UserStore;
import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.VpnDialogActivity;
import com.bramevik.supervpnfree.logic.VpnStateService.ErrorState;
import com.bramevik.supervpnfree.logic.VpnStateService.State;
import com.bramevik.supervpnfree.model.UserVo;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;
import vpn.client.app.util.DeviceUtil;
import vpn.client.app.TestApp;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    private Application app;
    private UserStore store;
    private final List<State> states = new ArrayList<>();
    private VpnStateService state;
    private CharonVpnService vpn;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = UserStore.getInstance(app);
        // A null prepare result means VpnService.prepare reports consent as already given; tests
        // set an intent to require consent.
        ShadowVpnService.setPrepareResult(null);
        List<LocationItem> list = new ArrayList<>();
        for (String row : new String[]{"us1,127.0.0.1,", "jp1,127.0.0.2,vip", "xx1,,"}) {
            String[] fields = row.split(",", -1);
            list.add(LocationItem.fromJson(new JSONObject().put("id", fields[0]).put("name", fields[0]).put("detail", fields[1]).put("extra", fields[2])));
        }
        store.saveLocations(list);
        store.saveCurrentLocation(list.get(0));
        saveUser(0, 0);
        state = Robolectric.buildService(VpnStateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnStateService.class), state.onBind(null));
        state.registerListener(new VpnStateService.VpnStateListener() {
            public void stateChanged() { states.add(state.getState()); }
            // null marks a connection change, so states mixes nulls with State values.
            public void connectionChanged() { states.add(null); }
            public void remediationStateChanged() { }
        });
        vpn = Robolectric.buildService(CharonVpnService.class).create().get();
        looper().idle();
        // Drops services started during setup, so getNextStartedService later sees only what a
        // test triggers.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void settle() throws Exception {
        TestApp.settle();
    }

    @Test
    public void connectWalksToConnectedWithNotification() throws Exception {
        store.setSmartRoute(true);
        store.selectedApps.add("org.example.app");
        assertEquals(DISABLED, state.getState());
        vpn.onStartCommand(new Intent().putExtra("KEY_LOCATION", "us1"), 0, 1);
        // After exactly two main-looper tasks, the list must already hold the connection change
        // and CONNECTING, before the connecting notification is checked.
        looper().runOneTask();
        looper().runOneTask();
        assertEquals(asList(null, CONNECTING), states);
        assertNotice(VpnStateService.NOTIFICATION_ID_CAN_CLEAR, "", R.string.notification_desc_connecting, R.drawable.img_vpn_connecting_small);
        await(() -> state.getState() == CONNECTED);
        assertNotice(VpnStateService.NOTIFICATION_ID_NO_CLEAR, app.getString(R.string.smart_routing), R.string.notification_desc_connected, R.drawable.img_vpn_connect_small);
        assertEquals("127.0.0.1 u", state.getProfile().gateway + " " + state.getProfile().username);
        assertEquals(asList("org.example.app"), new ArrayList<>(state.getProfile().selectedApps));
        assertTrue(state.isUsingSmartRoute() && state.getLastConnectionTime() > 0);
    }

    @Test
    public void disconnectReturnsToDisabled() throws Exception {
        start("us1");
        await(() -> state.getState() == CONNECTED);
        states.clear();
        // An intent without KEY_LOCATION disconnects: the list gets DISCONNECTING then DISABLED,
        // and the ongoing notice is removed.
        start(null);
        assertEquals(asList(DISCONNECTING, DISABLED), states);
        assertNull(notice(VpnStateService.NOTIFICATION_ID_NO_CLEAR));
        assertNotice(VpnStateService.NOTIFICATION_ID_CAN_CLEAR, "", R.string.notification_desc_disconnected, R.drawable.img_vpn_disconnect_small);
        assertTrue(DeviceUtil.readLastError(app).contains("closing"));
    }

    @Test
    public void errorStates() throws Exception {
        // jp1 is the location with vip in its extra field. With a free user it yields
        // PURCHASE_REQUIRED, and with a type 1 user whose expireTime is 0 it yields VIP_EXPIRED
        // and no profile.
        start("jp1");
        assertEquals(ErrorState.PURCHASE_REQUIRED, state.getErrorState());
        saveUser(1, 0);
        start("jp1");
        assertEquals(ErrorState.VIP_EXPIRED, state.getErrorState());
        assertNull(state.getProfile());
        // xx1 has an empty detail, and connecting to it ends in DISABLED with GENERIC_ERROR and an
        // unable to resolve error.
        start("xx1");
        await(() -> state.getState() == DISABLED);
        assertEquals(ErrorState.GENERIC_ERROR, state.getErrorState());
        assertEquals(app.getString(R.string.notification_desc_error), ((TextView) noticeView(VpnStateService.NOTIFICATION_ID_CAN_CLEAR).findViewById(R.id.txt_msg)).getText().toString());
        assertTrue(DeviceUtil.readLastError(app).startsWith("unable to resolve"));
        // With consent required and a VIP expiring 60000 ms from now, the jp1 attempt is expected
        // to leave failed to build TUN device as the last error.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        saveUser(1, System.currentTimeMillis() + 60000);
        start("jp1");
        await(() -> state.getErrorState() == ErrorState.GENERIC_ERROR);
        assertEquals("failed to build TUN device", DeviceUtil.readLastError(app));
    }

    @Test
    public void notificationActionsStartTheService() throws Exception {
        // INIT_SHOW_NOTIFY posts the clearable notice while disabled. Clicking its message starts
        // a connection to the current location, us1.
        state.onStartCommand(new Intent().putExtra(VpnStateService.INIT_SHOW_NOTIFY, true), 0, 1);
        click(R.id.txt_msg);
        assertEquals("us1", shadowOf(app).getNextStartedService().getStringExtra("KEY_LOCATION"));
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        // With consent required, the small icon starts VpnDialogActivity instead of a service.
        // Once that activity's consent screen returns RESULT_OK, the dialog finishes and a
        // KEY_RECONNECT service start follows.
        click(R.id.img_small);
        ActivityController<VpnDialogActivity> dialog = Robolectric.buildActivity(VpnDialogActivity.class, shadowOf(app).getNextStartedActivity()).create();
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(dialog.get()).receiveResult(shadowOf(dialog.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
        Intent reconnect = shadowOf(app).getNextStartedService();
        assertTrue(reconnect.getBooleanExtra("KEY_RECONNECT", false) && dialog.get().isFinishing());
        ShadowVpnService.setPrepareResult(null);
        vpn.onStartCommand(reconnect, 0, 1);
        await(() -> state.getState() == CONNECTED);
        // Clicked on the ongoing notice while connected, the message starts CharonVpnService with
        // no extras, the same intent start(null) uses to disconnect.
        click(R.id.txt_msg);
        Intent off = shadowOf(app).getNextStartedService();
        assertEquals(CharonVpnService.class.getName(), off.getComponent().getClassName());
        assertNull(off.getExtras());
    }

    private void saveUser(int type, long expireTime) {
        UserVo user = new UserVo();
        user.username = "u";
        user.accountType = type;
        user.expireTime = expireTime;
        store.saveUser(user);
    }

    /** Connects to the location, or disconnects for null. */
    private void start(String id) {
        vpn.onStartCommand(id == null ? new Intent() : new Intent().putExtra("KEY_LOCATION", id), 0, 1);
        looper().idle();
    }

    private ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    /** Lets the engine's thread answer. */
    private void await(BooleanSupplier done) throws Exception {
        // Checks before each sleep, so a condition that is already true returns without idling.
        // Otherwise it runs up to 300 rounds of 10 ms, about three seconds, before the final
        // assertion.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            looper().idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Notification notice(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private View noticeView(int id) {
        // Applies the notification's RemoteViews into real views, so text can be read and clicks
        // performed.
        return notice(id).contentView.apply(app, new FrameLayout(app));
    }

    private void assertNotice(int id, String suffix, int text, int icon) {
        View v = noticeView(id);
        assertEquals(app.getString(R.string.app_name) + " - us1" + suffix, ((TextView) v.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(app.getString(text), ((TextView) v.findViewById(R.id.txt_msg)).getText().toString());
        assertEquals(icon, notice(id).getSmallIcon().getResId());
    }

    private void click(int viewId) {
        // Picks the notice that the current state shows: NO_CLEAR while CONNECTED and CAN_CLEAR
        // otherwise. Idling afterwards lets the posted work run.
        int id = state.getState() == CONNECTED ? VpnStateService.NOTIFICATION_ID_NO_CLEAR : VpnStateService.NOTIFICATION_ID_CAN_CLEAR;
        noticeView(id).findViewById(viewId).performClick();
        looper().idle();
    }
}
