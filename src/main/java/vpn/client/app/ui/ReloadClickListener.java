package vpn.client.app.ui;

import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * The retry view's button: fetches the locations again and shows the main view.
 */
public class ReloadClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public ReloadClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.reloadLocations(activity, MainActivity.getUserStore(activity).getCurrentLocation() == null);
        MainActivity.revealMainView(activity);
    }
}
