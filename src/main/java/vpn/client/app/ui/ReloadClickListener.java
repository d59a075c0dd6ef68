package vpn.client.app.ui;

import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * The retry view's button.
 */
public class ReloadClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public ReloadClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.revealMainView(activity);
    }
}
