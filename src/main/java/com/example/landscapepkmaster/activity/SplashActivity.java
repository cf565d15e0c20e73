package com.example.landscapepkmaster.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.pkmaster.pkfilms.R;

import base.BaseActivity;

import ads.InterstitialAdManager;

import app.log.SlideshowPrefs;

/**
 * Splash Screen is displayed while initializing application and application reads the data required for Privacy & Terms acceptance,
 * and handle the navigation to Privacy & Terms or Home screen accordingly.
 */
public class SplashActivity extends BaseActivity  {

    // Handler for the delayed move to the next screen.
    public Handler splashHandler;

    /**
     * Held in a field so the listener can call showAd on the same instance.
     */
    public InterstitialAdManager interstitialAd;
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Starts the remote config fetch that showSplashAd reads its on/off flags from.
        MyApplication.getInstance().fetchRemoteConfig(this);

        initAds();
    }

    public final void initAds() {
    }

    /**
     * Returns the remote value for key and caches it in "custom_ads". When the remote value is
     * null or empty, the last cached value is used instead, or "" if none was ever stored.
     */
    public final String getCachedAdConfig(String key) {
        String adTxt = MyApplication.getInstance().getAdText(this, key);
        SharedPreferences pref = getSharedPreferences("custom_ads", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        if (adTxt!=null && adTxt.length()>0){
            editor.putString(key, adTxt).apply();
        }else{
            adTxt = pref.getString(key, "");
        }
        return  adTxt;

    }

    public void showSplashAd() {
        // The interstitial flag takes priority over the app-open flag. When neither is "1",
        // routing happens at once. A splash left or destroyed before the fetch ended routes
        // nowhere.
        if (isFinishing() || isDestroyed())
            return;
        if (MyApplication.getInstance().getRemoteString("remote_splash_inter_ad_on_off").equals("1")) {
            showInterstitialAd();
        } else if (MyApplication.getInstance().getRemoteString("remote_splash_app_open_ad_on_off").equals("1")) {
            MyApplication.getInstance().initInterstitial(this);
        } else {
            routeNextScreen();
        }
    }

    public final void showInterstitialAd() {

            // Default timeout of 8000 ms. It is replaced by the cached "splash_interval" value,
            // read as milliseconds; a non-numeric value leaves the default in place.
            int SPLASH_DELAY_TIME = 8000;
            try {
                String time = getCachedAdConfig("splash_interval");

                if (time!=null && time.length()>0){
                    SPLASH_DELAY_TIME = Integer.parseInt(time);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

            // Fallback so the splash screen still leaves if no ad event arrives in time. Every ad
            // callback clears it, so routeNextScreen runs only once.
            splashHandler = new Handler(Looper.getMainLooper());
            splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    routeNextScreen();
                }
            }, SPLASH_DELAY_TIME);

            interstitialAd = new InterstitialAdManager(this);
            interstitialAd.setListener(new InterstitialAdManager.InterstitialListener() {
                @Override
                public void onAdLoaded() {
                    // Cancels the timeout; routing then waits for the ad to close or fail. An ad
                    // that loads after the timeout has routed away, or after the splash was
                    // destroyed, is not shown.
                    splashHandler.removeCallbacksAndMessages(null);
                    if (!isFinishing() && !isDestroyed())
                        interstitialAd.showAd();

                }

                @Override
                public void onAdClosed() {
                    splashHandler.removeCallbacksAndMessages(null);
                    routeNextScreen();
                }

                @Override
                public void onAdFailed() {
                    splashHandler.removeCallbacksAndMessages(null);
                    routeNextScreen();
                }
            });
            interstitialAd.loadAd("remote_splash_inter_ad_on_off", "remote_splash_inter_id");
    }

    public final void openUnityPlayer() {
        startActivity(new Intent(SplashActivity.this, UnityPlayerActivity.class));
        finish();
    }


    /**
     * Routes to the next screen from splash depending on whether the user has already used the
     * application and accepted the Terms and Privacy Policy
     */
    public final void routeNextScreen() {
        // Defaults to true, so a missing preference sends the user to the privacy and terms
        // screen.
        if (SlideshowPrefs.getSlideshowPrefs(this).getBoolean("pref_key_first_run",true)) {
         openPrivacyTerms();
        }
        else {
            openUnityPlayer();
        }
    }



    /**
     * Routes to the Terms and Privacy screen
     */
    public final void openPrivacyTerms() {
        startActivity(new Intent(SplashActivity.this, PrivacyTermsActivity.class));
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (splashHandler != null)
            splashHandler.removeCallbacksAndMessages(null);
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
