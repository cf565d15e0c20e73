/*
 * Ad identified by a template id, with callbacks for loading and for clicks on a named asset.
 */
package app.nativead;

public interface NativeCustomTemplateAd {

    interface OnCustomTemplateAdLoadedListener {

        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    interface OnCustomClickListener {

        void onCustomClick(NativeCustomTemplateAd customTemplateAd, String assetName);
    }

    String getTemplateId();
}
