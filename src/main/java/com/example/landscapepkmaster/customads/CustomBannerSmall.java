/*
 * loadBanner stores the activity and the three remote-config keys in fields, then reads the type
 * key and dispatches. loadBannerAd and loadNativeAd read those fields later, so loadBanner must
 * run first. Each path ends by replacing this frame's children with one ad view, so a later load
 * swaps out the earlier ad. Type "3" is the only one with a fallback: an empty native id or a
 * failed native load calls loadBannerAd.
 */
package com.example.landscapepkmaster.customads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pkmaster.pkfilms.R;

import ads.AdConfig;
import g4.AdUtils;

/**
 * The smaller CustomBanner: the type key's remote value picks a 320x50 banner ("1") or a small
 * native ad without media ("2", "3", "4"; "3" falls back to the banner when the native ad fails).
 * Any other value, ads off or no network loads nothing, and no fill leaves the view empty.
 */
public class CustomBannerSmall extends FrameLayout {
    public Activity activity;
    public String typeKey;
    public String bannerIdKey;
    public String nativeIdKey;

    public CustomBannerSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadBanner(Activity activity, String typeKey, String bannerIdKey, String nativeIdKey) {
        this.activity = activity;
        this.typeKey = typeKey;
        this.bannerIdKey = bannerIdKey;
        this.nativeIdKey = nativeIdKey;
        // Network and the global switch are checked first, so when either fails no request is made
        // and the type key is never read.
        if (!AdUtils.canLoadAds() || AdUtils.isAdOff(activity)) {
            return;
        }
        // getRemoteValue falls back to the last stored value when the remote one is empty, so the
        // type may come from an earlier fetch. A value outside "1" to "4", empty included, matches
        // no branch.
        String type = AdUtils.getRemoteValue(activity, typeKey);
        if (type.equals("1")) {
            loadBannerAd();
        } else if (type.equals("2") || type.equals("3") || type.equals("4")) {
            loadNativeAd(type);
        }
    }

    public void loadBannerAd() {
        String adUnitId = AdUtils.getRemoteValue(activity, bannerIdKey);
        // With no banner id nothing is added and any current children stay, which is also where a
        // type "3" fallback ends.
        if (adUnitId.length() == 0) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A failure is only logged; the AdView stays attached and empty.
                AdUtils.log(typeKey + " small banner failed: " + error.getMessage());
            }
        });
        // Clearing first makes the banner replace an earlier native ad or banner, and adding
        // before loadAd lets it fill in place.
        removeAllViews();
        addView(adView);
        adView.loadAd(AdConfig.instance.buildAdRequest());
    }

    public void loadNativeAd(final String type) {
        String adUnitId = AdUtils.getRemoteValue(activity, nativeIdKey);
        if (adUnitId.length() == 0) {
            // Types "2" and "4" with no native id show nothing.
            if (type.equals("3")) {
                loadBannerAd();
            }
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(activity, adUnitId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                showNativeAd(nativeAd);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                AdUtils.log(typeKey + " small native failed: " + error.getMessage());
                if (type.equals("3")) {
                    loadBannerAd();
                }
            }
        }).build();
        adLoader.loadAd(AdConfig.instance.buildAdRequest());
    }

    public void showNativeAd(NativeAd nativeAd) {
        // No view will hold the ad once the activity is finishing, so it is destroyed rather than
        // shown.
        if (activity.isFinishing()) {
            nativeAd.destroy();
            return;
        }
        // Passing this with attachToRoot false takes the layout params from this frame, while the
        // view is attached only later by addView.
        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.native_small_layout, this, false);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // A missing body or call to action becomes INVISIBLE, keeping its space; a missing icon
        // becomes GONE below.
        adView.getBodyView().setVisibility(nativeAd.getBody() == null ? View.INVISIBLE : View.VISIBLE);
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        adView.getCallToActionView().setVisibility(nativeAd.getCallToAction() == null ? View.INVISIBLE : View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // setNativeAd comes after the asset views are registered and filled.
        adView.setNativeAd(nativeAd);
        removeAllViews();
        addView(adView);
    }
}
