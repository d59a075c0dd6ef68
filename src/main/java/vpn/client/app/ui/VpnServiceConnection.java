/*
 * Links MainActivity to VpnStateService. On connect it stores the service in the activity,
 * registers the activity's state listener and redraws the VPN state. On disconnect it clears the
 * stored service.
 */
package vpn.client.app.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.logic.LocalBinder;
import com.bramevik.supervpnfree.logic.VpnStateService;

public class VpnServiceConnection implements ServiceConnection {

    public final MainActivity activity;

    public VpnServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        VpnStateService service = MainActivity.setVpnService(activity, ((LocalBinder) binder).getService());
        service.registerListener(MainActivity.getVpnStateListener(activity));
        MainActivity.refreshVpnState(activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // VpnStateCallback checks for this null, so state changes after the link drops trigger no
        // redraw.
        MainActivity.setVpnService(activity, null);
    }
}
