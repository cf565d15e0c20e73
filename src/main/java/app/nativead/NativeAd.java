/*
 * Abstract accessors for the assets of a loaded native ad, from text and images to rating, price
 * and video control; subclasses supply the values, and OnNativeAdLoadedListener receives a
 * finished instance.
 */
package app.nativead;

import java.util.List;

import com.google.android.gms.ads.VideoController;

public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract String getBody();

    public abstract NativeAdImage getIcon();

    public abstract String getAdvertiser();

    public abstract List getImages();

    public abstract Double getStarRating();

    public abstract String getStore();

    public abstract String getPrice();


    public abstract VideoController getVideoController();

    public abstract Object getExtras();

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
