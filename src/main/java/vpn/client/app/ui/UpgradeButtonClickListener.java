/*
 * Click handler that calls MainActivity.upgradeOrSignIn with true; whether an upgrade or a sign-in
 * follows is decided there.
 */
package vpn.client.app.ui;

import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;

public class UpgradeButtonClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public UpgradeButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.upgradeOrSignIn(activity, true);
    }
}
