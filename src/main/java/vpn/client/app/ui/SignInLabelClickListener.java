/*
 * Same action as SignInClickListener, attached to a label: a click calls
 * MainActivity.launchGoogleSignIn with false and nothing more.
 */
package vpn.client.app.ui;

import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;

public class SignInLabelClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public SignInLabelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.launchGoogleSignIn(activity, false);
    }
}
