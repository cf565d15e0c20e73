/*
 * Holds process-wide state for a photo-to-video app as static fields and as fields on the single
 * Application object, which onCreate stores in appInstance. At start-up onCreate reads ad and
 * timing settings from SlideshowPrefs, replaces the default storage folder, sets Glide's view tag
 * id and the app fonts, and initialises Firebase. loadImages reads device images from MediaStore
 * into albumMap, grouped by bucket ID, and clearCache empties and rebuilds it. fetchRemoteConfig
 * starts a Remote Config fetch whose listener sets the ads.AdConfig flags that getAdText and
 * getRemoteString check. The video-creation ad path runs loadVideoCreationAd, then
 * onVideoAdClosed, then openVideoPreview on UnityPlayerActivity.instance.
 */
package com.example.landscapepkmaster.appliaction;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.multidex.MultiDex;

import com.example.landscapepkmaster.activity.MainActivity;
import com.example.landscapepkmaster.activity.PrivacyTermsActivity;
import com.example.landscapepkmaster.activity.SampleCropActivity;
import com.example.landscapepkmaster.activity.ShareVideoPlayerActivity;
import com.example.landscapepkmaster.activity.SplashActivity;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.customads.AppOpenManager;
import com.example.landscapepkmaster.foldergallery.activity.ImageSelectionActivity;
import com.google.firebase.FirebaseApp;

import ads.InterstitialAdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import com.bumptech.glide.request.target.ViewTarget;

import ffmpeg.ArchiveDownloader;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.gallerypicker.model.ImageItem;
import app.log.SlideshowPrefs;
import app.log.AppLog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import w4.FontOverrider;

public class MyApplication extends Application {
    public static String appliedThemeName = "";
    public static boolean imagesSwapped = false;
    public static boolean firstRun = true;
    /**
     * Default folder used only until onCreate replaces it with the real external files directory.
     */
    public static File externalFilesDir = new File("/storage/emulated/0/Android/data/com.pkmaster.pkfilms/files");
    public static ArchiveDownloader archiveDownloader;
    /**
     * removeItem removes the same index from this list as from selectedImages, keeping the two
     * lists index-aligned.
     */
    public static ArrayList queueItems = new ArrayList<>();
    public static ImageSelectionActivity imageSelection;
    public static volatile boolean videoReady;
    public static volatile boolean audioCutDone;
    public static boolean flagQ = true;
    public static boolean flagR = true;

    /**
     * Assigned in onCreate; until then getInstance returns null.
     */
    public static MyApplication appInstance;
    public static HashMap forMap;
    public static HashMap forMap2;
    public static MainActivity mainActivity;
    public static boolean mergeClaimed;
    public static ShareVideoPlayerActivity shareVideoPlayer;
    public static SampleCropActivity sampleCropActivity;

    public static String folderName = "PK Film";
    public static File pkFilmDir = new File(externalFilesDir, folderName);
    public static String pkFilmPath = "/storage/emulated/0/Android/data/com.pkmaster.pkfilms/files" + File.separator
            + folderName;

    public static String cameraBucketId = null;
    public static String whatsAppBucketId = null;
    public static String screenshotBucketId = null;
    public static String appUpdateAction = "com.master.pkmaster.custom_action_app_update";
    public SlideshowPrefs artemisPrefs;
    public FirebaseRemoteConfig fetchedRemoteConfig;
    public String selectedAlbumKey = "";

    public static boolean isRewardedReady2 = false;
    public static String cutAudioPath;

    public static int durationType;
    public HashMap albumMap;
    public static boolean downloadInProgress;
    public InterstitialAdManager videoCreationInterstitial;
    public g4.InterstitialHelper interstitialHelper = null;
    public boolean isRewardedReady = false;
    public ArrayList bucketIdList;
    /**
     * Starts at Integer.MAX_VALUE, which is larger than any valid list index.
     */
    public int minChangedPosition = Integer.MAX_VALUE;
    public AppOpenManager appOpenManager = null;

    public static int selectionCounter = 0;
    public static int nativeAdPlace;
    public static int offlineMode = 0;
    public static int showAdCount;
    public static boolean isFragmentVisible;
    public static int apiCallTime;
    public static boolean flagR2 = false;
    public static int keyCounter = 0;
    public static String pathSeparator = "?";
    public static int maxImageCount = 50;
    public static ArrayList selectedImages = new ArrayList<>();
    /**
     * Refers to the same list object as selectedImages, so a change made through either field is
     * seen through both.
     */
    public static ArrayList<ImageItem> pendingImages = selectedImages;
    public static int actionCount = 0;
    public static int selectedTab = 0;
    public static boolean checkedForUpdate = false;
    public static boolean imagesReordered = false;
    public static boolean imageRemoved = false;
    public static boolean adShown = false;
    public boolean isEditMode = false;

