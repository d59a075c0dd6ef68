/*
 * Keeps the UpdateInfo given at construction and, on click, hands its url to MainActivity.browse,
 * so the link is read when the button is pressed, not when the dialog is built.
 */
package vpn.client.app.ui;

import android.content.DialogInterface;
import vpn.client.app.data.UpdateInfo;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * Opens the update's link.
 */
public class UpgradeClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final UpdateInfo info;

    public UpgradeClickListener(MainActivity activity, UpdateInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.browse(activity, info.url);
    }
}
