package vpn.client.app.ui;

import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * Click handler that forwards a tap to MainActivity.startConnection for the activity it was built
 * with.
 */
public class ConnectClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public ConnectClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.startConnection(activity);
    }
}
