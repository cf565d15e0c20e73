/*
 * Loads one ad for the remove-watermark sheet and shows it once. loadAd tries the rewarded id
 * first and falls back to loadInterstitial; both paths end in loaded or failedToLoad, which report
 * to the listener only while not cancelled. showAd takes whichever ad is held, clears it so it
 * shows only once, and reports the outcome through one shared content callback. That callback also
 * keeps MyApplication.adShown in step with the screen, so other ad code can see that a full-screen
 * ad is up. loadAd has to finish with onAdLoaded before showAd has anything to show.
 */
package ads;

import android.app.Activity;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.log.AppLog;

/**
 * The remove-watermark ad. loadAd reads the on/off flag and loads a rewarded ad; when that has no
 * id or no fill, an interstitial from the second id stands in for it, and watching it to the end
 * counts as the reward. Flag off, no ids or nothing loaded ends in onAdFailedToLoad. After
 * setCancelled(true) (the sheet was closed while loading) load results are kept but not reported.
 */
public class RewardedAdManager {
    private static final String TAG = "RewardedAdManager";

    public interface RewardedAdListener {
        default void onAdLoaded() {
        }

        default void onAdFailedToLoad() {
        }

        default void onAdFailedToShow() {
        }

        default void onAdDismissed(boolean isRewarded) {
        }
    }

    public final Activity activity;
    private RewardedAdListener listener;
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;
    /**
     * Cleared by every loadAd, so a sheet that is opened again gets reports from its new load.
     */
    private boolean cancelled;
    /**
     * Reset at the start of each showAd and read when the ad is dismissed, so a reward from an
     * earlier show never carries over.
     */
    private boolean rewarded;

    public RewardedAdManager(Activity activity) {
        this.activity = activity;
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * The ad ready to show (a RewardedAd or the stand-in InterstitialAd), or null.
     */
    public Object getLoadedAd() {
        return rewardedAd != null ? rewardedAd : interstitialAd;
    }

    public void loadAd(String onOffKey, String rewardedIdKey, final String interIdKey) {
        // Without this reset, a load started after an earlier cancel would never report back.
        cancelled = false;
        if (!"1".equals(MyApplication.getInstance().getAdText(activity, onOffKey))) {
            AppLog.debug(TAG, onOffKey + " off");
            failedToLoad();
            return;
        }
        String adUnitId = MyApplication.getInstance().getAdText(activity, rewardedIdKey);
        if (adUnitId.length() == 0) {
            loadInterstitial(interIdKey);
            return;
        }
        RewardedAd.load(activity, adUnitId, AdConfig.instance.buildAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                loaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                AppLog.debug(TAG, "rewarded failed to load: " + error.getMessage());
                loadInterstitial(interIdKey);
            }
        });
    }

    private void loadInterstitial(String interIdKey) {
        String adUnitId = MyApplication.getInstance().getAdText(activity, interIdKey);
        if (adUnitId.length() == 0) {
            failedToLoad();
            return;
        }
        InterstitialAd.load(activity, adUnitId, AdConfig.instance.buildAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Kept even when cancelled, so getLoadedAd and showAd can still use it later.
                interstitialAd = ad;
                loaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                AppLog.debug(TAG, "interstitial failed to load: " + error.getMessage());
                failedToLoad();
            }
        });
    }

    private void loaded() {
        if (!cancelled && listener != null) {
            listener.onAdLoaded();
        }
    }

    private void failedToLoad() {
        if (!cancelled && listener != null) {
            listener.onAdFailedToLoad();
        }
    }

    public void showAd() {
        rewarded = false;
        // The same callback serves both ad kinds, so the listener sees one dismissal path
        // whichever ad was shown.
        FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                MyApplication.adShown = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // AppOpenManager checks this flag and skips its own ad while a full-screen ad is
                // up.
                MyApplication.adShown = false;
                if (listener != null) {
                    // Passes whatever the reward flag holds at dismissal time; closing a rewarded
                    // ad before the reward was earned gives false.
                    listener.onAdDismissed(rewarded);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                MyApplication.adShown = false;
                if (listener != null) {
                    listener.onAdFailedToShow();
                }
            }
        };
        if (rewardedAd != null) {
            RewardedAd ad = rewardedAd;
            // Cleared before showing, so a second showAd without a new loadAd falls through to
            // onAdFailedToShow.
            rewardedAd = null;
            ad.setFullScreenContentCallback(callback);
            ad.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    rewarded = true;
                }
            });
        } else if (interstitialAd != null) {
            InterstitialAd ad = interstitialAd;
            interstitialAd = null;
            rewarded = true;
            ad.setFullScreenContentCallback(callback);
            ad.show(activity);
        } else if (listener != null) {
            listener.onAdFailedToShow();
        }
    }
}
