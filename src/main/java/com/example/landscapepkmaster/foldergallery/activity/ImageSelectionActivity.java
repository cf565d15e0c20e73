/*
 * Lets the user fill a fixed number of image slots from device albums and hands the chosen paths
 * to UnityPlayer. onCreate shows a progress dialog and starts LoadImagesTask, which runs
 * loadDatas, bindListeners and initTabs in that order only when the album map is non-empty. Slots
 * live in selectedUris, with null meaning empty, and are copied into the application's item list
 * when Next is tapped. processSelectedImages and startCropOrFinish match those items against the
 * shared MyApplication.queueItems crop entries. Fully cropped selections go to Unity and finish
 * the activity, while the others go to cropping, where the manual route may wait on an
 * interstitial through pendingAction.
 */
package com.example.landscapepkmaster.foldergallery.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.landscapepkmaster.activity.SampleCropActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.customads.CustomBanner;
import com.example.landscapepkmaster.customads.CustomBannerSmall;
import com.example.landscapepkmaster.view.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.pkmaster.pkfilms.R;
import com.unity3d.player.UnityPlayer;

import base.BaseActivity;

import ads.AdConfig;
import ads.InterstitialAdManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import gallery.AlbumFragment;

import app.log.AppLog;
import app.gallerypicker.OnItemChangedListener;
import app.gallerypicker.SelectedImagesAdapter;
import app.imaging.ImageCropper;
import model.CropEntry;
import app.gallerypicker.model.ImageItem;
import u4.AppInitializer;

/**
 * Picker screen that fills up to selectLimit image slots, then either hands already-cropped paths
 * to UnityPlayer or routes uncropped ones to cropping. The selection lives in MyApplication
 * (getItems, queueItems), not in this activity.
 */
public class ImageSelectionActivity extends BaseActivity implements OnItemChangedListener {

    public static ArrayList selectedImages = new ArrayList();
    public static boolean isRunning = false;
    /**
     * Set when the launching intent carries extra_from_preview; in this class it is only logged on
     * back.
     */
    public boolean fromPreview        = false;
    public ArrayList      queueItems          = new ArrayList();
    public ArrayList      mCropPathMap        = new ArrayList();
    public MyApplication  application;
    public SelectedImagesAdapter imageAdapter;
    public boolean isPause = false;
    public ArrayList albumNames;
    public RecyclerView recyclerView;
    public TabLayout    tabLayout;
    public CustomViewPager viewPager;
    public Toolbar mToolbar;
    public TextView countView;
    public ImageView bottomButton;
    /**
     * Read from the isCut extra, default 0; only 0 and 3 let processSelectedImages and
     * startCropOrFinish go on to cropping or to Unity.
     */
    public int     cutType = 0;
    public RelativeLayout rootLayout;
    /**
     * Paths of selected images with no matching crop entry, joined with
     * MyApplication.pathSeparator; null means none gathered yet, and it is set back to null once
     * handed to the crop dialog or to SampleCropActivity.
     */
    public String pathSender;
    /**
     * Created by startAutoCrop; the 101 branch of dispatchPendingAction calls it, so it stays null
     * until an auto crop has started.
     */
    public ImageCropper cropper;
    /**
     * Number of slots, parsed from the NoOfImages string extra and mirrored into
     * MyApplication.maxImageCount.
     */
    public int selectLimit;

    public InterstitialAdManager interstitialAd;
    /**
     * Action waiting on the interstitial: 101 sends the cropper's result, 102 starts manual
     * cropping, 0 means nothing pending.
     */
    public int     pendingAction;
    /**
     * True from onAdShown until onAdClosed or onAdFailed; startCropOrFinish passes it to
     * SampleCropActivity as isAdDisplay.
     */
    public boolean adDisplayed = false;

    /**
     * Target height and width from the hight and width extras (defaults 640 and 520), passed on as
     * the hw array in height, width order.
     */
    public int imgheight;
    public int imagewidth;

    /**
     * Slot the strip scrolls to in onItemChanged; loadDatas sets it to the first empty slot, or to
     * the last slot when all are filled.
     */
    public int    selectedPos = 0;
    public ProgressDialog progressDialog;
    /**
     * One entry per slot, selectLimit long after loadDatas; null marks an empty slot, so the list
     * size is not the filled count.
     */
    public ArrayList      selectedUris = new ArrayList();

