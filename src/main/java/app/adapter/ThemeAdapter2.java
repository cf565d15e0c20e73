/*
 * Lists themes in a fragment with name, thumbnail, description and total size. Each row offers a
 * download, a create or a thumbnail tap, depending on whether the theme is on the device. Applying
 * goes through useTheme, which unpacks or decrypts the archive when its folder is missing, finds
 * the bundle and song through findBundleFiles, builds tagString and trims the app-wide selected
 * images. useTheme then shows an interstitial when ads are enabled. launchUnity sends the tag
 * either directly or from the ad listener set up in initAd once the ad closes or fails. Downloads
 * go through ThemeDownloader, one at a time, guarded by an app-wide flag.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.view.RoundProgressTextView;
import com.pkmaster.pkfilms.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;

import app.fragment.ThemeListFragment;
import app.log.AppLog;
import app.log.FileCrypto;
import app.log.StorageHelper;
import app.theme.ThemeDownloader;
import app.theme.ThemeJsonParser;
import ads.AdConfig;
import ads.InterstitialAdManager;
import app.util.FileUtils;
import app.model.ThemeItem;

/**
 * items holds ThemeItem objects, cast on every read; ad entries are bound as normal theme rows
 * too.
 */
public class ThemeAdapter2 extends RecyclerView.Adapter {
    /**
     * Built by useTheme and read by launchUnity at call time, so an ad callback sends the tag from
     * the latest useTheme.
     */
    public String tagString;
    public int pageType = -1;
    public final ArrayList items;
    public String categoryName = "";
    public final FileCrypto fileCrypto;
    /**
     * fileCrypto is built from the fragment's context, while toasts and the network check use
     * its host activity.
     */
    public final ThemeListFragment fragment;
    public String bundlePath;
    public String songPath;
    public StorageHelper storage;
    public Context context;
    /**
     * Created by initAd in the constructor; its listener calls launchUnity when an ad fails or
     * closes.
     */
    public InterstitialAdManager adHelper;

    /**
     * Row views; in every row state bindItem makes exactly one of downloadButton, createButton and
     * progress visible.
     */
    public class ThemeHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView counter;
        public TextView name, totalSize;
        public Button downloadButton, createButton;
        public RoundProgressTextView progress;

