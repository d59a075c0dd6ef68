package com.bramevik.supervpnfree.logic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.IBinder;

import app.vpn.client.model.LocationItem;
import app.vpn.client.model.UserStore;
import charon.CharonEngine;

import com.bramevik.supervpnfree.data.VpnProfile;
import com.bramevik.supervpnfree.logic.VpnStateService.ErrorState;
import com.bramevik.supervpnfree.logic.VpnStateService.State;
import com.bramevik.supervpnfree.model.UserVo;

import java.util.HashSet;

/**
 * The VPN service. Its intents: "KEY_LOCATION" (a location id) connects there, "KEY_RECONNECT"
 * to the current location, "KEY_START_ONLY" only starts it, "KEY_FAKE_MODE" shows connected
 * without a tunnel, and none disconnects. It builds the profile from the location and the stored
 * account, drives the engine and reports through VpnStateService, which it binds.
 */
public class CharonVpnService extends VpnService implements CharonEngine.Listener {
    public VpnStateService mService;
    public UserStore userStore;
    public CharonEngine engine;
    /** Smart route of the running connection. */
    private boolean smartRoute;
    /** A connection (or fake mode) is up or being made. */
    private boolean active;
    /** The last intent that came before VpnStateService was bound. */
    private Intent pending;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((LocalBinder) service).getService();
            if (pending != null) {
                handleIntent(pending);
                pending = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    public void onCreate() {
        userStore = UserStore.getInstance(this);
        engine = new CharonEngine(this, this);
        bindService(new Intent(this, VpnStateService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (mService == null) {
                pending = intent;
            } else {
                handleIntent(intent);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    public boolean isUsingSmartRoute() {
        return smartRoute;
    }

    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("KEY_START_ONLY", false)) {
            return;
        }
        if (intent.getBooleanExtra("KEY_FAKE_MODE", false)) {
            active = true;
            smartRoute = userStore.isSmartRoute();
            mService.setState(State.CONNECTED, this);
        } else if (intent.getBooleanExtra("KEY_RECONNECT", false)) {
            connect(userStore.getCurrentLocation());
        } else if (intent.hasExtra("KEY_LOCATION")) {
            connect(intent.getStringExtra("KEY_LOCATION"));
        } else if (active) {
            active = false;
            mService.setState(State.DISCONNECTING, this);
            engine.terminate();
        }
    }

    /**
     * Connects to the location with that id, or to the selected one when the id is not known.
     */
    private void connect(String id) {
        LocationItem location = null;
        for (LocationItem item : userStore.getLocations()) {
            if (item.id.equals(id)) {
                location = item;
            }
        }
        if (location == null) {
            location = userStore.getSelectedLocation(userStore.getLocations());
        }
        UserVo user = userStore.getUser();
        if (location == null) {
            mService.setError(ErrorState.GENERIC_ERROR);
        } else if ("vip".equals(location.extra) && user.getAccountType() == 0) {
            mService.setError(ErrorState.PURCHASE_REQUIRED);
        } else if ("vip".equals(location.extra) && user.getVipTime() <= 0) {
            mService.setError(ErrorState.VIP_EXPIRED);
        } else {
            VpnProfile profile = new VpnProfile();
            profile.name = location.name;
            profile.gateway = location.detail;
            profile.username = user.getUsername();
            profile.password = user.getPassword();
            smartRoute = userStore.isSmartRoute();
            if (smartRoute) {
                profile.selectedApps = new HashSet<>(userStore.selectedApps);
            }
            active = true;
            mService.startConnection(profile);
            mService.setState(State.CONNECTING, this);
            engine.initiate(profile);
        }
    }

    /**
     * The engine's answer: UP connected, DOWN disconnected, FAILED a generic error.
     */
    @Override
    public void updateStatus(int status) {
        if (status == CharonEngine.UP) {
            mService.setLastConnectionTime(System.currentTimeMillis());
            mService.setState(State.CONNECTED, this);
        } else {
            active = false;
            if (status == CharonEngine.FAILED) {
                mService.setError(ErrorState.GENERIC_ERROR);
            }
            mService.setState(State.DISABLED, this);
        }
    }
}
