package g4;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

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
 * moves the splash on, exactly once. MyApplication makes one helper per process, so each later
 * splash of the process is followed through the Application's lifecycle callbacks and served
 * the same way: loaded for and moved on once.
 */
public class InterstitialHelper implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "InterstitialHelper";

    public final Application application;
    public Activity activity;
    // Set once the splash has been moved on, so a late ad event cannot route it twice.
    public boolean navigated;

    public InterstitialHelper(Application application, Activity activity) {
        this.application = application;
        this.activity = activity;
        application.registerActivityLifecycleCallbacks(this);
        loadAd();
    }

    public void loadAd() {
        String adUnitId = MyApplication.getInstance().getRemoteString("remote_app_open_id");
        if (adUnitId == null || adUnitId.length() == 0) {
            AppLog.debug(TAG, "no app open id");
            navigate();
            return;
        }
        AppOpenAd.load(application, adUnitId, AdConfig.instance.buildAdRequest(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                showAd(ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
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

    @Override
    public void onActivityCreated(Activity created, Bundle savedInstanceState) {
        // A new splash: the ad and the routing start again for it.
        if (created != activity && created.getClass() == activity.getClass()) {
            activity = created;
            navigated = false;
            loadAd();
        }
    }

    @Override
    public void onActivityStarted(Activity started) {
    }

    @Override
    public void onActivityResumed(Activity resumed) {
    }

    @Override
    public void onActivityPaused(Activity paused) {
    }

    @Override
    public void onActivityStopped(Activity stopped) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
    }
}
