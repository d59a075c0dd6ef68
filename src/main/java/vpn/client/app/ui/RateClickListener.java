/*
 * Dialog button handler that marks the user as having rated and then calls
 * MainActivity.rateInStore.
 */
package vpn.client.app.ui;

import android.content.DialogInterface;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * The connected-help dialog's rate button.
 */
public class RateClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public RateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is applied first, so it is recorded even if rateInStore fails.
        MainActivity.getUserStore(activity).prefs.edit().putBoolean("KEY_RATED", true).apply();
        MainActivity.rateInStore(activity);
    }
}
