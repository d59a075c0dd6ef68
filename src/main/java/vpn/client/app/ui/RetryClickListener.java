/*
 * Delegates a click straight to MainActivity.startConnection; all connection work happens there,
 * and this listener keeps only the activity.
 */
package vpn.client.app.ui;

import android.view.View;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * The connect button after an error connects again.
 */
public class RetryClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public RetryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.startConnection(activity);
    }
}
