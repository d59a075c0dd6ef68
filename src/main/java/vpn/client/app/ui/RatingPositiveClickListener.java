/*
 * Positive button of the rating dialog, doing the same as RateClickListener: it saves KEY_RATED as
 * true in the user store, then calls MainActivity.rateInStore.
 */
package vpn.client.app.ui;

import android.content.DialogInterface;

import com.bramevik.supervpnfree.activity.MainActivity;

public class RatingPositiveClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public RatingPositiveClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.getUserStore(activity).prefs.edit().putBoolean("KEY_RATED", true).apply();
        MainActivity.rateInStore(activity);
    }
}
