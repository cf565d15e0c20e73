/*
 * Builds the AdView only after every gate passes. It sizes the view to the full screen width and
 * attaches it, and the container becomes visible only once the ad has loaded.
 */
package app.core.helper.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import ads.AdConfig;
import g4.AdUtils;

/**
 * Puts an adaptive banner ("remote_banner_id") into a screen's bottom container. The container
 * shows only once an ad has loaded; ads off, no id, no network or no fill leave it hidden.
 */
public class BannerAdLoader {

    public void load(Activity activity, int containerId) {
        final ViewGroup container = activity.findViewById(containerId);
        if (container == null) {
            return;
        }
        // Hidden before the checks, so an early return or a new load never leaves an older banner
        // showing.
        container.setVisibility(View.GONE);
        if (!AdUtils.canLoadAds() || AdUtils.isAdOff(activity)) {
            return;
        }
        String adUnitId = AdUtils.getRemoteValue(activity, "remote_banner_id");
        if (adUnitId.length() == 0) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        AdView adView = new AdView(activity);
        // The adaptive size takes the width in dp. For example, 1080 px at density 2.625 gives 411
        // dp, cut down from 411.4 by the int cast.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (metrics.widthPixels / metrics.density)));
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                AdUtils.log("bottom banner failed: " + error.getMessage());
                container.setVisibility(View.GONE);
            }
        });
        // Clearing first means repeated load calls on the same screen leave only one AdView in the
        // container.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(AdConfig.instance.buildAdRequest());
    }
}
