/*
 * Lets the user remove a watermark by watching a rewarded video ad, and reports the result to a
 * Unity scene. When online, onCreate initializes Mobile Ads and starts loading an ad. Offline, it
 * shows a message and a retry button that later runs the same init-then-load pair. Confirming the
 * dialog shows the ad if it is loaded. The ad listener sets the static
 * AndroidPluginClass.watermarkRemoved flag on reward. Both closing the ad and pressing back read
 * that flag to decide whether Unity's SelectImage object gets DoneVideoAds. A separate button
 * opens a fixed Play Store listing.
 */
package com.example.landscapepkmaster.activity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import app.theme.ThemeJsonParser;
import app.core.helper.util.BannerAdLoader;
import app.log.AppLog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.pkmaster.pkfilms.R;
import com.evvario.bridge.AndroidPluginClass;
import com.unity3d.player.UnityPlayer;

/*
 *  RemoveWatermark
 */

public class RemoveWatermark extends AppCompatActivity
{
    /**
     * Null until initRewardedAds runs. loadRewardedAd dereferences it without a check, so it must
     * always follow init, while showRewardedAd checks for null.
     */
    public RewardedVideoAd rewardedAd;
    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes the activity; the Unity messages are still sent afterwards.
        super.onBackPressed();
        if(AndroidPluginClass.watermarkRemoved)
        {
            AppLog.debug("VideoAd","Watermark remove : " + AndroidPluginClass.watermarkRemoved);
            // DoneVideoAds with "1" is sent only when the static flag is set. Nothing in this
            // class clears the flag, so it stays true for later visits.
            UnityPlayer.UnitySendMessage("SelectImage", "DoneVideoAds", "1");
        }
        // GetNullSong is sent on every back press, whether or not the reward was earned.
        UnityPlayer.UnitySendMessage("SelectMusic", "GetNullSong", "");
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Bars are hidden and the full-screen flag set before super.onCreate and before the layout
        // is inflated.
        applyImmersiveMode();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_watermark);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is handled in onOptionsItemSelected, which routes it to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        loadBannerAd();
        setupClickListeners();
        // With no network, no ad instance is created and rewardedAd stays null until retry
        // succeeds.
        if(ThemeJsonParser.isNetworkAvailable(this))
        {
            initRewardedAds();
            loadRewardedAd();
        }
        else
        {
            TextView tv_prg_msg = findViewById(R.id.tv_prg_msg);
            tv_prg_msg.setText("No internect connection, please On it and retry!");
            findViewById(R.id.btnRetry).setVisibility(View.VISIBLE);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No menu is inflated; returning true still lets the options menu be shown, with no items.
        return  true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            // Going through onBackPressed means the up arrow also sends the Unity messages.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void applyImmersiveMode()
    {
        // API 12 to 18 hide the status and navigation bars, API 19 and up also make the hiding
        // sticky, and older versions get nothing.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19)
        { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        else if (Build.VERSION.SDK_INT >= 19)
        {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public void setupClickListeners()
    {
        findViewById(R.id.btnSeeVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad is shown only after the user confirms in the dialog.
                showConfirmDialog();
            }
        });

        // Opens a fixed store listing, not this app's own package.
        findViewById(R.id.imbtInstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
            }
        });

        // Checks the network again on every tap. When online it resets the message, hides itself
        // and runs init then load, so each successful retry installs a new listener.
        findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ThemeJsonParser.isNetworkAvailable(RemoveWatermark.this))
                {
                    TextView tv_prg_msg = findViewById(R.id.tv_prg_msg);
                    tv_prg_msg.setText("Initializing video ads please wait!");
                    findViewById(R.id.btnRetry).setVisibility(View.GONE);
                    initRewardedAds();
                    loadRewardedAd();
                }
                else
                    Toast.makeText(RemoveWatermark.this,"Please check your internet connection!",Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void initRewardedAds()
    {
        // The app id and ad unit id both come from string resources.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
        {
            @Override
            public void onRewardedVideoStarted()
            {
                AppLog.debug("VideoAds", "onRewardedVideoStarted");
            }

            @Override
            public void onRewarded(RewardItem item)
            {
                // Only this callback sets the flag; closing the ad early leaves it unchanged.
                AndroidPluginClass.watermarkRemoved = true;
                AppLog.debug("VideoAds", "onRewarded : ");
            }

            @Override
            public void onRewardedVideoAdClosed()
            {
                // With the flag unset the screen stays open and loads the next ad, its panel
                // shown again for the retry. With it set, Unity is notified and the activity
                // finishes.
                if(AndroidPluginClass.watermarkRemoved)
                {
                    AppLog.debug("VideoAd", "Watermark remove : " + AndroidPluginClass.watermarkRemoved);
                    UnityPlayer.UnitySendMessage("SelectImage", "DoneVideoAds", "1");
                    UnityPlayer.UnitySendMessage("SelectMusic", "GetNullSong", "");
                    finish();
                }
                else
                {
                    // Shows the loading panel again so the user waits for the next ad;
                    // onRewardedVideoAdLoaded hides it.
                    findViewById(R.id.rl_loading_pager).setVisibility(View.VISIBLE);
                    loadRewardedAd();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onRewardedVideoAdOpened() {
                AppLog.debug("VideoAds", "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode)
            {
                // The error code is ignored. The loading panel stays visible with a failure
                // message and the retry button.
                TextView tv_prg_msg = findViewById(R.id.tv_prg_msg);
                tv_prg_msg.setText("Video ads not loaded, retry or try after sometime!");
                findViewById(R.id.btnRetry).setVisibility(View.VISIBLE);
            }

            @Override
            public void onRewardedVideoAdLoaded()
            {
                // Hides the loading panel and tells the user the ad can be watched now.
                findViewById(R.id.rl_loading_pager).setVisibility(View.GONE);
                TextView four_textView = findViewById(R.id.four);
                four_textView.setText("Congratulation! Video ads ready to see.");
                AppLog.debug("VideoAds", "onRewardedVideoAdLoaded");
            }

        });
    }

    public void openPlayStore()
    {
        // NEW_TASK matches the static helper in MenuActivity. A missing store app shows a toast
        // rather than throwing.
        Uri uri = Uri.parse("market://details?id=" + "com.master.pkmaster");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException anfe)
        {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_SHORT).show();
        }
    }

    public final void loadBannerAd()
    {
        new BannerAdLoader().load(this,R.id.frmlAdBottomContainer);
    }

    public final void loadRewardedAd()
    {
        // With AppLog.enabled, the request registers the device from test_device_vivo as a test
        // device; otherwise a plain request is sent. Both use the same ad unit id.
        if (AppLog.enabled)
        {
            rewardedAd.loadAd(getString(R.string.admob_rewared_video_ad),
                    new AdRequest.Builder().addTestDevice(getString(R.string.test_device_vivo)).build());
        }
        else
        {
            rewardedAd.loadAd(getString(R.string.admob_rewared_video_ad),
                    new AdRequest.Builder().build());
        }
    }

    /**
     * Forwards to the given instance's loadRewardedAd, so that instance's rewardedAd must already
     * be set.
     */
    public static void reloadRewardedAd(RemoveWatermark removeWatermark)
    {
        removeWatermark.loadRewardedAd();
    }

    /**
     * Forwards to the given instance's showConfirmDialog.
     */
    public static void openConfirmDialog(RemoveWatermark removeWatermark)
    {
        removeWatermark.showConfirmDialog();
    }

    public void showRewardedAd() {
        // rewardedAd is null if the screen started offline and retry has not succeeded; a null or
        // not yet loaded ad only shows a toast.
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show();
        }
        else {
            Toast.makeText(this, "Oops! Video Ads not loaded,try again.", Toast.LENGTH_SHORT).show();
        }
    }

    public final void showConfirmDialog()
    {
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            builder = new AlertDialog.Builder(this, R.style.AppAlertDialogExit);
        }
        else
        {
            builder = new AlertDialog.Builder(this, R.style.AppAlertDialogExit);
        }

        // Not cancelable, so the dialog closes only by Yes or No. No closes it without any other
        // action.
        builder.setCancelable(false);
        builder.setTitle("Remove Watermark");
        builder.setMessage("Are you sure to see video ads?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRewardedAd();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.show();
    }
}
