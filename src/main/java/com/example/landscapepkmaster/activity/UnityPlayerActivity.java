/*
 * Hosts a Unity player view beneath an Android overlay where the user picks a theme, adds text,
 * music and photos, and creates a video. Overlay taps are relayed to the Unity scene as
 * UnitySendMessage calls to the SelectImage and SetResolution objects, and key, touch and
 * lifecycle events are forwarded to the player. The overlay moves through three states: theme
 * browsing, an editing menu after Create, and recording after Export; loadOfflineData returns it
 * to browsing. Theme categories come from cached JSON and fill a tabbed pager of ThemeGridFragment
 * pages, and the public notifyDownload methods pass download events to every page that exists.
 */
package com.example.landscapepkmaster.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragment.ThemeGridFragment;
import app.log.AppLog;
import app.log.ThemeJsonCache;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.customads.CustomBanner;
import com.example.landscapepkmaster.customads.CustomBannerSmall;
import com.example.landscapepkmaster.foldergallery.activity.ImageSwapActivity;
import com.example.landscapepkmaster.view.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pkmaster.pkfilms.R;
import com.evvario.bridge.AndroidPluginClass;
import com.unity3d.player.UnityPlayer;

import androidx.appcompat.app.AppCompatActivity;

import ads.InterstitialAdManager;

import handler.ResumeHandler;

import java.util.ArrayList;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import model.CategoryList;

public class UnityPlayerActivity extends AppCompatActivity {
    public UnityPlayer unityPlayer;
    public BroadcastReceiver broadcastReceiver;
    public ConstraintLayout clAndroidView;
    public ImageView ivBack;
    public Button btnCreate;
    /**
     * Set in onCreate to the most recently created activity, as is activityContext, so static
     * callers reach whichever instance was created last.
     */
    public static UnityPlayerActivity instance;
    public static Context activityContext;
    public TabLayout tabLayout;
    public CustomViewPager viewPager;
    /**
     * Category names as strings, with "Trending" at index 0; it stays null until loadOfflineData
     * parses cached tabs, and the notifyDownload methods return early while it is null.
     */
    public ArrayList categories;
    public RelativeLayout rlLoadingPager;
    public CategoryPagerAdapter pagerAdapter;
    public FragmentManager fragmentManager;
    public ConstraintLayout clThemes, clBottomMenu;
    public RelativeLayout rlThemeMenu, rlToolbar;
    public LinearLayout llAddText, llAddMusic, llArrange, llAddImage, llThemes, llBottomRecordingAd;
    public ImageView ivTheme, ivCloseTheme;
    public TextView tvTheme;
    public InterstitialAdManager interstitialAdManager;
    public CustomBanner customBannerBottom;
    public CustomBannerSmall customNativeBottom;
    /**
     * Static and assigned in initViews, so hideBottomLayout and showBottomLayout null-check it
     * before use.
     */
    public static LinearLayout llBottom;


    /**
     * Must run before setLayout and before any notifyDownload call, because those look up pager
     * fragments through this manager.
     */
    public final void initFragmentManager() {
        fragmentManager = getSupportFragmentManager();

    }