    /**
     * Static accessors that the anonymous listeners and inner tasks below use to reach this
     * instance's fields and methods; each one only reads, writes or forwards to the named member.
     */
    public static MyApplication getApplication(ImageSelectionActivity act) {
        return act.application;
    }

    public static void invokeLoadDatas(ImageSelectionActivity act) {
        act.loadDatas();
    }

    public static void invokeBindListeners(ImageSelectionActivity act) {
        act.bindListeners();
    }

    public static void invokeInitTabs(ImageSelectionActivity act) {
        act.initTabs();
    }

    public static ProgressDialog getProgDialog(ImageSelectionActivity act) {
        return act.progressDialog;
    }

    /**
     * Returns the dialog it stored so a caller can chain calls on it; storing null lets the next
     * RefreshImagesTask build a fresh dialog.
     */
    public static ProgressDialog setProgDialog(ImageSelectionActivity act, ProgressDialog d) {
        act.progressDialog = d;
        return d;
    }

    public static void invokeAutoCrop(ImageSelectionActivity act) {
        act.startAutoCrop();
    }

    public static void invokeDispatchPendingAction(ImageSelectionActivity act) {
        act.dispatchPendingAction();
    }

    public static TextView getCountView(ImageSelectionActivity act) {
        return act.countView;
    }

    /**
     * Also reached from the toolbar arrow and from LoadImagesTask when no images load. It calls
     * GetNullReImageSelect on the SelectImage object in Unity with an empty string, then finishes
     * directly without calling super.
     */
    @Override
    public void onBackPressed() {
        MyApplication.actionCount++;
        AppLog.error("TagDefault", "Is Default->" + fromPreview);
        UnityPlayer.UnitySendMessage("SelectImage", "GetNullReImageSelect", "");

        finish();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        AppLog.error("TagProcees", "OnCreate Start");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_select_activity_ss);
        // Publishes this instance through a static field on MyApplication so code outside the
        // activity can reach it.
        MyApplication.imageSelection = this;

        application = MyApplication.getInstance();
        // parseInt throws NumberFormatException when the NoOfImages extra is missing or is not a
        // whole number, so the launcher has to supply it.
        selectLimit = Integer.parseInt(getIntent().getStringExtra("NoOfImages"));
        // processSelectedImages checks the item count against this static copy rather than against
        // selectLimit.
        MyApplication.maxImageCount = selectLimit;
        fromPreview = getIntent().hasExtra("extra_from_preview");

        imgheight = getIntent().getIntExtra("hight", 640);
        imagewidth = getIntent().getIntExtra("width", 520);
        cutType = getIntent().getIntExtra("isCut", 0);

