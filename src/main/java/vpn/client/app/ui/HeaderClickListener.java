/*
 * Serves as both the header's click handler and the sign-out dialog's button handler. A tap checks
 * the stored account. If the user is signed in, it asks for confirmation, and the positive button
 * calls back into this same object to sign out. Otherwise it starts sign-in without the upgrade
 * follow-up.
 */
package vpn.client.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.MainActivity;
import com.bramevik.supervpnfree.model.UserVo;

/**
 * The drawer header's name: a signed-in user is offered sign-out, anyone else sign-in.
 */
public class HeaderClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    public final MainActivity activity;

    public HeaderClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        UserVo user = MainActivity.getUserStore(activity).getUser();
        // A missing account counts as signed out.
        if (user != null && user.isSignedIn()) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.purchase_sign_out_msg)
                    .setPositiveButton(R.string.purchase_sign_out, this)
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            MainActivity.launchGoogleSignIn(activity, false);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is attached to this listener, so which is not checked.
        MainActivity.signOut(activity);
    }
}
