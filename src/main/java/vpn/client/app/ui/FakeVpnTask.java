/*
 * Runnable that calls MainActivity.runFakeMode for its activity when the posted task runs.
 */
package vpn.client.app.ui;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * Fake mode's connection, posted by startConnection.
 */
public class FakeVpnTask implements Runnable {

    public final MainActivity activity;

    public FakeVpnTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.runFakeMode(activity);
    }
}
