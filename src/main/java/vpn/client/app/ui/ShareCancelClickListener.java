/*
 * Dismisses the dialog without touching KEY_SHARED, unlike ShareClickListener, so a cancel records
 * nothing.
 */
package vpn.client.app.ui;

import android.content.DialogInterface;

import com.bramevik.supervpnfree.activity.MainActivity;

public class ShareCancelClickListener implements DialogInterface.OnClickListener {

    public ShareCancelClickListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
