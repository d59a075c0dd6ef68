package vpn.client.app.ui;

import com.bramevik.supervpnfree.activity.MainActivity;

/**
 * The checking view: an interstitial is asked for, and shown when one is ready.
 */
public class InterstitialRunnable implements Runnable {

    public final MainActivity activity;

    public InterstitialRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.prepareInterstitialAd(activity);
        MainActivity.presentInterstitialAd(activity);
    }
}
