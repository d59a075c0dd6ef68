/*
 * Requests native ads with the unit id from native_ad_unit_id, and fills a UnifiedNativeAdView
 * with an ad's headline and body. load() gives the AdLoader a NativeAdLoadedListener built around
 * this loader, so that listener receives each loaded ad with access to populateAdView and adViews.
 */
package vpn.client.app.ui.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevik.supervpnfree.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import app.ui.ads.NativeAdLoadedListener;

/**
 * Loads native ads into the main screen's native ad container (NativeAdLoadedListener finds it by
 * id). Every view made is kept in adViews until the activity destroys them.
 */
public class NativeAdLoader {
    public Activity activity;
    public List<UnifiedNativeAdView> adViews = new ArrayList<>();

    public NativeAdLoader(Activity activity, ViewGroup container) {
        this.activity = activity;
    }

    public void load() {
        AdLoader loader = new AdLoader.Builder(activity, activity.getString(R.string.native_ad_unit_id))
                .forUnifiedNativeAd(new NativeAdLoadedListener(this))
                .build();
        // Sends a default AdRequest with no targeting; each call to load() builds a fresh AdLoader
        // and request.
        loader.loadAd(new AdRequest.Builder().build());
    }

    public void populateAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        TextView headline = adView.findViewById(R.id.adHeadline);
        headline.setText(ad.getHeadline());
        adView.setHeadlineView(headline);
        TextView body = adView.findViewById(R.id.adBody);
        body.setText(ad.getBody());
        adView.setBodyView(body);
        // Asset views are registered first and setNativeAd comes last, so the ad view is bound
        // with its headline and body already known.
        adView.setNativeAd(ad);
    }
}
