package com.example.landscapepkmaster.activity;

import a.b.k.e_2;
import app.core.helper.network.InternetChecker;
import app.core.helper.util.BannerAdLoader;
import app.core.helper.util.DebugLog;
import b.d.b.b.a.a0.b_2;
import b.d.b.b.a.a0.c_2;
import b.d.b.b.a.a0.d_2;
import b.d.b.b.a.l;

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

public class RemoveWatermark extends e_2
{
    /**
     * Null until initRewardedAds runs. With no connection at creation it stays null until a retry
     * succeeds, which is why showRewardedAd checks it.
     */
    public c_2 rewardedAd;
    @Override
    public void onBackPressed()
    {
        // The Unity messages are still sent after super.onBackPressed. DoneVideoAds with "1" goes
        // out only when the reward flag is set, but GetNullSong is sent on every back.
        super.onBackPressed();
        if(AndroidPluginClass.watermarkRemoved)
        {
            DebugLog.log("VideoAd","Watermark remove : " + AndroidPluginClass.watermarkRemoved);
            UnityPlayer.UnitySendMessage("SelectImage", "DoneVideoAds", "1");
        }
        UnityPlayer.UnitySendMessage("SelectMusic", "GetNullSong", "");
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        applyImmersiveMode();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_watermark);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        a(toolbar);
        o().f(true);
        o().d(true);
        loadBannerAd();
        setupClickListeners();
        InternetChecker internetChecker = new InternetChecker();
        // Ads are set up only if online at creation. Otherwise the retry button is shown, and its
        // handler repeats the same two calls.
        if(internetChecker.isConnected(this,false))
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
        return  true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void applyImmersiveMode()
    {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19)
        { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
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
                showConfirmDialog();
            }
        });

        findViewById(R.id.imbtInstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
            }
        });

        findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InternetChecker internetChecker = new InternetChecker();
                if(internetChecker.isConnected(RemoveWatermark.this,false))
                {
                    TextView tv_prg_msg = findViewById(R.id.tv_prg_msg);
                    tv_prg_msg.setText("Initializing video ads please wait!");
                    findViewById(R.id.btnRetry).setVisibility(View.GONE);
                    // Each successful retry assigns a new rewardedAd and registers a fresh
                    // listener on it.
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
        l.a(this, getString(R.string.admob_app_id));
        rewardedAd = l.a(this);
        rewardedAd.a(new d_2()
        {
            @Override
            public void D()
            {
                DebugLog.log("VideoAds", "onRewardedVideoStarted");
            }

            @Override
            public void a(b_2 item)
            {
                // The field is static on AndroidPluginClass, so it stays true for later visits to
                // this screen within the same process.
                AndroidPluginClass.watermarkRemoved = true;
                DebugLog.log("VideoAds", "onRewarded : ");
            }

            @Override
            public void W()
            {
                // With the flag unset the screen stays open. With it set, Unity is notified and
                // the activity finishes.
                if(AndroidPluginClass.watermarkRemoved)
                {
                    DebugLog.log("VideoAd", "Watermark remove : " + AndroidPluginClass.watermarkRemoved);
                    UnityPlayer.UnitySendMessage("SelectImage", "DoneVideoAds", "1");
                    // These are the same messages onBackPressed sends, so both exit paths leave
                    // the Unity side in the same state.
                    UnityPlayer.UnitySendMessage("SelectMusic", "GetNullSong", "");
                    finish();
                }
            }

            @Override
            public void Y() {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void Z() {
                DebugLog.log("VideoAds", "onRewardedVideoAdOpened");
            }

            @Override
            public void c(int errorCode)
            {
                // errorCode is not inspected. Every failure shows the same message and re-enables
                // retry.
                TextView tv_prg_msg = findViewById(R.id.tv_prg_msg);
                tv_prg_msg.setText("Video ads not loaded, retry or try after sometime!");
                findViewById(R.id.btnRetry).setVisibility(View.VISIBLE);
            }

            @Override
            public void c0()
            {
                // Hides the loading panel once the ad is ready.
                findViewById(R.id.rl_loading_pager).setVisibility(View.GONE);
                TextView four_textView = findViewById(R.id.four);
                four_textView.setText("Congratulation! Video ads ready to see.");
                DebugLog.log("VideoAds", "onRewardedVideoAdLoaded");
            }

        });
    }

    public void openPlayStore()
    {
        // The package id here is fixed, not this app's getPackageName(), so the link opens that
        // listing.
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
        // In debug mode the request builder also gets the test_device_vivo string. Release
        // requests use the bare builder.
        if (DebugLog.debugMode)
        {
            rewardedAd.a(getString(R.string.admob_rewared_video_ad),
                    new b.d.b.b.a.d_2.a_2().b(getString(R.string.test_device_vivo)).a());
        }
        else
        {
            rewardedAd.a(getString(R.string.admob_rewared_video_ad),
                    new b.d.b.b.a.d_2.a_2().a());
        }
    }

    /**
     * Static wrappers that only forward to the instance methods.
     */
    public static void reloadRewardedAd(RemoveWatermark removeWatermark)
    {
        removeWatermark.loadRewardedAd();
    }

    public static void openConfirmDialog(RemoveWatermark removeWatermark)
    {
        removeWatermark.showConfirmDialog();
    }

    public void showRewardedAd() {
        // isLoaded stays false until loading completes, so a tap that comes too early gets the
        // toast instead of an ad.
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show();
        }
        else {
            Toast.makeText(this, "Oops! Video Ads not loaded,try again.", Toast.LENGTH_SHORT).show();
        }
    }

    public final void showConfirmDialog()
    {
        a.b.k.d_2.a_2 builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            builder = new a.b.k.d_2.a_2(this, R.style.AppAlertDialogExit);
        }
        else
        {
            builder = new a.b.k.d_2.a_2(this, R.style.AppAlertDialogExit);
        }

        builder.a(false);
        builder.b("Remove Watermark");
        builder.a("Are you sure to see video ads?");
        builder.c("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The Yes path goes through showRewardedAd, which re-checks load state before
                // showing.
                showRewardedAd();
            }
        });
        builder.a("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.c();
    }
}
