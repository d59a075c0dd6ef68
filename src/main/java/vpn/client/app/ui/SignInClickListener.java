/*
 * Starts sign-in through MainActivity.launchGoogleSignIn with false as its flag;
 * SignInLabelClickListener does exactly the same for another view.
 */
package vpn.client.app.ui;

import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;

public class SignInClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public SignInClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.launchGoogleSignIn(activity, false);
    }
}