        bindViews();
        // The dialog is shown before the background load starts, and LoadImagesTask.onPostExecute
        // dismisses it and nulls the field.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
        }
        progressDialog.show();
        new LoadImagesTask().execute();
        AppLog.error("TagProcees", "OnCreate End");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onPause() {
        super.onPause();
        // Marks that the screen was left, so the next onResume reloads images; the strip's
        // scrolling is stopped before the pause.
        isPause = true;
        if (recyclerView != null) recyclerView.stopScroll();
    }

    @Override public void onResume() {
        super.onResume();
        AppLog.error("TagAdsTest", "ImageSelection OnResume");
        // Banners and a new interstitial manager are set up on every resume, so interstitialAd is
        // replaced each time the screen returns.
        loadBannerAds();
        loadInterstitialAd();
        // Skipped on the first resume after onCreate, where isPause is still false and
        // LoadImagesTask is already loading; after that, each return from a pause reloads images
        // in RefreshImagesTask.
        if (isPause) {
            isPause = false;
            new RefreshImagesTask().execute();
        }
    }


    /**
     * Builds selectLimit slots in selectedUris, where null means an empty slot, and copies the
     * preselected items into the first slots in order. Expects at most selectLimit preselected
     * items, because set() throws past the last slot.
     */
    public final void loadDatas() {
        // Album keys from the image map; the TabPagerAdapter constructor later replaces this list
        // with the sorted albumMap keys, so this copy lasts only until initTabs.
        albumNames = new ArrayList<>(application.getImageMap().keySet());
        AppLog.debug("printdata", application.getItems().size() + "");
        // Fills every slot with null first so that set() below can place the preselected items by
        // index.
        for (int k = 0; k < selectLimit; k++) {
            selectedUris.add(null);
        }
        for (int k = 0; k < application.getItems().size(); k++) {
            AppLog.debug("printdata", ((ImageItem) application.getItems().get(k)).uri.toString());
            // Depends only on the item count, so every pass gives the same value. With limit 5,
            // three items give 3 (the first empty slot) and five give 4 (the last slot). With no
            // items the loop does not run and selectedPos stays 0.
            if (application.getItems().size() == selectLimit) {
                selectedPos = application.getItems().size() - 1;
            } else {
                selectedPos = application.getItems().size();
            }
            selectedUris.set(k, ((ImageItem) application.getItems().get(k)).uri);

        }
        // Counts the non-null slots for the label; for example, 3 filled of 5 shows 3/5.
        int filled = 0;
        for (Object item : selectedUris) {

            AppLog.debug("Couterr", filled + "");
            if (item == null) {
            } else {
                filled = filled + 1;
            }
        }
        String s = filled + "" + "/" + selectLimit;


        countView.setText(s);

        imageAdapter = new SelectedImagesAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // With no item animator, notifyDataSetChanged redraws the slots without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(imageAdapter);

    }

    /**
     * Sets a listener on imageAdapter, so it has to run after loadDatas creates it; LoadImagesTask
     * keeps that order.
     */
    public final void bindListeners() {
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MyApplication.actionCount++;
                // Rebuilds the item list from the slots in slot order and skips the empty ones, so
                // slots [A, null, B] give items [A, B]. Clearing first drops any item that is no
                // longer in a slot.
                getApplication(ImageSelectionActivity.this).getItems().clear();
                for (Object item : selectedUris) {
                    if (item == null) {
                    } else {
                        ImageItem imageItem = new ImageItem();
                        imageItem.setUri((Uri) item);
                        getApplication(ImageSelectionActivity.this).addItem(imageItem);
                    }
                }
                processSelectedImages();
            }
        });

        // Runs when the slot strip changes. It refreshes only the album page on screen and
        // rewrites the filled-count label. A page fragment that has not been created yet returns
        // null and is skipped.
        imageAdapter.setListener(new OnItemChangedListener() {
            @Override public void onItemChanged(View view, Object item) {
                // FragmentPagerAdapter tags each page fragment with the pager id and the page position
                String tag = "android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    RecyclerView.Adapter adapter = ((AlbumFragment) fragment).adapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                int filled = 0;
                for (Object slot : selectedUris) {

                    AppLog.debug("Couterr", filled + "");
                    if (slot == null) {
                    } else {
                        filled = filled + 1;

                    }
                }
                String s = filled + "" + "/" + selectLimit;

                getCountView(ImageSelectionActivity.this).setText(s);
            }
        });
    }

    /**
     * Joins the MyApplication.pendingImages paths with pathSeparator, so [a, b] gives a, the
     * separator, then b, and hands the string to a new ImageCropper. It reads pendingImages, not
     * pathSender, which processSelectedImages has already cleared by the time a dialog button can
     * be tapped. A null or empty list shows a toast and leaves cropper unchanged.
     */
    public final void startAutoCrop() {
        ArrayList<ImageItem> list = MyApplication.pendingImages;
        if (list != null && list.size() > 0) {
            String joinedPaths = "";
            for (int i = 0; i < MyApplication.pendingImages.size(); i++) {
                if (i == 0) {
                    joinedPaths = MyApplication.pendingImages.get(i).getPath().toString();
                } else {
                    joinedPaths = joinedPaths + MyApplication.pathSeparator + MyApplication.pendingImages.get(i).getPath();
                }
            }
            cropper = new ImageCropper();
            cropper.init(this, joinedPaths);
        } else {
            Toast.makeText(this, "Please select image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Redraws the slot strip, scrolls to selectedPos, which in this class is set only in
     * loadDatas, and recounts the filled slots for the label.
     */
    @Override public void onItemChanged(View view, Object item) {
        imageAdapter.notifyDataSetChanged();
        recyclerView.getLayoutManager().scrollToPosition(selectedPos);
        int filled = 0;
        for (Object slot : selectedUris) {

            AppLog.debug("Couterr", filled + "");
            if (slot == null) {
            } else {
                filled = filled + 1;

            }
        }
        String s = filled + "" + "/" + selectLimit;

        countView.setText(s);
    }

    public final void bindViews() {
        recyclerView = findViewById(R.id.rvImages);
        rootLayout = findViewById(R.id.root_layout);
        bottomButton = findViewById(R.id.btnNext);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns
        // non-null here.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The toolbar arrow takes the same path as the back key, including the empty message to
        // Unity.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        countView = findViewById(R.id.tvCount);
    }

    /**
     * Called from Next after the item list has been rebuilt from the slots. Zero items, or more
     * than maxImageCount, only show a toast; otherwise the crop queue is filtered to the current
     * selection.
     */
    public void processSelectedImages() {

        if (application.getItems().size() == 0) {
            Toast.makeText(this, "Please Select Image!", Toast.LENGTH_SHORT).show();
        } else if (application.getItems().size() <= MyApplication.maxImageCount) {

            // Works on a copy so the shared queue can be cleared and refilled with only the
            // entries whose uri equals a selected item's path, in item order; entries for
            // deselected images are dropped. The break makes the first matching entry win. For
            // example, items a, b and c with one entry for b leave the queue holding b's entry and
            // pathSender holding a, the separator, then c.
            ArrayList<CropEntry> snapshot = new ArrayList<>(MyApplication.queueItems);
            MyApplication.queueItems.clear();
            for (ImageItem item : (ArrayList<ImageItem>) application.getItems()) {


                CropEntry matchedEntry = null;
                boolean found = false;
                for (int i = 0; i < snapshot.size(); i++) {
                    CropEntry entry = snapshot.get(i);
                    if (item.getPath().equals(entry.getUri())) {
                        matchedEntry = entry;
                        AppLog.debug("CropPathMap", item.getPath() + "  " + entry.getUri());
                        found = true;
                        break;
                    }
                }
                AppLog.debug("isCropped", "  " + found);
                if (!found) {
                    pathSender = pathSender == null
                            ? item.getPath().toString()
                            : pathSender + MyApplication.pathSeparator + item.getPath();
                } else {
                    MyApplication.queueItems.add(matchedEntry);
                }

            }

            // Any other cutType ends here after the queue has been rebuilt, with nothing shown or
            // sent.
            if (cutType == 0 || cutType == 3) {

                AppLog.debug("imagePath", pathSender);
                // Some item is still uncropped. The dialog does not block, so pathSender is
                // cleared right after it is shown. The manual route rebuilds pathSender in
                // startCropOrFinish, and the auto route reads pendingImages.
                if (pathSender != null && !pathSender.equals("")) {
                    showCropDialog();
                    pathSender = null;
                } else {
                    String unityPath = null;
                    // Every item is cropped. The entries' paths are joined with ?, so p1 and p2
                    // give p1?p2, then sent to GetSelectedImgPath on the SelectImage object, and
                    // the activity finishes.
                    if (MyApplication.queueItems.size() != 0) {

                        for (int i = 0; i < MyApplication.queueItems.size(); i++) {
                            if (i == 0) {
                                unityPath = ((CropEntry) MyApplication.queueItems.get(i)).getPath();
                            } else {
                                unityPath = unityPath + "?" + ((CropEntry) MyApplication.queueItems.get(i)).getPath();


                            }

                        }
                        AppLog.error("Theme", "Path : " + unityPath);
                        UnityPlayer.UnitySendMessage("SelectImage", "GetSelectedImgPath", unityPath);
                        finish();
                    }

                }
            }
        } else if (application.getItems().size() > MyApplication.maxImageCount) {
            Toast.makeText(this, "Selected : " + MyApplication.maxImageCount + " Image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers auto or manual cropping for the uncropped selection; the close icon only dismisses
     * and leaves the slots and the queue as they are.
     */
    public final void showCropDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogAppCompatStyle);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_crop_dialog, null);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // A transparent window background, so only the inflated layout's own background shows.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView MainTitle = dialogView.findViewById(R.id.tvMainTitle);

        Button btnAuto = dialogView.findViewById(R.id.btnAutoCropDialog);
        Button btnManual = dialogView.findViewById(R.id.btnManualCropDialog);
        ImageView btnClose = dialogView.findViewById(R.id.ivClose);

        AppInitializer.applyFont(this, btnAuto);
        AppInitializer.applyFont(this, btnManual);

        btnAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto crop starts immediately, with no interstitial check.
                invokeAutoCrop(ImageSelectionActivity.this);
                alertDialog.dismiss();
            }
        });
        btnManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual crop is recorded as action 102. The interstitial is then shown and its
                // listener runs the action, or, if the interval has not elapsed or there is no
                // manager, the action runs now.
                pendingAction = 102;
                MyApplication.actionCount++;
                AppLog.error("TagTest", "ImageSelection getClickInterval->" + AdConfig.intervalHelper.isIntervalElapsed());
                AppLog.error("TagTest", "ImageSelection customInterstitialAds->" + (interstitialAd != null ? "Not Null" : "Null"));
                if (AdConfig.intervalHelper.isIntervalElapsed() && interstitialAd != null) {
                    interstitialAd.showAd();
                } else {
                    invokeDispatchPendingAction(ImageSelectionActivity.this);
                }
                alertDialog.dismiss();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public final void loadBannerAds() {
        CustomBanner customBannerView = findViewById(R.id.customBannerBottom);
        customBannerView.initialize(this,
                "remote_imageselect_activity_banner_bottom_type",
                "remote_banner_id",
                "remote_native_id");

        CustomBannerSmall customBannerViewcenter = findViewById(R.id.customBannerCenter);
        customBannerViewcenter.loadBanner(this,
                "remote_imageselect_activity_banner_center_type",
                "remote_banner_id",
                "remote_native_id");


    }

    /**
     * Builds a new manager on every call, replacing the previous one and its listener. A failed
     * load or show goes through onAdClosed, so a pending action still runs, with adDisplayed
     * false.
     */
    public final void loadInterstitialAd() {

        AppLog.error("TagAdsTest", "ImageSelection loadInterstitialAd");
        interstitialAd = new InterstitialAdManager(this);
        interstitialAd.loadAd(
                "remote_autocrop_image_inter_ad_on_off",
                "remote_inter_id");
        interstitialAd.setListener(new InterstitialAdManager.InterstitialListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                adDisplayed = false;

                invokeDispatchPendingAction(ImageSelectionActivity.this);
            }

            @Override
            public void onAdShown() {
                // The pending action runs as the ad appears, so SampleCropActivity receives
                // isAdDisplay true even though onAdClosed later resets the flag.
                adDisplayed = true;
                invokeDispatchPendingAction(ImageSelectionActivity.this);
            }

            @Override
            public void onAdFailed() {
                onAdClosed();
            }
        });
    }

    /**
     * Runs the action that was waiting on the interstitial. 101 sends the cropper result, so
     * startAutoCrop must have set cropper first. 102 continues to manual cropping. Any other
     * value, including the initial 0, does nothing. The action is reset to 0 as it runs, so the
     * ad's close after its show runs nothing again.
     */
    public final void dispatchPendingAction() {

        if (pendingAction == 101) {
            pendingAction = 0;
            cropper.sendResultToUnity();

        } else if (pendingAction == 102) {
            pendingAction = 0;
            startCropOrFinish();
        }
    }

    /**
     * Manual-crop counterpart of processSelectedImages. It repeats the same queue filtering
     * because pathSender was cleared before the dialog was answered, but it starts
     * SampleCropActivity directly instead of showing the dialog.
     */
    public final void startCropOrFinish() {
        ArrayList<CropEntry> snapshot = new ArrayList<>(MyApplication.queueItems);
        MyApplication.queueItems.clear();
        for (ImageItem item : (ArrayList<ImageItem>) application.getItems()) {


            CropEntry matchedEntry = null;
            boolean found = false;
            for (int i = 0; i < snapshot.size(); i++) {
                CropEntry entry = snapshot.get(i);
                if (item.getPath().equals(entry.getUri())) {
                    matchedEntry = entry;
                    AppLog.debug("CropPathMap", item.getPath() + "  " + entry.getUri());
                    found = true;
                    break;
                }
            }
            AppLog.debug("isCropped", "  " + found);
            if (!found) {
                pathSender = pathSender == null
                        ? item.getPath().toString()
                        : pathSender + MyApplication.pathSeparator + item.getPath();
                AppLog.debug("isCropped", "imagePath");
            } else {
                AppLog.debug("isCropped", "mCropPathMap.add");
                MyApplication.queueItems.add(matchedEntry);
            }

        }

        if (cutType == 0 || cutType == 3) {

            AppLog.debug("imagePath", pathSender);
            if (pathSender != null && !pathSender.equals("")) {
                // Passes the joined uncropped paths, the ad flag and {imgheight, imagewidth}, by
                // default {640, 520}; this activity stays open here, unlike the all-cropped branch
                // below, which finishes it.
                Intent intent = new Intent(ImageSelectionActivity.this, SampleCropActivity.class);
                intent.putExtra("path", pathSender);
                intent.putExtra("isAdDisplay", adDisplayed);
                intent.putExtra("hw", new int[]{imgheight, imagewidth});
                startActivity(intent);
                pathSender = null;
            } else {
                String unityPath = null;
                if (MyApplication.queueItems.size() != 0) {

                    for (int i = 0; i < MyApplication.queueItems.size(); i++) {
                        if (i == 0) {
                            unityPath = ((CropEntry) MyApplication.queueItems.get(i)).getPath();
                        } else {
                            unityPath = unityPath + "?" + ((CropEntry) MyApplication.queueItems.get(i)).getPath();


                        }

                    }
                    AppLog.error("Theme", "Path : " + unityPath);
                    UnityPlayer.UnitySendMessage("SelectImage", "GetSelectedImgPath", unityPath);
                    finish();
                }

            }

        }
    }

    /**
     * The adapter constructor replaces albumNames with the sorted, reordered album keys, so
     * getCount and the tab loop use that list. Custom views are set after setupWithViewPager,
     * which creates one tab per page from the adapter, so the loop finds a tab at each index.
     */
    public final void initTabs() {

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(0);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View view = pagerAdapter.createTabView(i);
            tabLayout.getTabAt(i).setCustomView(view);
        }
    }

    /**
     * Moves the camera, whatsAppBucketId and screenshot albums to the front in that order, each
     * only when its id is non-null; indexing counts the ones already placed. For example, [a, cam,
     * shot, z] with only camera and screenshot set becomes [cam, a, shot, z], then [cam, shot, a,
     * z]. remove does nothing for an id that is not in the list, but add still inserts it.
     */
    public void orderAlbums() {
        int indexing = 0;

        if (MyApplication.getInstance().cameraBucketId != null) {
            albumNames.remove(MyApplication.getInstance().cameraBucketId);
            albumNames.add(0, MyApplication.getInstance().cameraBucketId);
            indexing++;
        }
        if (MyApplication.getInstance().whatsAppBucketId != null) {
            albumNames.remove(MyApplication.getInstance().whatsAppBucketId);
            albumNames.add(indexing, MyApplication.getInstance().whatsAppBucketId);
            indexing++;
        }
        if (MyApplication.getInstance().screenshotBucketId != null) {
            albumNames.remove(MyApplication.getInstance().screenshotBucketId);
            albumNames.add(indexing, MyApplication.getInstance().screenshotBucketId);
        }


    }

    /**
     * Records action 101, then shows the interstitial when the interval has elapsed and a manager
     * exists, or dispatches now otherwise; either way, startAutoCrop has to have set cropper
     * first.
     */
    public void requestSelectWithAd() {
        pendingAction = 101;
        MyApplication.actionCount++;
        if (AdConfig.intervalHelper.isIntervalElapsed()
                && interstitialAd != null) {
            interstitialAd.showAd();
        } else {
            dispatchPendingAction();
        }
    }

    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The image scan runs off the main thread, and its results stay in the application object.
         */
        @Override public Void doInBackground(Void... params) {
            getApplication(ImageSelectionActivity.this).loadImages();
            return null;
        }

        @Override public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                AppLog.error("TagTest", "all Album  " + getApplication(ImageSelectionActivity.this).getImageMap());

                AppLog.error("TagTest", "all Album  " + getApplication(ImageSelectionActivity.this).getImageMap().size());
                // A null map already throws at the second log line above and lands in the catch,
                // which gives the same toast and back as an empty map.
                if (getApplication(ImageSelectionActivity.this).getImageMap() != null && getApplication(ImageSelectionActivity.this).getImageMap().size() > 0) {
                    // Order matters here, because bindListeners sets a listener on the adapter
                    // that loadDatas creates.
                    invokeLoadDatas(ImageSelectionActivity.this);
                    invokeBindListeners(ImageSelectionActivity.this);
                    invokeInitTabs(ImageSelectionActivity.this);


                } else {
                    Toast.makeText(ImageSelectionActivity.this, "No Images Found!", Toast.LENGTH_SHORT).show();
                    // onBackPressed sends the empty message to Unity and finishes the activity.
                    onBackPressed();
                }
            } catch (Exception e) {
                AppLog.error("TagTest", e.getMessage());
                Toast.makeText(ImageSelectionActivity.this, "No Images Found!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                onBackPressed();
            }


            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached, as after the activity has finished. The finally block nulls the field
            // either way, so a later RefreshImagesTask builds a new dialog.
            try {
                if (getProgDialog(ImageSelectionActivity.this) != null && getProgDialog(ImageSelectionActivity.this).isShowing()) {
                    getProgDialog(ImageSelectionActivity.this).dismiss();
                }

            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                setProgDialog(ImageSelectionActivity.this, null);
            }
        }
    }

    public class RefreshImagesTask extends AsyncTask<Void, Void, Void> {
        @Override public void onPreExecute() {
            super.onPreExecute();
            // LoadImagesTask leaves the field null, so each refresh normally builds a new
            // non-cancelable dialog.
            if (getProgDialog(ImageSelectionActivity.this) == null) {
                setProgDialog(ImageSelectionActivity.this, new ProgressDialog(ImageSelectionActivity.this));
                getProgDialog(ImageSelectionActivity.this).setCancelable(false);
                getProgDialog(ImageSelectionActivity.this).setMessage(getString(R.string.please_wait));
            }
            getProgDialog(ImageSelectionActivity.this).show();

        }

        @Override
        public Void doInBackground(Void... params) {
            getApplication(ImageSelectionActivity.this).loadImages();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // A destroyed activity returns here without touching the dialog or the pages.
                if (isDestroyed()) return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {


                // Only the visible album page is refreshed. The slots, albumNames and the tabs are
                // not rebuilt, so albums that appeared since the first load get no tab.
                if (viewPager != null) {
                    // FragmentPagerAdapter tags each page fragment with the pager id and the page position
                    String tag = "android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem();
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment != null) {
                        RecyclerView.Adapter adapter = ((AlbumFragment) fragment).adapter;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                if (getProgDialog(ImageSelectionActivity.this) != null && getProgDialog(ImageSelectionActivity.this).isShowing()) {
                    getProgDialog(ImageSelectionActivity.this).dismiss();
                }

            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                setProgDialog(ImageSelectionActivity.this, null);
            }

        }
    }

    /**
     * One page per key in albumNames, which the constructor resets from albumMap, sorts without
     * regard to case and reorders with orderAlbums.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public Context                 context;

        public TabPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
            Collections.sort(albumNames = new ArrayList<String>(getApplication(ImageSelectionActivity.this).albumMap.keySet()), new Comparator<String>() {

                public int compareAlbumNames(String s1, String s2) {
                    // A null on either side compares as equal rather than being passed to
                    // compareToIgnoreCase.
                    if (s1 != null && s2 != null) {
                        try {
                            return s1.compareToIgnoreCase(s2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return 0;
                }

                @Override
                public int compare(String s1, String s2) {
                    return compareAlbumNames(s1, s2);
                }
            });

            orderAlbums();
        }

        @Override
        public int getCount() {
            return albumNames.size();
        }


        /**
         * The title is the bucket name of the album's first image. An empty album makes get(0)
         * throw, and that, like any exception, gives UnKnown.
         */
        @Override public CharSequence getPageTitle(int position) {
            try {
                return ((ImageItem) getApplication(ImageSelectionActivity.this).getImages((String) albumNames.get(position)).get(0)).bucketName;
            } catch (Exception e) {
                e.printStackTrace();
                return "UnKnown";
            }
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment with that position's tag exists
         * yet; the android:switcher lookups above rely on that tag.
         */
        @Override public Fragment getItem(int position) {
            return AlbumFragment.newInstance((String) albumNames.get(position));
        }

        /**
         * Shows the first image's bucket name, or 0 when the album is empty; unlike getPageTitle,
         * it catches no exception.
         */
        public View createTabView(int position) {
            View v = LayoutInflater.from(ImageSelectionActivity.this).inflate(R.layout.cat_items_dark_theme, null);
            TextView title = (TextView) v.findViewById(R.id.textView1);
            title.setText(getApplication(ImageSelectionActivity.this).getImages((String) albumNames.get(position)).size() > 0 ? ((ImageItem) getApplication(ImageSelectionActivity.this).getImages((String) albumNames.get(position)).get(0)).bucketName : "0");
            return v;
        }
    }

}
