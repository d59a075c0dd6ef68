package vpn.client.app.ui;

import android.content.DialogInterface;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * Dialog button that only dismisses the dialog; the activity argument is ignored.
 */
public class LaterClickListener implements DialogInterface.OnClickListener {

    public LaterClickListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
