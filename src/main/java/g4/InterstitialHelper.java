package g4;

import android.app.Activity;
import android.app.Application;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import ads.AdConfig;
import app.log.AppLog;

/**
 * The splash screen's app-open ad, used when "remote_splash_app_open_ad_on_off" is "1"; its id is
 * "remote_app_open_id", as in AppOpenManager. It loads at once and shows on the splash activity;
 * when the ad closes, fails to show, fails to load or has no id, MyApplication.navigateToStart
 * moves the splash on, exactly once.
 */
public class InterstitialHelper {
    public static final String TAG = "InterstitialHelper";

    public final Application application;
    public final Activity activity;
    // Set once the splash has been moved on, so a late ad event cannot route it twice.
    public boolean navigated;

    public InterstitialHelper(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
        loadAd();
    }

    public void loadAd() {
        String adUnitId = MyApplication.getInstance().getRemoteString("remote_app_open_id");
        if (adUnitId == null || adUnitId.length() == 0) {
            AppLog.debug(TAG, "no app open id");
            navigate();
            return;
        }
        MyApplication.adLoading = true;
        AppOpenAd.load(application, adUnitId, AdConfig.instance.buildAdRequest(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                MyApplication.adLoading = false;
                showAd(ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                MyApplication.adLoading = false;
                AppLog.debug(TAG, "app open failed to load: " + error.getMessage());
                navigate();
            }
        });
    }

    public void showAd(AppOpenAd ad) {
        if (activity.isFinishing()) {
            navigate();
            return;
        }
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                MyApplication.adShown = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                MyApplication.adShown = false;
                navigate();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                MyApplication.adShown = false;
                navigate();
            }
        });
        ad.show(activity);
    }

    public void navigate() {
        if (navigated) {
            return;
        }
        navigated = true;
        MyApplication.getInstance().navigateToStart(activity);
    }
}
