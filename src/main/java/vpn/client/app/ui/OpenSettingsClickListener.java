package vpn.client.app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * Dialog button that passes its stored intent to MainActivity.openSettings; which button was
 * pressed is not checked.
 */
public class OpenSettingsClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final Intent intent;

    public OpenSettingsClickListener(MainActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.openSettings(activity, intent);
    }
}
