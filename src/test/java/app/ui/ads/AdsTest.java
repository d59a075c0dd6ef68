/*
 * Robolectric tests of ad display. Two tests run MainActivity up to a connect click with a free or
 * VIP account and check the banner, native ad and interstitial. Two others drive
 * InterstitialAdManager on its own to check its fallback to the backup unit and its end state when
 * both loads fail.
 */
package app.ui.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.bramevik.supervpnfree.R;
import com.bramevik.supervpnfree.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import vpn.client.app.TestApp;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Sets TestApp's user to the given account type, gets MainActivity past startup and clicks
     * connect. The tests use 0 where ads are expected and 1 where none are.
     */
    static MainActivity startAndConnect(int accountType) {
        TestApp.user(accountType);
        MainActivity main = TestApp.pastStartup(TestApp.start());
        Dialog checkingAd = ShadowDialog.getLatestDialog();
        // Any dialog left from startup is closed, so a showing latest dialog at the end can only
        // come from the connect click.
        if (checkingAd != null) {
            checkingAd.dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A null prepare result makes VpnService.prepare report the VPN as already allowed, so the
        // click connects without a consent screen.
        ShadowVpnService.setPrepareResult(null);
        main.connectButton.performClick();
        return main;
    }

    @After
    public void settle() throws Exception {
        TestApp.settle();
    }

    @Test
    public void freeAccountSeesBannerAndNativeAdAndGetsInterstitialOnConnect() {
        MainActivity main = startAndConnect(0);
        assertEquals("Ad", ((TextView) main.topAdContainer.getChildAt(0)).getText().toString());
        TextView headline = main.nativeAdContainer.findViewById(R.id.adHeadline);
        assertEquals("Ad", headline.getText().toString());
        assertTrue(main.adShownTime > 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void vipAccountGetsNoAds() {
        MainActivity main = startAndConnect(1);
        assertEquals(0, main.topAdContainer.getChildCount());
        assertEquals(0, main.nativeAdContainer.getChildCount());
        assertEquals(0L, main.adShownTime);
        // With a VIP account no interstitial is even loaded, not just left unshown.
        assertFalse(main.interstitialAd.loaded);
    }

    @Test
    public void failedPrimaryFallsBackToBackup() {
        InterstitialAdManager manager = new InterstitialAdManager(Robolectric.buildActivity(Activity.class).setup().get());
        manager.interstitialAd.setAdUnitId(" ");
        manager.loadInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        // Here loaded can only come from the backup, since only the primary's unit id was changed.
        assertTrue(manager.loaded);
        assertFalse(manager.isLoading);
        manager.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bothFailingEndsLoadingWithNoAd() {
        InterstitialAdManager manager = new InterstitialAdManager(Robolectric.buildActivity(Activity.class).setup().get());
        manager.interstitialAd.setAdUnitId("");
        manager.backupInterstitialAd.setAdUnitId("");
        manager.loadInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.loaded);
        assertFalse(manager.isLoading);
    }
}
