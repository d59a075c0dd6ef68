package app.ui.ads;

import android.app.Activity;

/**
 * Listens to the backup interstitial: as the primary one, but a failed load ends the manager's
 * loading.
 */
public class BackupAdListener extends PrimaryAdListener {

    public BackupAdListener(InterstitialAdManager manager, Activity activity) {
        super(manager, activity);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        manager.isLoading = false;
    }
}
