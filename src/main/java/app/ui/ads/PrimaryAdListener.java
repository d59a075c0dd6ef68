package app.ui.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;

/**
 * Listens to the primary interstitial: a failed load falls back to the backup ad, a closed ad
 * loads the next one.
 */
public class PrimaryAdListener extends AdListener {
    public final InterstitialAdManager manager;

    public PrimaryAdListener(InterstitialAdManager manager, Activity activity) {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded() {
        manager.loaded = true;
        manager.isLoading = false;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        manager.loadBackupInterstitial();
    }

    @Override
    public void onAdClosed() {
        manager.loaded = false;
        manager.loadInterstitial();
    }
}