    /**
     * Pages and titles are read from the outer categories list, so that list must be filled before
     * the adapter is attached in setLayout.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {
        public Context context;

        public CategoryPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;

        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) categories.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment is already stored under the
            // page's tag, so each page gets the category name and its index once.
            return new ThemeGridFragment((String) categories.get(position), position);
        }

        /**
         * Inflates with a null parent and the activity as context, not the adapter's context
         * field; setLayout uses the result to replace each tab's default view.
         */
        public View createTabView(int position) {

            Context context = UnityPlayerActivity.this;
            View view = LayoutInflater.from(context).inflate(R.layout.cat_items_dark_theme, null);
            TextView title = view.findViewById(R.id.textView1);
            title.setText((CharSequence) categories.get(position));
            return view;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Unity handles multiple-key events itself
        if (keyEvent.getAction() == KeyEvent.ACTION_MULTIPLE) {
            // All other key actions go through normal dispatch, which reaches onKeyDown and
            // onKeyUp below.
            return this.unityPlayer.injectEvent(keyEvent);
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Returns Unity's result without calling super, so the activity's default key-up handling
        // never runs.
        return this.unityPlayer.injectEvent(keyEvent);
    }

    public final void setClickListeners() {

        // Back is handled inside the Unity scene rather than by finishing this activity.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnityPlayer.UnitySendMessage("SelectImage", "OnBack", "");
            }
        });

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counted for every overlay action handled in this method, including the taps that
                // only toggle panels.
                MyApplication.actionCount++;

                // The button works as a two-step switch keyed on its label. With "Create", the
                // first tap relabels it "Export", asks Unity for the Create resolution and opens
                // the editing menu with a bottom banner. With "Export", the next tap asks Unity to
                // build the video and hides the overlay to leave the recording ad area. Any other
                // label does nothing. loadOfflineData sets the label back to "Create".
                if (btnCreate.getText().equals("Create")) {
                    btnCreate.setText("Export");
                    UnityPlayer.UnitySendMessage("SetResolution", "Create", "");
                    clThemes.setVisibility(View.GONE);
                    clBottomMenu.setVisibility(View.VISIBLE);
                    rlThemeMenu.setVisibility(View.VISIBLE);
                    // customNativeBottom and customBannerBottom are assigned only in
                    // loadBannerAds, which runs in onResume, so these handlers depend on that
                    // having happened first.
                    customNativeBottom.setVisibility(View.GONE);
                    customBannerBottom.setVisibility(View.VISIBLE);
                    ivTheme.setSelected(false);
                    tvTheme.setSelected(false);
                    // The recording banner is loaded in the Create step, so it is ready before
                    // Export makes its container visible.
                    loadRecordingBanner();
                } else if (btnCreate.getText().equals("Export")) {
                    UnityPlayer.UnitySendMessage("SelectImage", "CreateVideo", "");
                    llBottomRecordingAd.setVisibility(View.VISIBLE);
                    rlThemeMenu.setVisibility(View.GONE);
                    clAndroidView.setVisibility(View.GONE);
                    rlToolbar.setVisibility(View.GONE);
                }
            }
        });

        llAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.actionCount++;
                UnityPlayer.UnitySendMessage("SelectImage", "OpenTextEditor", "");
            }
        });

        llAddMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.actionCount++;
                // Unity is paused through a message before the music screen opens on top, and the
                // screen slides up from the bottom.
                UnityPlayer.UnitySendMessage("SelectImage", "pausecamera", "");
                Intent intent = new Intent(UnityPlayerActivity.this,
                        LocalMusicPagerActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_down);
            }
        });

        llAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.actionCount++;
                UnityPlayer.UnitySendMessage("SelectImage", "OpenImageSelection", "");
            }
        });

        llArrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.actionCount++;
                // The arrange screen opens only when at least one photo is queued; with an empty
                // queue a toast is shown and nothing is sent to Unity.
                if (MyApplication.queueItems.size() > 0) {
                    UnityPlayer.UnitySendMessage("SelectImage", "pausecamera", "");
                    Intent intent = new Intent(UnityPlayerActivity.this, ImageSwapActivity.class);
                    intent.putExtra("IS_FROM_PREVIEW", 1);
                    startActivity(intent);
                } else {
                    Toast.makeText(UnityPlayerActivity.this,
                            "Please select photos!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        llThemes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.actionCount++;
                // Opening the theme panel and closing it are mirror images: the panel goes with
                // the native ad, and the bottom menu goes with the banner ad.
                clThemes.setVisibility(View.VISIBLE);
                ivTheme.setSelected(true);
                tvTheme.setSelected(true);
                clBottomMenu.setVisibility(View.GONE);
                customBannerBottom.setVisibility(View.GONE);
                customNativeBottom.setVisibility(View.VISIBLE);
            }
        });

        ivCloseTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.actionCount++;
                clThemes.setVisibility(View.GONE);
                ivTheme.setSelected(false);
                tvTheme.setSelected(false);
                clBottomMenu.setVisibility(View.VISIBLE);
                customBannerBottom.setVisibility(View.VISIBLE);
                customNativeBottom.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Must run before setClickListeners, because every listener is attached to a view found here.
     */
    public final void initViews() {
        llBottom = findViewById(R.id.llBottom);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        btnCreate = (Button) findViewById(R.id.btnCreate);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        rlLoadingPager = (RelativeLayout) findViewById(R.id.rl_loading_pager);
        clThemes = (ConstraintLayout) findViewById(R.id.clThemes);
        clBottomMenu = (ConstraintLayout) findViewById(R.id.clBottomMenu);
        rlThemeMenu = (RelativeLayout) findViewById(R.id.rlThemeMenu);
        rlToolbar = (RelativeLayout) findViewById(R.id.rlToolbar);

        llAddText = (LinearLayout) findViewById(R.id.llAddText);
        llAddMusic = (LinearLayout) findViewById(R.id.llAddMusic);
        llArrange = (LinearLayout) findViewById(R.id.llArrange);
        llAddImage = (LinearLayout) findViewById(R.id.llAddImage);
        llThemes = (LinearLayout) findViewById(R.id.llThemes);
        llBottomRecordingAd = (LinearLayout) findViewById(R.id.llBottomRecordingAd);

        ivTheme = (ImageView) findViewById(R.id.ivTheme);
        tvTheme = (TextView) findViewById(R.id.tvTheme);
        ivCloseTheme = (ImageView) findViewById(R.id.ivCloseTheme);
    }

    public void hideAndroidViews() {
        // clAndroidView is found on first use here, in showAndroidViews, in loadOfflineData and in
        // updateAndroidViewLayout; initViews does not set it.
        if (clAndroidView == null) clAndroidView = findViewById(R.id.clAndroidview);
        rlToolbar.setVisibility(View.GONE);

        clAndroidView.setVisibility(View.GONE);

    }

    public void hideBottomLayout() {
        if (llBottom != null && llBottom.getVisibility() == View.VISIBLE) {
            llBottom.setVisibility(View.GONE);
        }
    }

    public final void loadBannerAds() {
        customBannerBottom = findViewById(R.id.customBannerBottom);
        // Both ad views get a type key plus banner and native id keys, and share the same two id
        // keys.
        customBannerBottom.initialize(this,
                "remote_preview_activity_banner_bottom_type",
                "remote_banner_id",
                "remote_native_id");

        customNativeBottom = findViewById(R.id.customNativeBottom);
        customNativeBottom.loadBanner(this,
                "remote_first_preview_activity_banner_bottom_type",
                "remote_banner_id",
                "remote_native_id");
    }

    public final void loadInterstitialAd() {
        // A new manager is built and loaded on every resume, replacing the one from the previous
        // resume.
        interstitialAdManager = new InterstitialAdManager(this);
        interstitialAdManager.loadAd("remote_preview_activity_inter_ad_on_off",
                "remote_inter_id");
        interstitialAdManager.setListener(new InterstitialAdManager.InterstitialListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

                // goBack runs when the ad closes and also when it fails, so the back path goes on
                // whether or not an ad appears.
                goBack();
            }

            @Override
            public void onAdFailed() {
                goBack();
            }
        });
    }

    /**
     * The queued photos and cached data are cleared first, then Unity is told to go back, and
     * after that to return to its normal view.
     */
    public void goBack() {
        MyApplication.getInstance().clearCache();
        MyApplication.queueItems.clear();
        UnityPlayer.UnitySendMessage("SelectImage", "Goback", "");
        UnityPlayer.UnitySendMessage("SetResolution", "normalView", "");
    }

    /**
     * Returns the overlay to the theme-browsing state: toolbar, theme panel and native ad shown,
     * and editing menu, banner and recording ad hidden.
     */
    public void loadOfflineData() {
        AppLog.debug("TagTest", "loadOfflineData->");
        if (clAndroidView == null)
            clAndroidView = findViewById(R.id.clAndroidview);
        llBottomRecordingAd.setVisibility(View.GONE);
        clAndroidView.setVisibility(View.VISIBLE);
        rlToolbar.setVisibility(View.VISIBLE);
        clThemes.setVisibility(View.VISIBLE);
        customNativeBottom.setVisibility(View.VISIBLE);
        customBannerBottom.setVisibility(View.GONE);
        clBottomMenu.setVisibility(View.GONE);
        rlThemeMenu.setVisibility(View.GONE);
        btnCreate.setText("Create");
        // The pager is built only once. If there is no cached tab JSON, nothing is built and the
        // loading view stays visible. If the JSON does not parse, the loading view is hidden but
        // no tabs are made. Otherwise cached names follow "Trending", so cached category k sits at
        // tab k+1.
        if (pagerAdapter == null) {
            String cachedTabs = ThemeJsonCache.loadTabJson();
            if (cachedTabs != null) {
                CategoryList categoryList = ThemeJsonCache.parseCategories(cachedTabs);
                categories = new ArrayList<>();
                categories.clear();
                categories.add("Trending");
                rlLoadingPager.setVisibility(View.GONE);
                if (categoryList != null) {
                    categories.addAll(categoryList.names);
                    setLayout();
                }
            }
        } else {
            // Once the pager exists, only the saved tab is reselected and its page is told to
            // refresh.
            if (MyApplication.selectedTab != 0) {
                viewPager.setCurrentItem(MyApplication.selectedTab);
            } else {
                viewPager.setCurrentItem(0);
            }
            // pager fragments are tagged "android:switcher:<pager id>:<position>"
            ThemeGridFragment fragment = (ThemeGridFragment) fragmentManager.findFragmentByTag(
                    "android:switcher:" + R.id.viewpager + ":" + MyApplication.selectedTab);
            if (fragment != null) {
                fragment.notifyDataChanged();
            }
        }
    }

    public final void loadRecordingBanner() {
        // Looked up again on each call, so it does not depend on any field.
        CustomBanner recordingBanner =  findViewById(R.id.customBannerRecording);
        recordingBanner.initialize(this,
                "remote_recording_activity_banner_bottom_type",
                "remote_banner_id",
                "remote_native_id");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unity receives each configuration change after the activity has handled it.
        this.unityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Must come before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        AndroidPluginClass.isVideoLoading = false;

        UnityPlayerActivity.instance = this;
        UnityPlayerActivity.activityContext = this;
        // The player is created before setContentView and is added at index 0 of fram_main, so the
        // overlay views declared in the layout are drawn on top of it.
        this.unityPlayer = new UnityPlayer(this);
        setContentView(R.layout.unity_ui);
        Intent i = new Intent(UnityPlayerActivity.this, MainActivity.class);
        // MainActivity is started from here on every creation, placing it over this activity as
        // soon as it is created.
        startActivity(i);
        FrameLayout frameLayout = findViewById(R.id.fram_main);
        frameLayout.addView(this.unityPlayer, 0);

        initViews();
        initFragmentManager();
        setClickListeners();
        this.unityPlayer.requestFocus();

        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // The receiver is registered only for these two actions in onResume, so its action
                // is one of them.
                if (intent.getAction().equals("registrationComplete")) {
                    AppLog.debug("FCM", "Subscribe Call");
                    // Once registration completes, the device subscribes to the "global" messaging
                    // topic.
                    FirebaseMessaging.getInstance()
                            .subscribeToTopic("global");
                } else if (intent.getAction().equals("pushNotification")) {

                    String message = intent.getStringExtra("message");

                    // The push message is only logged here.
                    AppLog.debug("key", " " + message);
                }
            }
        };
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                // Only a failure is logged; the instance ID from a successful task is not used in
                // this class.
                if (!task.isSuccessful()) {
                    AppLog.warn("PKFILM",
                            "getInstanceId failed " + task.getException());
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        // Unity quits before the receiver is unregistered and before the base class is destroyed.
        this.unityPlayer.quit();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        // Touch and generic motion events are passed to Unity and its result is returned, without
        // the activity's default handling.
        return this.unityPlayer.injectEvent(motionEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return this.unityPlayer.injectEvent(keyEvent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unity is paused after the base class pauses and resumes after it resumes, so the player
        // runs only while the activity is in the foreground.
        this.unityPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads are reloaded on every resume, and this is where the two bottom ad fields are first
        // assigned.
        loadBannerAds();
        loadInterstitialAd();
        // Receiver registration and ResumeHandler share one try. An exception in either
        // registration skips ResumeHandler.handle for this resume. The receiver stays registered
        // while paused, so each resume first drops its earlier registration; onDestroy drops it.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(broadcastReceiver, new IntentFilter("registrationComplete"));
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(broadcastReceiver, new IntentFilter("pushNotification"));
            ResumeHandler.handle(this);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.debug("UnityError", e.getMessage());
        }
        try {
            // Kept in its own try so that a failure in registration or in ResumeHandler does not
            // stop the player from resuming.
            this.unityPlayer.resume();
        } catch (Exception e) {
            AppLog.debug("UnityError", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return this.unityPlayer.injectEvent(motionEvent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.unityPlayer.windowFocusChanged(hasFocus);
    }

    public void showAndroidViews() {
        if (clAndroidView == null) clAndroidView = findViewById(R.id.clAndroidview);
        rlToolbar.setVisibility(View.VISIBLE);

        clAndroidView.setVisibility(View.VISIBLE);
    }

    public void notifyDownloadComplete(String contentId, String contentData) {
        // Returns while no categories exist, before the pager is built.
        if (categories == null) {
            return;
        }
        // Each category index maps to one page tag. Pages not yet created have no fragment and are
        // skipped. Pages already created stay alive because setLayout sets the offscreen limit to
        // the number of categories, so they all receive the event.
        for (int i = 0; i < categories.size(); i++) {
            ThemeGridFragment mFragment = (ThemeGridFragment) fragmentManager.findFragmentByTag(
                    "android:switcher:" + R.id.viewpager + ":" + i);
            if (mFragment != null) {
                mFragment.markOfflineAvailable(contentId);
            }
        }
    }

    public void notifyDownloadProgress(String contentId, float progress) {
        if (categories == null) {
            return;
        }
        for (int i = 0; i < categories.size(); i++) {
            ThemeGridFragment mFragment = (ThemeGridFragment) fragmentManager.findFragmentByTag(
                    "android:switcher:" + R.id.viewpager + ":" + i);
            if (mFragment != null) {
                mFragment.updateDownloadProgress(contentId, progress);
            }

        }
    }

    public void notifyDownloadFailed(String contentId) {
        if (categories == null) {
            return;
        }
        // One toast per failure, then each page found marks the item.
        Toast.makeText(UnityPlayerActivity.this,
                getString(R.string.no_internet_con), Toast.LENGTH_LONG).show();
        for (int i = 0; i < categories.size(); i++) {
            ThemeGridFragment mFragment = (ThemeGridFragment) fragmentManager.findFragmentByTag(
                    "android:switcher:" + R.id.viewpager + ":" + i);
            if (mFragment != null) {
                mFragment.markOfflineUnavailable(contentId);
            }
        }
    }

    /**
     * The argument becomes the overlay's vertical bias, a fraction between its top and bottom
     * constraints: 0 puts it at the top, 0.5 centres it and 1 puts it at the bottom.
     */
    public void updateAndroidViewLayout(float bottomHeight) {
        clAndroidView = findViewById(R.id.clAndroidview);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) clAndroidView.getLayoutParams();
        params.verticalBias = bottomHeight;
        clAndroidView.setLayoutParams(params);
    }

    /**
     * Needs categories filled and fragmentManager set. The offscreen limit equals the category
     * count, so with "Trending" and four cached names all five pages stay in memory once created.
     */
    public void setLayout() {
        AppLog.debug("FFF", "setLayout() called");
        pagerAdapter = new CategoryPagerAdapter(fragmentManager, this);
        viewPager.setOffscreenPageLimit(categories.size());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager builds one tab per adapter page, so each index in this loop has a
        // tab, and its default view is replaced with the inflated custom view.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.createTabView(i));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected tab index is kept in selectedTab, so it survives rebuilding the pager
                // and is restored by setLayout and loadOfflineData.
                MyApplication.selectedTab = tab.getPosition();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        // Both branches select selectedTab, so the tab last recorded by the listener is restored,
        // with 0 meaning the first tab.
        if (MyApplication.selectedTab != 0) {
            viewPager.setCurrentItem(MyApplication.selectedTab);
        } else {
            viewPager.setCurrentItem(0);
        }
        // The tabs are shown and the loading view hidden only after the pager is ready.
        tabLayout.setVisibility(View.VISIBLE);
        rlLoadingPager.setVisibility(View.GONE);
    }

    public void showBottomLayout() {
        // No visibility check is made here, unlike hideBottomLayout, so the layout is set visible
        // on every call.
        if (llBottom != null) {
            llBottom.setVisibility(View.VISIBLE);
        }
    }

    public void notifyDownloadStarted(String contentId) {
        if (categories == null) {
            return;
        }
        // Marks the content as downloading on each existing page, using the same tag lookup as the
        // other download notifications.
        for (int i = 0; i < categories.size(); i++) {
            ThemeGridFragment mFragment = (ThemeGridFragment) fragmentManager.findFragmentByTag(
                    "android:switcher:" + R.id.viewpager + ":" + i);
            if (mFragment != null) {
                mFragment.onDownloadStarted(contentId);
            }
        }
    }
}
