package vpn.client.app.ui;

import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * The help line under the button asks for a rating.
 */
public class HelpClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public HelpClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onRateRequested();
    }
}
