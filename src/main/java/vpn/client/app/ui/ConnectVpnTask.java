/*
 * Runnable that starts CharonVpnService with the chosen location id as its KEY_LOCATION extra.
 */
package vpn.client.app.ui;

import android.content.Intent;

import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.logic.CharonVpnService;

/**
 * Starts the VPN service for the location id.
 */
public class ConnectVpnTask implements Runnable {

    public final MainActivity activity;
    public final String location;

    public ConnectVpnTask(MainActivity activity, String location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, CharonVpnService.class);
        // CharonVpnService connects to the location with this id, or falls back to the selected
        // one when no location matches the id.
        intent.putExtra("KEY_LOCATION", location);
        activity.startService(intent);
    }
}
