/*
 * Runs the home screen: after a short delayed setup it loads theme category names from a cached
 * tab file or a network fetch, and shows one ThemeListFragment page per category in a tabbed
 * pager. loadData chooses between the cache and loadOnlineData using a first-load flag and the age
 * of the last fetch. A successful fetch stores a new load time and calls back into loadData, which
 * then reads the cache. Download callbacks are forwarded to every page the pager has created,
 * found by the tags FragmentPagerAdapter gives them. Each resume rebuilds the ads and, unless a
 * permanent denial is on record, rechecks storage or media permissions and calls FfmpegLoader.init
 * once they are held.
 */
package com.example.landscapepkmaster.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.customads.AppOpenManager;
import com.example.landscapepkmaster.customads.CustomBanner;
import com.example.landscapepkmaster.fcm.notification.service.MyFirebaseMessagingService;
import com.example.landscapepkmaster.view.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pkmaster.pkfilms.R;
import com.unity3d.player.UnityPlayer;

import base.BaseActivity;

import ads.AdConfig;
import ads.InterstitialAdManager;

import device.DeviceUtils;
import ads.dialogs.UpdateDialog;
import app.fragment.ThemeListFragment;
import model.CategoryList;
import app.theme.RetrofitClient;
import app.theme.ThemeJsonParser;
import u4.AppInitializer;
import app.log.AppLog;
import app.log.FfmpegLoader;
import app.log.SlideshowPrefs;
import app.log.ThemeJsonCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Read from preferences in initialize; null when no finished download has been recorded.
     */
    String downloadDoneIds = null;
    private Toolbar toolbar;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private ThemeJsonParser dataStore;
    private Button retryButton;
    private RelativeLayout loadingLayout;
    private LinearLayout retryLayout;
    private InterstitialAdManager interstitialAd;
    private FragmentManager fragmentManager;
    private SlideshowPrefs prefs;
    private ImageView myCreationButton, settingButton;
    /**
     * permissionDenied is set only after a denial the system will no longer prompt for, and
     * nothing here clears it. openedSettings and returnedFromSettings track a trip to the app's
     * settings page, and onResume resets both when it rechecks.
     */
    private boolean permissionDenied = false, returnedFromSettings = false, openedSettings = false;
    /**
     * Tab names: "Trending" at index 0, then the cached category names. Null until loadOfflineData
     * first runs, which is why every download callback returns early on null. Its size sets the
     * page count and the range each broadcast loop walks.
     */
    private ArrayList categories;

    /**
     * Appends "[id]" to the stored list before the null check, so the id is kept even when no
     * pager exists yet; an id finished twice is appended twice. Each created page is then told the
     * item is available offline.
     */
    public void onDownloadDone(String id, String error) {
        String downloadIds = prefs.getString("pref_key_download_done", "");
        downloadIds = downloadIds + "[" + id + "]";
        prefs.putString("pref_key_download_done", downloadIds);

        if (categories == null)
            return;

        for (int index = 0; index < categories.size(); index++) {
            // FragmentPagerAdapter tags each page it adds as "android:switcher:" + pager id + ":"
            // + position, so this finds page index if it has been created. The cast holds because
            // getItem only returns ThemeListFragment.
            Fragment fragment = fragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
            // Pages not created yet give null and are skipped.
            if (fragment != null)
                ((ThemeListFragment) fragment).markOfflineAvailable(id);
        }
    }

    /**
     * Same per-page broadcast as onDownloadDone, with the progress value passed through unchanged.
     * Nothing is stored, so a page created later does not see earlier progress.
     */
    public void updateDownloadProgress(String id, float progress) {
        if (categories == null)
            return;

        for (int index = 0; index < categories.size(); index++) {
            Fragment fragment = fragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
            if (fragment != null)
                ((ThemeListFragment) fragment).updateDownloadProgress(id, progress);
        }
    }

    /**
     * Unlike onDownloadDone, the stored list of finished ids is left alone. With no pager yet, the
     * failure is dropped without the toast.
     */
    public void onDownloadFailed(String id) {
        if (categories == null)
            return;


        // One toast per failure, then each attached page marks the item.
        Toast.makeText(MainActivity.this, getString(R.string.no_internet_con), Toast.LENGTH_LONG).show();
        for (int index = 0; index < categories.size(); index++) {
            Fragment fragment = fragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
            if (fragment != null) {
                ((ThemeListFragment) fragment).markOfflineUnavailable(id);
            }
        }
    }

    /**
     * Builds the pager from categories, which must be non-null. loadOfflineData calls it each time
     * a cache parses, so it can run more than once, and each run sets a fresh adapter.
     */
    public void setupViewPager() {
        AppLog.debug("FFF", "setLayout() called");
        // set up the view pager
        CategoryPagerAdapter categoryPagerAdapter = new CategoryPagerAdapter(fragmentManager, MainActivity.this);
        // An offscreen limit equal to the page count keeps every page attached, so download
        // broadcasts reach all tabs and not just the ones next to the current one.
        viewPager.setOffscreenPageLimit(categories.size());
        viewPager.setAdapter(categoryPagerAdapter);
        // setupWithViewPager creates one tab per adapter page, so the custom tab views below can
        // only be set after it.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(categoryPagerAdapter.createTabView(i));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The chosen position is kept in two statics; lastPosition is what a later rebuild
                // of the pager reads to reopen the same tab.
                MyApplication.selectedTab = tab.getPosition();
                ThemeListFragment.lastPosition = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // -1 means no tab has been chosen yet; otherwise a last position of 2, for example,
        // reopens the third category.
        if (ThemeListFragment.lastPosition != -1) {
            viewPager.setCurrentItem(ThemeListFragment.lastPosition);
        } else {
            viewPager.setCurrentItem(0);
        }
        // The pager is now the content, so the loading and retry views are both hidden. This is
        // what clears the retry view shown by a failed fetch when the cache still loads.
        tabLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
    }

    /**
     * Same broadcast again: each created page is told the download for id has begun.
     */
    public void onDownloadStarted(String id) {
        if (categories == null)
            return;
        for (int index = 0; index < categories.size(); index++) {
            Fragment fragment = fragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
            if (fragment != null)
                ((ThemeListFragment) fragment).onDownloadStarted(id);
        }
    }

    /**
     * Initializes all the anything that need to get initialized
     */
    private void initialize() {

        // The title is blanked before the toolbar becomes the action bar; toolbar must already be
        // bound by initViews.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        fragmentManager = getSupportFragmentManager();

        // init data + dataStore
        dataStore = new ThemeJsonParser();


        downloadDoneIds = prefs.getString("pref_key_download_done", null);

        // UnitySendMessage takes its argument as a string, so the Android version from DeviceUtils
        // is converted first.
        UnityPlayer.UnitySendMessage("ShowToast", "getAndroidVersion", String.valueOf(DeviceUtils.getAndroidVersion()));
        // The static flag lives as long as the process, so the update check runs at most once per
        // app launch, not once per new MainActivity.
        if (!MyApplication.checkedForUpdate) {
            MyApplication.checkedForUpdate = true;
            checkForUpdate();
        }
    }	// initialize()

    /**
     * Needs initViews to have run first, since it attaches listeners to the views found there.
     */
    private void bindClickListeners() {

        // btn my creation
        myCreationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons count as user actions in the shared counter before doing anything
                // else.
                MyApplication.actionCount++;
                // With ads on and a manager present, the listener set in loadInterstitialAd opens
                // My Creation when the ad closes or fails. Otherwise the screen opens directly.
                if (AdConfig.instance.isEnabled() && interstitialAd != null)
                    interstitialAd.showAd();
                else
                    openMyCreation();
            }
        });

        // btn settings
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.actionCount++;
                openSettings();
            }
        });

        // btn retry
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only restarts loading when a network is present. Even then, loadData(true)
                // may serve the cache if it is under three hours old.
                if (ThemeJsonParser.isNetworkAvailable(MainActivity.this)) {
                    loadData(true);
                    loadingLayout.setVisibility(View.VISIBLE);
                    retryLayout.setVisibility(View.GONE);
                } else {
                    Toast.makeText(MainActivity.this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
                    loadingLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void openSettings() {
        Intent openSettingsIntent = new Intent(MainActivity.this, SettingActivity.class);
        startActivity(openSettingsIntent);
    }

    @Override
    public void onBackPressed() {
        // When opened with the ChangeTheme extra, back tells the Unity scene that no song was
        // chosen and closes this screen without the exit dialog.
        if (getIntent().hasExtra("ChangeTheme")) {
            UnityPlayer.UnitySendMessage("SelectImage", "GetNullSong", "");
            finish();
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppInitializer.init runs ahead of super.onCreate and everything else in this activity.
        AppInitializer.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The static reference lets other code reach this activity, and the app-open manager is
        // set up before AppOpenManager.enabled is switched on.
        MyApplication.mainActivity = this;
        MyApplication.getInstance().initAppOpenManager();
        AppOpenManager.enabled = true;

        // prefs is set here, outside the delayed block, because initialize and onDownloadDone both
        // read it.
        prefs = SlideshowPrefs.getSlideshowPrefs(MainActivity.this);

        // View binding, setup and the first load wait 500 ms, and onResume runs before them;
        // nothing onResume calls uses the fields initViews sets. Download callbacks arriving in
        // this gap find categories null and return. The inner order matters: initialize uses the
        // toolbar and bindClickListeners uses the buttons found by initViews, and loadData toggles
        // the loading and retry views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // find view
                        initViews();
                        // init
                        initialize();
                        // Listener
                        bindClickListeners();
                        // load data
                        loadData(true);
                    }
                });
            }
        }, 500);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 123 is the code requestStoragePermission asks with. Only the first result is read:
        // WRITE_EXTERNAL_STORAGE below Android 13, READ_MEDIA_VIDEO from 13 on.
        if (requestCode == 123) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // A denial with no rationale means the system will not show its prompt again,
                    // so the flag is set and the forced dialog points to settings. A plain first
                    // denial does nothing here, and the next resume asks again because the flag is
                    // still false.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permissions[0])) {
                        permissionDenied = true;
                        requestStoragePermission(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ads are rebuilt on every resume, and the new interstitial manager replaces the previous
        // one.
        loadBottomBanner();
        loadInterstitialAd();

        // Once a permanent denial is recorded, resumes skip the request until a return from
        // settings has been noted. That note is set here, before this check, so the recheck
        // happens on the first resume after returning. Before Android 6 permissions are granted at
        // install, so FFmpeg is loaded at once.
        if (openedSettings) {
            returnedFromSettings = true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionDenied && !returnedFromSettings) {
            } else {
                // Clearing both notes allows one recheck per trip to settings. If the permission
                // is still blocked, the system answers the request as denied without a prompt,
                // onRequestPermissionsResult sees no rationale, and the forced dialog comes back.
                returnedFromSettings = false;
                openedSettings = false;
                requestStoragePermission(false);
            }
        } else {
            // Below Android 6 this runs on every resume.
            FfmpegLoader.init(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Initialize the views
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        retryButton = findViewById(R.id.btnRetry);
        retryLayout = findViewById(R.id.llRetry);
        loadingLayout = findViewById(R.id.rl_loading_pager);
        myCreationButton = findViewById(R.id.ivMyCreation);
        settingButton = findViewById(R.id.ivSetting);
    }   // initView()

    private void checkForUpdate() {
        AppLog.error("checkForUpdate", "checkForUpdate call");
        try {
            // Looks up this app's own package; NameNotFoundException has to be caught because the
            // API declares it, and it skips the check.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // Versions compare part by part, so "2.10" ranks above "2.9".
            String currentAppVersion = pInfo.versionName;

            // The latest version comes from stored preferences, not from a request made here.
            String latestAppVersion = SlideshowPrefs.getSlideshowPrefs(this)
                    .getString("pref_key_latest_app_version", currentAppVersion);
            boolean newer;
            try {
                // The default is the current version, so with no stored latest version the check
                // never shows the dialog; neither does a version that is not a dotted number.
                newer = MyFirebaseMessagingService.isNewerVersion(latestAppVersion, currentAppVersion);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                newer = false;
                AppLog.error("checkForUpdate", "NumberFormatException->" + e.getMessage());
            }
            AppLog.error("checkForUpdate", "playStoreVersion->" + latestAppVersion);
            AppLog.error("checkForUpdate", "currentVersion->" + currentAppVersion);
            if (newer) {
                // UpdateDialog is shown as a fragment under a fixed tag.
                new UpdateDialog().show(getSupportFragmentManager(), "AppUpdateDialog");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            AppLog.error("checkForUpdate", "NameNotFoundException->" + e.getMessage());
        }
    }

    /**
     * Load data and set all content
     */
    private void loadData(boolean isOnline) {

        // init or load data; after a fetch (isOnline false) the first load goes no further online
        if (isOnline && prefs.getBoolean("pref_key_first_load", true)) {
            // With isOnline true and the first-load flag still set (it defaults to true when
            // unset), the app always fetches and ignores any cache.
            loadOnlineData();
            return;
        }

        // Stored tab JSON; null when nothing has been saved.
        String jsonData = ThemeJsonCache.loadTabJson();
        AppLog.error("offlineCat", "offlineCat : " + jsonData);

        AppLog.debug("TagTest", "offlineCat->" + jsonData);
        if (jsonData != null) {
            String curTimeStamp = String.valueOf(System.currentTimeMillis());
            Log.e("curTimeStamp", "" + curTimeStamp);
            // loadOnlineData stores the load time as a millisecond string; a fixed default is used
            // when none is stored.
            String lastLoadTimeStamp = prefs.getString("pref_last_load_time", "1570007491990");

            Date currentTime = new Date(Long.parseLong(curTimeStamp));
            Date lastLoadTime = new Date(Long.parseLong(lastLoadTimeStamp));
            long difference = currentTime.getTime() - lastLoadTime.getTime();
            // toHours truncates: 2 h 59 min gives 2 and serves the cache, while exactly 3 h gives
            // 3 and refetches. A load time ahead of the clock gives a negative difference, which
            // also counts as fresh.
            long diffHour = TimeUnit.MILLISECONDS.toHours(difference);
            Log.e("curTimeStamp", "Difference=>" + diffHour);

            if (diffHour < 3L) {
                loadOfflineData();
                return;
            } else {
                // A stale cache shows the loading view. With isOnline false, as in the call after
                // a fetch, it falls through to the retry view at the end.
                loadingLayout.setVisibility(View.VISIBLE);
                if (isOnline) {
                    loadOnlineData();
                    return;
                }
            }
        } else {
            // No cache: with a network, only isOnline true fetches. Without one, the retry view is
            // shown and the toast says why.
            if (ThemeJsonParser.isNetworkAvailable(this)) {
                if (isOnline) {
                    loadOnlineData();
                    return;
                }
            } else {
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
                Toast.makeText(this, "Internet not available", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Reached when a fetch or refetch is due but isOnline is false.
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
    }   // loadData()

    private void showExitDialog() {
        // Custom layout dialog; the window background is made transparent so only the layout's own
        // drawing shows.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogAppCompatStyle);
        View dialogView = getLayoutInflater().inflate(R.layout.custom_exit_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView tvMainTitle = dialogView.findViewById(R.id.tvMainTitle);
        Button btnOkay = dialogView.findViewById(R.id.btnExit);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        ImageView ivClose = dialogView.findViewById(R.id.ivClose);

        CustomBanner exitBannerAd = dialogView.findViewById(R.id.exitBanner);
        // This banner reads its own type key and shares the two id keys with the bottom banner.
        exitBannerAd.initialize(this,
                "remote_exit_banner_type",
                "remote_banner_id",
                "remote_native_id"
        );

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Unity activity is closed through its static instance before this one. Each
                // finish sits in its own try, so a failure in the first still lets this screen
                // finish.
                try {
                    Activity activity = UnityPlayerActivity.instance;
                    if (activity != null) {
                        activity.finish(); // close the activity
                    }
                } catch (Exception e) {
                    Log.d("ExitDailog", " Error 1 : " + e.getMessage());
                    e.printStackTrace();
                }

                try {
                    finish();
                } catch (Exception e) {
                    Log.d("ExitDailog", " Error 2 : " + e.getMessage());
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * isForce false asks the system with request code 123. isForce true, used after a permanent
     * denial, shows a dialog that cannot be cancelled, offering only the settings page or
     * finishAffinity, which closes every activity in this task. If the needed permissions are
     * already held, it just calls FfmpegLoader.init.
     */
    public void requestStoragePermission(boolean isForce) {
        String[] permissionsLow = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        String[] permissionsHigh = new String[]{
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Check if READ_MEDIA_VIDEO, READ_MEDIA_AUDIO and READ_MEDIA_IMAGES are granted
            boolean videoPermissionGranted = ContextCompat.checkSelfPermission(
                    MainActivity.this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
            boolean audioPermissionGranted = ContextCompat.checkSelfPermission(
                    MainActivity.this, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED;
            boolean imagePermissionGranted = ContextCompat.checkSelfPermission(
                    MainActivity.this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;

            // Check if the media permissions are already granted; a denied POST_NOTIFICATIONS
            // neither blocks FFmpeg nor asks again
            if (videoPermissionGranted && audioPermissionGranted && imagePermissionGranted) {
                FfmpegLoader.init(this);
                return;
            }

            if (!isForce) {
                // If permissions are not granted, request them using the generic permissionsHigh array
                ActivityCompat.requestPermissions(
                        MainActivity.this,
                        permissionsHigh,
                        123
                );
            } else {
                // If forcing the permission request, show a dialog guiding the user to settings
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Necessary permission");
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Allow Required Permission");
                alertDialog.setPositiveButton("settings", (dialog, which) -> openAppSettings());
                alertDialog.setNegativeButton("Exit", (dialog, which) -> finishAffinity());
                alertDialog.show();
            }
        } else {
            // For below Android 13 (TIRAMISU), handle WRITE_EXTERNAL_STORAGE permission

            // Check if WRITE_EXTERNAL_STORAGE is granted
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                FfmpegLoader.init(this);
                return;
            }

            if (!isForce) {
                // If permission is not granted, request using permissionsLow array
                ActivityCompat.requestPermissions(
                        MainActivity.this,
                        permissionsLow,
                        123
                );
            } else {
                // If forcing the permission request, show a dialog guiding the user to settings
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Necessary permission");
                alertDialog.setCancelable(false);
                alertDialog.setMessage("Allow Required Permission");
                alertDialog.setPositiveButton("settings", (dialog, which) -> openAppSettings());
                alertDialog.setNegativeButton("Exit", (dialog, which) -> finishAffinity());
                alertDialog.show();
            }
        }
    }

    private void openAppSettings() {
        // Set before launching, so the next onResume knows the user came back from settings and
        // rechecks even after a permanent denial.
        openedSettings = true;
        Intent myAppSettings = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                .parse("package:" + getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package: URI opens this app's own details page.
        startActivityForResult(myAppSettings, 111);
    }

    private void loadBottomBanner() {
        // The banner view is looked up directly, so this works before initViews has run; the three
        // strings are keys handed to CustomBanner as they stand.
        CustomBanner homeBannerAd = findViewById(R.id.customBannerBottom);
        homeBannerAd.initialize(this,
                "remote_main_activity_banner_bottom_type",
                "remote_banner_id",
                "remote_native_id"
        );
    }

    private void loadInterstitialAd() {
        // A new manager is made on each resume, so the listener below is attached to the one the
        // click handler uses.
        interstitialAd = new InterstitialAdManager(this);
        interstitialAd.loadAd("remote_main_activity_inter_ad_on_off", "remote_inter_id");

        interstitialAd.setListener(new InterstitialAdManager.InterstitialListener() {
            @Override
            public void onAdLoaded() {
                AppLog.debug("TagTest", "Main Act onAdLoaded->");
            }

            @Override
            public void onAdFailed() {
                AppLog.debug("TagTest", "Main Act onAdFailedToShow->");
                // A failed ad and a closed ad both lead on to My Creation, so the click that tried
                // to show the ad still opens the screen.
                openMyCreation();
            }

            @Override
            public void onAdClosed() {
                openMyCreation();
            }
        });
    }

    private void openMyCreation() {
        Intent myCreationIntent = new Intent(MainActivity.this, MyCreationActivity.class);
        startActivity(myCreationIntent);
    }

    private void loadOfflineData() {
        AppLog.debug("TagTest", "loadOfflineData->");
        // Reads the cache itself rather than taking loadData's copy, since the fetch error paths
        // also call it directly.
        String jsonData = ThemeJsonCache.loadTabJson();
        if (jsonData != null) {
            CategoryList categoryList = ThemeJsonCache.parseCategories(jsonData);
            // A fresh list replaces categories on each call, with Trending always first. If the
            // category parse gives null, the pager is not rebuilt and only the loading view is
            // hidden.
            categories = new ArrayList();
            categories.add("Trending");
            loadingLayout.setVisibility(View.GONE);
            if (categoryList != null) {
                categories.addAll(categoryList.names);
                // setup view pager
                setupViewPager();
            }
        } else {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadOnlineData() {
        AppLog.debug("TagTest", "loadOnline");
        // init retrofit adapter
        RetrofitClient.ThemeService service = RetrofitClient.createRetrofit().create(RetrofitClient.ThemeService.class);
        // The request sends a fixed timestamp and API version, not the stored pref_key_timestamp.
        String timeStamp = "2018-10-08 22:26:23";
        String apiVersion = "86";
        Call<JsonElement> call = service.getAllThemes(timeStamp, apiVersion);
        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                if (response.isSuccessful()) {

                    try {
                        // The Gson tree is written back to text and reparsed as org.json. A body
                        // that is not a JSON object throws JSONException, caught below, so the
                        // preference updates are skipped but loadData(false) still runs.
                        JSONObject json = new JSONObject(new Gson().toJson(response.body()));
                        AppLog.error("RetrofitResponce", json.toString());
                        // These four shared settings are read from preferences as they stand
                        // before this response is parsed, each with its own default.
                        MyApplication.showAdCount = SlideshowPrefs.getSlideshowPrefs(MainActivity.this)
                                .getInt("pref_key_show_ad", 2);
                        MyApplication.apiCallTime = SlideshowPrefs.getSlideshowPrefs(MainActivity.this)
                                .getInt("pref_key_api_call_time", 3);
                        MyApplication.nativeAdPlace = SlideshowPrefs.getSlideshowPrefs(MainActivity.this)
                                .getInt("pref_key_native_ad_place", 5);
                        MyApplication.durationType = SlideshowPrefs.getSlideshowPrefs(MainActivity.this)
                                .getInt("pref_key_duretion_type", 0);
                        // send jsondata to dataStore
                        dataStore.parseThemes(json.toString());

                        Long tsLong = System.currentTimeMillis();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(tsLong);
                        // Locale.ENGLISH keeps the formatted digits fixed whatever the device
                        // language.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        String mTimestamp = simpleDateFormat.format(calendar.getTime());
                        SlideshowPrefs.getSlideshowPrefs(MainActivity.this).putString("pref_key_timestamp", mTimestamp);
                        // Clearing the first-load flag means later loadData(true) calls go through
                        // the three-hour cache check instead of always fetching.
                        SlideshowPrefs.getSlideshowPrefs(MainActivity.this).putBoolean("pref_key_first_load", false);

                        // This is the load time loadData measures the cache's age against.
                        SlideshowPrefs.getSlideshowPrefs(MainActivity.this).putString("pref_last_load_time", String.valueOf(System.currentTimeMillis()));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only reached for a successful response. The fresh load time makes the age 0
                    // hours, so loadData(false) takes the cache path; after an answer that did not
                    // parse it fetches no more and ends on the cache or the retry view.
                    loadData(false);
                } else {
                    // An error status ends like a failed call.
                    loadingLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                    // Tries the cache after showing retry; if it parses, setupViewPager hides the
                    // retry view again.
                    loadOfflineData();
                }

            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
                // A transport failure ends the same way as an error status.
                Log.e("RetrofitResponce", "Error :  " + t.getMessage() + "   " + t.getLocalizedMessage());
                loadOfflineData();
            }
        });

    }

    /**
     * Our adapter, loads frag using category names
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {
        private Context context;

        /**
         * Reads the outer categories list live, so count, titles and pages follow whichever list
         * is current.
         */
        CategoryPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            // categories must be non-null here; setupViewPager is only reached after
            // loadOfflineData has filled it.
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) categories.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no page with this position's tag exists
            // yet; each page gets its category name and index.
            String categoryName = (String) categories.get(position);
            return new ThemeListFragment(categoryName, position);
        }

        public View createTabView(int index) {
            View tabBar;
            // Inflated with no parent; the tab takes the view when it is set as its custom view.
            tabBar = LayoutInflater.from(MainActivity.this).inflate(R.layout.cat_items_dark_theme, null); // getting tabbar custom view from XML
            TextView textView = tabBar.findViewById(R.id.textView1);
            textView.setText((CharSequence) categories.get(index));
            return tabBar; // after setting data returning custom tabBar view
        }
    }
}
