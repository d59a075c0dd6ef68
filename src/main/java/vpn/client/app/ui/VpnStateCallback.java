/*
 * Listener registered on VpnStateService by VpnServiceConnection; only stateChanged acts, and the
 * connection and remediation callbacks do nothing.
 */
package vpn.client.app.ui;

import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.logic.VpnStateService;

/**
 * Redraws the main screen when the service's state changes.
 */
public class VpnStateCallback implements VpnStateService.VpnStateListener {

    public final MainActivity activity;

    public VpnStateCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void stateChanged() {
        // No redraw happens while the service reference is null or once the activity is destroyed.
        if (MainActivity.getVpnService(activity) != null && !activity.activityDestroyed) {
            MainActivity.refreshVpnState(activity);
        }
    }

    @Override
    public void connectionChanged() {
    }

    @Override
    public void remediationStateChanged() {
    }
}
