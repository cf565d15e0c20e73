package com.example.landscapepkmaster.customads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import com.example.landscapepkmaster.activity.SplashActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import ads.AdConfig;
import app.log.AppLog;

/**
 * Shows an app-open ad when the user comes back to the app from outside it. MainActivity turns it
 * on with enabled; a screen that sends the user out on purpose (rate, share) sets
 * suppressAppOpenAd, and the next return then shows nothing. The ad is loaded ahead and kept for
 * the next return; it is asked for only when "remote_app_open_id" holds an ad unit id.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "AppOpenManager";
    public static boolean enabled = false;
    public static boolean suppressAppOpenAd = false;
    // Only the newest manager listens; MyApplication makes one each time MainActivity starts.
    private static AppOpenManager current;

    private final Application application;
    private AppOpenAd appOpenAd;
    private boolean loading;
    // The app's screens now started; when the last one stops, the user has left the app.
    private Set<Activity> startedActivities = new HashSet<>();
    private boolean wentToBackground;
    private Activity currentActivity;

    public AppOpenManager(Application application) {
        this.application = application;
        if (current != null) {
            application.unregisterActivityLifecycleCallbacks(current);
            // The screens already started stay counted, so leaving the app is still seen.
            startedActivities = current.startedActivities;
            wentToBackground = current.wentToBackground;
            currentActivity = current.currentActivity;
        }
        current = this;
        application.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    public void fetchAd() {
        if (loading || appOpenAd != null) {
            return;
        }
        String adUnitId = MyApplication.getInstance().getRemoteString("remote_app_open_id");
        if (adUnitId.length() == 0) {
            return;
        }
        loading = true;
        AppOpenAd.load(application, adUnitId, AdConfig.instance.buildAdRequest(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                loading = false;
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                AppLog.debug(TAG, "app open failed to load: " + error.getMessage());
            }
        });
    }

    /**
     * Called when the app comes back to the foreground.
     */
    public void showAdIfAvailable() {
        if (suppressAppOpenAd) {
            suppressAppOpenAd = false;
            return;
        }
        if (!enabled || MyApplication.adShown || currentActivity == null
                || currentActivity instanceof SplashActivity) {
            return;
        }
        if (appOpenAd == null) {
            fetchAd();
            return;
        }
        AppOpenAd ad = appOpenAd;
        appOpenAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                MyApplication.adShown = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                MyApplication.adShown = false;
                fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                MyApplication.adShown = false;
                fetchAd();
            }
        });
        ad.show(currentActivity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        startedActivities.add(activity);
        if (wentToBackground) {
            wentToBackground = false;
            showAdIfAvailable();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities.remove(activity) && startedActivities.isEmpty()) {
            wentToBackground = true;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
