package vpn.client.app.ui;

import android.content.DialogInterface;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * Dialog button that calls upgradeOrSignIn with the upgrade flag set, whichever button fired it.
 */
public class PurchaseClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public PurchaseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.upgradeOrSignIn(activity, true);
    }
}
