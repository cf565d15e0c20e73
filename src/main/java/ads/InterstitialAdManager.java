package ads;

import android.app.Activity;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.log.AppLog;

/**
 * One interstitial for one screen. loadAd reads the place's on/off flag and ad unit id from the
 * remote config and loads when the flag is "1". showAd shows the loaded ad; with none (flag off,
 * empty id, no fill) the listener's onAdFailed runs at once, so the caller's flow goes on. A
 * failed load alone reports nothing: callers only move on from a show they asked for.
 */
public class InterstitialAdManager {
    private static final String TAG = "InterstitialAdManager";

    public interface InterstitialListener {
        default void onAdLoaded() {
        }

        default void onAdClosed() {
        }

        default void onAdFailed() {
        }

        default void onAdShown() {
        }
    }

    private final Activity activity;
    private InterstitialListener listener;
    private InterstitialAd interstitialAd;
    private String onOffKey;
    private String idKey;
    private boolean loading;
    // showAd was called while the load was still running; its result decides.
    private boolean showPending;

    public InterstitialAdManager(Activity activity) {
        this.activity = activity;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd(String onOffKey, String idKey) {
        this.onOffKey = onOffKey;
        this.idKey = idKey;
        this.interstitialAd = null;
        if (activity == null || MyApplication.getInstance() == null) {
            return;
        }
        String onOff = MyApplication.getInstance().getAdText(activity, onOffKey);
        String adUnitId = MyApplication.getInstance().getAdText(activity, idKey);
        if (!"1".equals(onOff) || adUnitId == null || adUnitId.length() == 0) {
            AppLog.debug(TAG, onOffKey + " off or no id, nothing loaded");
            return;
        }
        loading = true;
        InterstitialAd.load(activity, adUnitId, AdConfig.instance.buildAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                loading = false;
                interstitialAd = ad;
                ad.setFullScreenContentCallback(new ContentCallback());
                if (listener != null) {
                    listener.onAdLoaded();
                }
                if (showPending) {
                    showPending = false;
                    showAd();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                AppLog.debug(TAG, InterstitialAdManager.this.onOffKey + " failed to load: " + error.getMessage());
                if (showPending) {
                    showPending = false;
                    failed();
                }
            }
        });
    }

    public void showAd() {
        if (interstitialAd != null && activity != null && !activity.isFinishing()) {
            InterstitialAd ad = interstitialAd;
            interstitialAd = null;
            ad.show(activity);
        } else if (loading) {
            showPending = true;
        } else {
            failed();
        }
    }

    private void failed() {
        MyApplication.adShown = false;
        if (listener != null) {
            listener.onAdFailed();
        }
    }

    class ContentCallback extends FullScreenContentCallback {
        @Override
        public void onAdShowedFullScreenContent() {
            MyApplication.adShown = true;
            if (listener != null) {
                listener.onAdShown();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            MyApplication.adShown = false;
            if (listener != null) {
                listener.onAdClosed();
            }
            // The next showAd of this screen gets a fresh ad.
            loadAd(onOffKey, idKey);
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError error) {
            failed();
        }
    }
}