    // Removes leftover "game_capturing" files from the album folder.
    public static void deleteCapturedFiles() {
        // listFiles returns null when the folder is missing or cannot be read, so the null check
        // covers that case.
        String path = pkFilmPath + File.separator;
        File[] files = new File(path).listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().startsWith("game_capturing")) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Appends the item and increments its refCount, so an item added twice has refCount 2;
     * removeItem decrements it again.
     */
    public void addItem(ImageItem item) {
        selectedImages.add(item);
        item.refCount += 1;
    }

    public static MyApplication getInstance() {
        return appInstance;
    }

    /**
     * Returns the text after the last '/', so "a/b/c.jpg" gives "c.jpg"; with no '/', lastIndexOf
     * gives -1, the start becomes 0 and the whole string is returned.
     */
    public static String getFileName(String str) {
        return str.substring(str.lastIndexOf("/") + 1);
    }

    /**
     * When albumMap is null, each call returns a fresh empty map that is not kept in the field.
     */
    public HashMap getImageMap() {
        if (this.albumMap != null) {
            return this.albumMap;
        }
        return new HashMap();
    }

    public ArrayList getBucketIds() {
        return this.bucketIdList;
    }

    /**
     * Fills bucketIdList with bucket IDs in first-seen order and albumMap with bucket ID to list
     * of ImageItem; errors are printed, not thrown.
     */
    public void loadImages() {
        try {
            this.bucketIdList = new ArrayList();
            this.albumMap = new HashMap();
            // API 29 and above use the "external" volume URI; older versions use
            // EXTERNAL_CONTENT_URI.
            Uri contentUri = Build.VERSION.SDK_INT >= 29 ? MediaStore.Images.Media.getContentUri("external") : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            try {
                // albumMap was just replaced with an empty map, so this check passes whenever
                // getInstance() is this object.
                if (getInstance().getImageMap().size() <= 0) {
                    // Skips any path containing /CropTempImg/ and orders rows newest first by
                    // datetaken.
                    Cursor query = getContentResolver().query(contentUri, new String[]{"_id", "bucket_id", "_data", "bucket_display_name"}, "_data not like '%/CropTempImg/%'", null, "datetaken DESC");
                    int columnIndexOrThrow = query.getColumnIndexOrThrow("bucket_id");
                    String cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera";
                    String whatsAppPath = externalFilesDir.getAbsolutePath() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + "WhatsApp Images";
                    int columnIndexOrThrow2 = query.getColumnIndexOrThrow("bucket_display_name");
                    AppLog.info("P2V", "Image total count " + query.getCount());
                    while (query.moveToNext()) {
                        long j = query.getLong(query.getColumnIndexOrThrow("_id"));
                        // Each row's _id becomes a content URI, used for both the full image and
                        // the thumbnail.
                        Uri withAppendedId = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, j);
                        ImageItem imageItem = new ImageItem();
                        imageItem.setUri(withAppendedId);
                        imageItem.setThumbnailUri(withAppendedId);
                        String string = query.getString(columnIndexOrThrow2);
                        // A null, empty or literal "null" display name is shown as "SDCard
                        // Folder".
                        if (string == null || string.length() == 0 || string.equalsIgnoreCase("null")) {
                            string = "SDCard Folder";
                        }
                        String string2 = query.getString(query.getColumnIndex("_data"));
                        imageItem.bucketName = "" + string;
                        AppLog.info("P2V", "Image name  " + string2);
                        AppLog.info("P2V", "Image folder name  " + string + " uri " + withAppendedId);
                        // Rows without a _data path and files ending in lowercase ".gif" are not
                        // added; endsWith is case-sensitive, so ".GIF" still passes.
                        if (string2 != null && !string2.endsWith(".gif")) {
                            String bucketId = query.getString(columnIndexOrThrow);
                            // Because rows come newest first, buckets are listed in the order of
                            // their newest image: if rows 1 and 3 are in bucket A and row 2 is in
                            // bucket B, the list is [A, B].
                            if (!getInstance().getBucketIds().contains(bucketId)) {
                                getInstance().getBucketIds().add(bucketId);
                            }
                            // Reuses the bucket's existing list when there is one; otherwise a new
                            // list is created and stored by the put below.
                            ArrayList arrayList = (ArrayList) getInstance().getImageMap().get(bucketId);
                            if (arrayList == null) {
                                arrayList = new ArrayList();
                            }
                            arrayList.add(imageItem);
                            String string4 = query.getString(query.getColumnIndex("_data"));
                            AppLog.debug("TagPath", string4);
                            // Only the first matching test applies, in order: camera path, then
                            // the WhatsApp path, then any "Screenshot" path. Each later match
                            // overwrites the key, so the last matching row decides it. A camera
                            // match also becomes the current bucket.
                            if (string4.contains(cameraPath)) {
                                cameraBucketId = bucketId;
                                getInstance().setCurrentBucket(bucketId);
                            } else if (string4.contains(whatsAppPath)) {
                                whatsAppBucketId = bucketId;
                            } else if (string4.contains("Screenshot")) {
                                screenshotBucketId = bucketId;
                            }
                            // After the add above the size is at least 1, so the put always runs;
                            // it is what stores a newly created list.
                            if (arrayList.size() > 0) {
                                getInstance().getImageMap().put(bucketId, arrayList);
                            }
                        }
                    }
                    query.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public ArrayList getItems() {
        return selectedImages;
    }

    /**
     * Returns an empty list for a bucket ID that has no images.
     */
    public ArrayList getImages(String str) {
        ArrayList arrayList = (ArrayList) getImageMap().get(str);
        return arrayList == null ? new ArrayList() : arrayList;
    }

    /**
     * Returns "" while a fetch is running; after a failed fetch it starts a new one and still
     * returns "" on this call; otherwise it reads the key from fetchedRemoteConfig, or returns ""
     * when no fetch has been started.
     */
    public String getAdText(Activity activity, String key) {
        if (ads.AdConfig.fetching) {
            return "";
        }
        if (ads.AdConfig.fetchFailed) {
            fetchRemoteConfig(activity);
            return "";
        }
        return this.fetchedRemoteConfig != null ? this.fetchedRemoteConfig.getString(key) : "";
    }

    /**
     * Same lookup as getAdText, but a failed fetch does not start another.
     */
    public String getRemoteString(String key) {
        if (ads.AdConfig.fetching) {
            return "";
        }
        return this.fetchedRemoteConfig != null ? this.fetchedRemoteConfig.getString(key) : "";
    }

    /**
     * Also empties selectedImages, which is the same list as pendingImages, then rebuilds the
     * album index with loadImages.
     */
    public void clearCache() {
        if (this.albumMap != null) {
            this.albumMap.clear();
        }
        getItems().clear();
        System.gc();
        loadImages();
    }

    /**
     * Deletes children before their parent, because File.delete does not remove a directory that
     * still has entries.
     */
    public void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            for (File child : listFiles) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Sets the ads.AdConfig success and failure flags from the task result and clears fetching; a
     * SplashActivity gets showSplashAd whether or not the fetch succeeded.
     */
    static class RemoteConfigFetchListener implements OnCompleteListener {
        final Activity activity;

        RemoteConfigFetchListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete(Task task) {
            if (task.isSuccessful()) {
                ads.AdConfig.fetchSucceeded = true;
                ads.AdConfig.fetchFailed = false;
            } else {
                ads.AdConfig.fetchSucceeded = false;
                ads.AdConfig.fetchFailed = true;
            }
            ads.AdConfig.fetching = false;
            if (activity instanceof SplashActivity) {
                ((SplashActivity) activity).showSplashAd();
            }
        }
    }

    public void fetchRemoteConfig(Activity activity) {
        // Firebase is initialised before FirebaseRemoteConfig.getInstance is read. This uses appInstance,
        // so onCreate must already have run.
        FirebaseApp.initializeApp(appInstance);
        this.fetchedRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Permits a new network fetch after as little as 2 seconds since the last one.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(2L).build();
        this.fetchedRemoteConfig.setConfigSettings(settings);
        // Set before the fetch starts, so getAdText and getRemoteString return "" until the
        // listener clears it.
        ads.AdConfig.fetching = true;
        this.fetchedRemoteConfig.fetch().addOnCompleteListener(new RemoteConfigFetchListener(activity));
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super.attachBaseContext so secondary dex files are loaded before other app
        // classes are used.
        MultiDex.install(this);
    }

    /**
     * Creates the helper once; later calls with another activity keep the first helper.
     */
    public void initInterstitial(Activity activity) {
        if (this.interstitialHelper == null) {
            this.interstitialHelper = new g4.InterstitialHelper(appInstance, activity);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Defaults are 2, 3, 5 and 1 when a key is unset; if reading throws, the four statics
            // stay at 0.
            showAdCount = SlideshowPrefs.getSlideshowPrefs(this).getInt("pref_key_show_ad", 2);
            apiCallTime = SlideshowPrefs.getSlideshowPrefs(this).getInt("pref_key_api_call_time", 3);
            nativeAdPlace = SlideshowPrefs.getSlideshowPrefs(this).getInt("pref_key_native_ad_place", 5);
            durationType = SlideshowPrefs.getSlideshowPrefs(this).getInt("pref_key_duretion_type", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaces the hard-coded default. pkFilmDir and pkFilmPath were built from that
        // default when the class loaded and are not rebuilt here.
        externalFilesDir = getExternalFilesDir((String) null);
        // Resets per-process flags, because static values survive as long as the process does.
        videoReady = false;
        audioCutDone = false;
        mergeClaimed = false;
        isFragmentVisible = false;
        cutAudioPath = "";
        downloadInProgress = false;
        appInstance = this;
        // Makes Glide keep its request under this id instead of the view's plain tag; it runs
        // before any Glide view target is created.
        ViewTarget.setTagId(com.pkmaster.pkfilms.R.id.glide_tag);
        forMap = new HashMap();
        forMap2 = new HashMap();
        // The analytics helper is created only when AppLog.enabled is false.
        if (!AppLog.enabled) {
            new app.log.AnalyticsHelper(this);
        }
        this.artemisPrefs = SlideshowPrefs.getSlideshowPrefs(this);
        setupFonts();
        try {
            FirebaseApp.initializeApp(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes index i from selectedImages and, when i is within range, from queueItems; any
     * exception is printed and ends the method.
     */
    public void removeItem(int i) {
        try {
            if (i <= selectedImages.size()) {
                ImageItem remove = (ImageItem) selectedImages.remove(i);
                remove.refCount -= 1;
            }
            if (queueItems != null && queueItems.size() > 0 && i < queueItems.size()) {
                queueItems.remove(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps all four system typeface names to the same Poppins regular asset.
     */
    public final void setupFonts() {
        FontOverrider.overrideFont(this, "DEFAULT", "fonts/Poppins_Regular.ttf");
        FontOverrider.overrideFont(this, "MONOSPACE", "fonts/Poppins_Regular.ttf");
        FontOverrider.overrideFont(this, "SERIF", "fonts/Poppins_Regular.ttf");
        FontOverrider.overrideFont(this, "SANS_SERIF", "fonts/Poppins_Regular.ttf");
    }

    /**
     * loadImages calls this with the camera bucket ID, so the selected album key follows the
     * camera bucket when one exists.
     */
    public void setCurrentBucket(String str) {
        this.selectedAlbumKey = str;
    }

    public void initAppOpenManager() {
        // Gives AppOpenManager the Application object from appInstance rather than an activity.
        this.appOpenManager = new AppOpenManager(appInstance);
    }

    public void loadVideoCreationAd() {
        AppLog.debug("TagPKFILM", "loadIntVideoCreationAct");
        // Needs UnityPlayerActivity.instance to be set; the two remote-config keys are passed to
        // the ad manager.
        this.videoCreationInterstitial = new InterstitialAdManager(UnityPlayerActivity.instance);
        this.videoCreationInterstitial.loadAd("remote_video_creating_inter_ad_on_off", "remote_inter_id");
        // Both closed and failed lead to the preview, so video creation continues whether or not
        // an ad is shown; onAdLoaded does nothing.
        this.videoCreationInterstitial.setListener(new InterstitialAdManager.InterstitialListener() {
            @Override
            public void onAdClosed() {
                MyApplication.this.onVideoAdClosed();
            }

            @Override
            public void onAdFailed() {
                MyApplication.this.onVideoAdClosed();
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    public void onVideoAdClosed() {
        // Goes through getInstance(), so this depends on appInstance having been set by onCreate.
        getInstance().openVideoPreview();
    }

    public void openVideoPreview() {
        AppLog.info("PKF", "MyApplication finishCreation ");
        // Posts the start to UnityPlayerActivity's UI thread, so the activity starts on the main
        // thread whichever thread calls this.
        UnityPlayerActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(UnityPlayerActivity.instance, ShareVideoPlayerActivity.class);
                Bundle bundle = new Bundle();
                // Extras are nested in a Bundle under "video_info": preview flag true and video
                // index 0.
                bundle.putBoolean("is_from_preview", true);
                bundle.putInt("video_index", 0);
                intent.putExtra("video_info", bundle);
                UnityPlayerActivity.instance.startActivity(intent);
            }
        });
    }

    /**
     * pref_key_first_run defaults to true, so with no stored value the privacy terms screen opens;
     * finish removes the calling activity from the back stack.
     */
    public void navigateToStart(Activity activity) {
        Intent intent;
        if (SlideshowPrefs.getSlideshowPrefs(activity).getBoolean("pref_key_first_run", true)) {
            intent = new Intent(activity, PrivacyTermsActivity.class);
        } else {
            intent = new Intent(activity, UnityPlayerActivity.class);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
