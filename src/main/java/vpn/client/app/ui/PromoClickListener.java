package vpn.client.app.ui;

import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * A tap on the promo view starts the flow through upgradeOrSignIn with the upgrade flag set.
 */
public class PromoClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public PromoClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.upgradeOrSignIn(activity, true);
    }
}