        public ThemeHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.ivImage);
            this.name = view.findViewById(R.id.tv_name);
            this.counter = view.findViewById(R.id.tv_counter);
            this.totalSize = view.findViewById(R.id.tv_info_total_size);
            this.downloadButton = view.findViewById(R.id.btnDownload);
            this.createButton = view.findViewById(R.id.btnCreate);
            this.progress = view.findViewById(R.id.donut_progress);
        }
    }


    /**
     * context must be an Activity, since initAd casts it. The ad starts loading as soon as the
     * adapter is built, before any theme is tapped.
     */
    public ThemeAdapter2(ThemeListFragment fragment, ArrayList items, Context context) {
        this.fragment = fragment;
        this.storage = new StorageHelper();
        this.items = items;
        this.fileCrypto = new FileCrypto(fragment.context);
        this.context = context;
        initAd();
    }

    public void setCategory(String categoryName, int pageType) {
        this.categoryName = categoryName;
        this.pageType = pageType;
    }

    public final void useTheme(final ThemeItem item) {

        // Each use finds its own theme's files; the previous theme's paths must not carry over.
        bundlePath = null;
        songPath = null;
        try {
            // The archive unpacks into getFolderPath and must yield a subfolder named after the
            // theme, e.g. "/t" and "Rain" give "/t/Rain", the folder that is scanned.
            String folderPath = item.getFolderPath() + File.separator + item.getName();
            String extractPath = item.getFolderPath();

            File folder = new File(folderPath);
            String zipPath = item.getArchivePath();
            File zipFile = new File(zipPath);

            String encPath = item.getEncryptedPath();
            File encFile = new File(encPath);

            // An existing folder is scanned as it is and nothing is extracted again. When neither
            // the zip nor the encrypted file exists, both paths stay null and the method returns
            // below.
            if (!folder.exists()) {

                if (zipFile.exists()) {
                    FileUtils.extractZip(zipFile, new File(extractPath));
                    findBundleFiles(folderPath);
                } else if (encFile.exists()) {
                    // decrypt into the zip, then extract it
                    fileCrypto.decryptFile(encFile, zipFile);
                    FileUtils.extractZip(zipFile, new File(extractPath));
                    findBundleFiles(folderPath);
                }

            } else {
                findBundleFiles(folderPath);
            }

        } catch (Exception ex) {
            // Errors from decrypting, extracting or scanning are logged and swallowed; the null
            // check below decides whether to continue.
            Log.d("ThemeBundleClick", "ThemeClick Ex -> " + ex.getMessage());
            ex.printStackTrace();
        }
        // A failure above, or a folder without the bundle or the song, hands nothing to Unity.
        if (bundlePath == null || songPath == null) {
            return;
        }

        AppLog.debug("ThemeCall", "UseTheamIndex Call");
        AppLog.error("useTheameOnIdx", " " + item.getName());

        if (item.isPremium()) {
            // Seven '?'-separated fields: id, bundle, song, index, category, version, premium
            // flag. E.g. id 7, index "1", category "Pop", version 3 and not premium give
            // "7?<bundle>?<song>?1?Pop?3?0".
            tagString = item.getId() + "?" + this.bundlePath + "?" + this.songPath + "?" + item.getIndex() + "?" + item.getCategory() + "?" + item.getVersion() + "?1";
        } else {
            tagString = item.getId() + "?" + this.bundlePath + "?" + this.songPath + "?" + item.getIndex() + "?" + item.getCategory() + "?" + item.getVersion() + "?0";
        }

        // Keeps only the first index entries, e.g. index "2" with 5 entries leaves 2. The
        // decrement revisits the slot after each removal, so the loop ends only if removeItem
        // shrinks selectedImages. A non-numeric index throws here, outside any catch.
        if (MyApplication.selectedImages.size() > 0 && Integer.parseInt(item.getIndex()) < MyApplication.selectedImages.size()) {
            for (int i = 0; i <= MyApplication.selectedImages.size() - 1; i++) {
                if (i > Integer.parseInt(item.getIndex()) - 1) {
                    MyApplication.getInstance().removeItem(i);
                    i = i - 1;
                }
            }
        }
        AppLog.debug("TagFinal", "->" + tagString);
        // Only the theme name is recorded app-wide. This screen stays open; launchUnity closes
        // only the main activity.
        MyApplication.appliedThemeName = item.getName();
        try {
            if (UnityPlayerActivity.llBottom != null) {
                UnityPlayerActivity.llBottom.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        // Counted once per apply; the thumbnail tap counts only its download branch, so an apply
        // is not counted twice.
        MyApplication.actionCount++;

        // Unity is launched from the ad callbacks when an ad is shown
        if (AdConfig.instance.isEnabled() && adHelper != null) {
            adHelper.showAd();
        } else {
            // Without an ad, Unity is launched straight away, within this call.
            launchUnity();
        }
    }

    public final void initAd() {

        // The cast throws ClassCastException unless context is an Activity.
        adHelper = new InterstitialAdManager((Activity) context);
        adHelper.loadAd("remote_main_activity_adapter_inter_ad_on_off", "remote_inter_id");

        // Both failure and close launch Unity, so the tag reaches Unity whether or not the ad
        // appears; a finished load alone does nothing.
        adHelper.setListener(new InterstitialAdManager.InterstitialListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed() {
                launchUnity();
            }

            @Override
            public void onAdClosed() {
                launchUnity();
            }
        });
    }

    public final void launchUnity() {
        // Sends tagString as it stands to the Unity object "AssetBundle", method
        // "DownloadAssetBundle", then closes the main activity and asks the Unity activity, if it
        // exists, to reload offline data.
        UnityPlayer.UnitySendMessage("AssetBundle", "DownloadAssetBundle", tagString);

        if (MyApplication.mainActivity != null) {
            MyApplication.mainActivity.finish();
        }
        if (UnityPlayerActivity.instance != null) {
            UnityPlayerActivity.instance.loadOfflineData();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppLog.debug("FBAds", "View Type : " + viewType);
        // Both view types use the same row layout and holder, which the cast in onBindViewHolder
        // needs.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_theme_items, parent, false);
        return new ThemeHolder(v);
    }

    /**
     * Scans only the direct files of path; a missing folder gives a null list and leaves both
     * fields unchanged. The test is a substring of the full path, with ".mp3" checked first, and
     * when several files match, the last one in listFiles order wins.
     */
    public final void findBundleFiles(String path) {

        try {
            File folder = new File(path);
            File[] listFiles = folder.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    if (file.isFile()) {
                        if (file.getAbsolutePath().contains(".mp3")) {
                            songPath = file.getAbsolutePath();
                        } else if (file.getAbsolutePath().contains(".unity3d")) {
                            bundlePath = file.getAbsolutePath();
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public int getItemViewType(int position) {
        AppLog.debug("FBAds", "is Ad : " + ((ThemeItem) items.get(position)).isAd());
        // Ad entries get type 1 and others 0, so RecyclerView keeps their holders in separate
        // pools even though both are ThemeHolder.
        if (((ThemeItem) items.get(position)).isAd()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem(position, (ThemeHolder) holder);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    public void bindItem(final int i, final ThemeHolder holder) {


        try {
            final ThemeItem item = (ThemeItem) this.items.get(i);
            int totalByteSize;
            float totalSizeKB;
            float totalSizeMB;
            // Both sizes are in bytes, e.g. 1,048,576 + 524,288 = 1,572,864.
            totalByteSize = item.getSongSize() + item.getFileSize();


            // The integer division drops the fraction of a KB before the value becomes a float;
            // the MB division then keeps its fraction. E.g. 1,572,864 gives 1536 KB and 1.5 MB,
            // shown as "Size: 1.50MB".
            totalSizeKB = totalByteSize / 1024;
            totalSizeMB = (totalSizeKB / 1024);
            AppLog.debug("TTSS", "Song Size = " + item.getSongSize());
            AppLog.debug("TTSS", "Asset Size = " + item.getFileSize() );
            AppLog.debug("TTSS", "totalByteSize = " + totalByteSize);
            AppLog.debug("TTSS", "totalSizeKB = " + totalSizeKB);
            AppLog.debug("TTSS", "totalSizeMB = " + String.format("%.2f", totalSizeMB));

            holder.name.setText(item.getName());

            if (ThemeAdapter2.this.fragment != null) {
                // Glide is tied to the fragment, so the load follows the fragment's lifecycle;
                // with no fragment the previous image stays in the view.
                Glide.with(ThemeAdapter2.this.fragment)
                        .load(Uri.parse(item.getImageUrl()))
                        .into(holder.image);
            }

            holder.counter.setText(item.getDescription());

            holder.name.setText(item.getName());
            // Being selected lets the name scroll when the layout sets a marquee ellipsize.
            holder.name.setSelected(true);

            holder.totalSize.setText("Size: " + String.format("%.2f", totalSizeMB) + "MB");

            // Each branch sets all three views, so a recycled row never keeps visibility from its
            // previous item.
            if (item.isAvailableOffline()) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.createButton.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            } else {
                if (item.isDownloading()) {

                    holder.downloadButton.setVisibility(View.GONE);
                    holder.createButton.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.VISIBLE);

                } else {
                    holder.downloadButton.setVisibility(View.VISIBLE);

                    holder.createButton.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.GONE);
                }
            }


            // Starts a download without checking isAvailableOffline. The button is visible only when the
            // item is neither downloaded nor downloading.
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MyApplication.actionCount++;
                    AppLog.debug("tag1", "ItemName : " + item.getName());
                    String songDisplayName = item.getName();
                    AppLog.debug("SPSP", "SongDisplayName = " + songDisplayName);
                    String songLocalPath = ThemeAdapter2.this.storage.getStoragePath() + File.separator + songDisplayName;

                    File songFile = new File(songLocalPath);

                    String zipPath = item.getArchiveUrl();
                    // Takes the last segment of the archive URL, e.g. "a/b/rain.zip" gives
                    // "rain.zip"; without a '/', the whole string is kept.
                    String bundleName = zipPath.substring(zipPath.lastIndexOf("/") + 1);
                    String bundleLocalPath = ThemeAdapter2.this.storage.getStoragePath() + File.separator + bundleName;

                    File bundleFile = new File(bundleLocalPath);

                    item.setThemeName(songDisplayName);
                    item.setSongPath(songFile.getAbsolutePath());
                    item.setArchivePath(bundleFile.getAbsolutePath());
                    // The paths are set before the download so that it and a later useTheme use
                    // the same local targets.
                    item.setFileName(bundleName);


                    // The network check and the toasts use the fragment's host activity.
                    // downloadInProgress allows one download app-wide, and nothing in this class
                    // clears it, so later taps show the wait toast.
                    if (ThemeJsonParser.isNetworkAvailable(ThemeAdapter2.this.fragment.getActivity())) {

                        if (!MyApplication.downloadInProgress) {
                            MyApplication.downloadInProgress = true;
                            new ThemeDownloader(item);
                        } else {
                            Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.please_wait_untill), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.no_internet_con), Toast.LENGTH_LONG).show();
                    }

                }
            });

            // An offline theme is applied straight away. Otherwise the tap behaves like the
            // download button, counting the action only in that branch, since useTheme counts its
            // own.
            holder.image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppLog.debug("tag1", "ItemName : " + item.getName());
                    String songDisplayName = item.getName();
                    AppLog.debug("SPSP", "SongDisplayName = " + songDisplayName);
                    String songLocalPath = ThemeAdapter2.this.storage.getStoragePath() + File.separator + songDisplayName;

                    File songFile = new File(songLocalPath);

                    String zipPath = item.getArchiveUrl();
                    String bundleName = zipPath.substring(zipPath.lastIndexOf("/") + 1);
                    String bundleLocalPath = ThemeAdapter2.this.storage.getStoragePath() + File.separator + bundleName;

                    File bundleFile = new File(bundleLocalPath);

                    item.setThemeName(songDisplayName);
                    item.setSongPath(songFile.getAbsolutePath());
                    item.setArchivePath(bundleFile.getAbsolutePath());
                    item.setFileName(bundleName);

                    if (item.isAvailableOffline()) {
                        useTheme(item);
                    } else {
                        // Counted here only for downloads; applying counts inside useTheme.
                        MyApplication.actionCount++;
                        if (ThemeJsonParser.isNetworkAvailable(ThemeAdapter2.this.fragment.getActivity())) {

                            if (!MyApplication.downloadInProgress) {
                                MyApplication.downloadInProgress = true;
                                new ThemeDownloader(item);
                            } else {
                                Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.please_wait_untill), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.no_internet_con), Toast.LENGTH_LONG).show();
                        }

                    }
                }
            });

            // Create is shown only for offline items, so it calls useTheme without checking;
            // useTheme still returns early when the bundle or song is not found.
            holder.createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.debug("tag1", "ItemName : " + item.getName());
                    String songDisplayName = item.getName();
                    AppLog.debug("SPSP", "SongDisplayName = " + songDisplayName);
                    String songLocalPath = ThemeAdapter2.this.storage.getStoragePath() + File.separator + songDisplayName;

                    File songFile = new File(songLocalPath);

                    String zipPath = item.getArchiveUrl();
                    String bundleName = zipPath.substring(zipPath.lastIndexOf("/") + 1);
                    String bundleLocalPath = ThemeAdapter2.this.storage.getStoragePath() + File.separator + bundleName;

                    File bundleFile = new File(bundleLocalPath);

                    // The paths are set before useTheme, which reads getArchivePath as the local
                    // zip.
                    item.setThemeName(songDisplayName);
                    item.setSongPath(songFile.getAbsolutePath());
                    item.setArchivePath(bundleFile.getAbsolutePath());
                    item.setFileName(bundleName);

                    useTheme(item);
                }
            });


        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


}
