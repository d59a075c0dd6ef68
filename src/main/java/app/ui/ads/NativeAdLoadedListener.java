/*
 * Puts each newly loaded native ad on screen. It inflates a fresh ad view, has the loader fill it
 * from the ad, swaps it into the activity's native ad container and records it in the loader's
 * list of ad views.
 */
package app.ui.ads;

import android.widget.FrameLayout;

import com.bramevik.supervpnfree.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import vpn.client.app.ui.ads.NativeAdLoader;

public class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final NativeAdLoader owner;

    public NativeAdLoadedListener(NativeAdLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        FrameLayout frameLayout = owner.activity.findViewById(R.id.nativeAdContainer);

        // The view is inflated with no parent, and the container adds it below.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) owner.activity.getLayoutInflater().inflate(R.layout.ad_unified, null);
        owner.populateAdView(unifiedNativeAd, adView);

        // Removing the old views first leaves only the newest ad in the container.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);

        // The list keeps every view added here, including ones later removed from the container.
        owner.adViews.add(adView);
    }
}
