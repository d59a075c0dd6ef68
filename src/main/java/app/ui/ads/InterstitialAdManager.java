/*
 * Keeps a primary and a backup interstitial ad from the Mobile Ads SDK, each with its own unit id
 * and a listener that receives this manager and the activity. loadInterstitial starts loading the
 * primary and resets the request flags, while loadBackupInterstitial loads only the backup. show
 * displays the primary if it has loaded, otherwise the backup, and clears the loading and
 * show-request flags either way.
 */
package app.ui.ads;

import android.app.Activity;

import com.bramevik.supervpnfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAdManager {
    public InterstitialAd interstitialAd;
    public InterstitialAd backupInterstitialAd;
    /**
     * Set when loadInterstitial starts and cleared by show.
     */
    public boolean isLoading = false;
    // an ad is ready to show; kept by the ad listeners
    public boolean loaded = false;
    /**
     * This class only ever clears it, in both loadInterstitial and show.
     */
    public boolean isShowRequested = false;
    /**
     * Wall-clock milliseconds of the latest primary load request; it is 0 before the first one.
     */
    public long lastLoadTime = 0;

    public InterstitialAdManager(Activity activity) {
        MobileAds.initialize(activity, activity.getString(R.string.ad_app_id), null);
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_unit_id));

        backupInterstitialAd = new InterstitialAd(activity);
        backupInterstitialAd.setAdUnitId(activity.getString(R.string.backup_interstitial_unit_id));

        interstitialAd.setAdListener(new PrimaryAdListener(this, activity));
        backupInterstitialAd.setAdListener(new BackupAdListener(this, activity));
    }

    public void loadInterstitial() {
        lastLoadTime = System.currentTimeMillis();
        isLoading = true;
        isShowRequested = false;

        AdRequest.Builder builder = new AdRequest.Builder();
        interstitialAd.loadAd(builder.build());
    }

    public final void loadBackupInterstitial() {
        AdRequest.Builder builder = new AdRequest.Builder();
        backupInterstitialAd.loadAd(builder.build());
    }

    /**
     * Shows nothing when neither ad has loaded.
     */
    public void show() {
        try {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else if (backupInterstitialAd.isLoaded()) {
                backupInterstitialAd.show();
            }
        } finally {
            // The finally block clears the flags even if show throws or no ad was ready.
            isLoading = false;
            isShowRequested = false;
        }
    }
}
