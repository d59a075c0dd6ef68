package app.ui.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;

/**
 * Listens to the backup interstitial: a failed load ends the manager's loading.
 */
public class BackupAdListener extends AdListener {
    public final InterstitialAdManager manager;

    public BackupAdListener(InterstitialAdManager manager, Activity activity) {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded() {
        manager.loaded = true;
        manager.isLoading = false;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        manager.isLoading = false;
    }

    @Override
    public void onAdClosed() {
        manager.loaded = false;
    }
}
