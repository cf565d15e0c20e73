/*
 * Shows themes as preview thumbnails; a tap applies a theme already on the device or starts its
 * download. The click handler in bindItem first sets the item's local song and archive paths, then
 * picks a branch. Applying runs through useTheme. If the theme folder is missing, useTheme
 * extracts the local zip, decrypting the encrypted copy into that zip first when only it exists.
 * findBundleFiles then scans the folder and fills bundlePath and songPath. With both found,
 * useTheme packs the theme's fields into tagString, sends it to Unity and closes the main activity
 * and the hosting ShareVideoPlayerActivity.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.landscapepkmaster.activity.ShareVideoPlayerActivity;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.view.RoundProgressTextView;
import com.pkmaster.pkfilms.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;

import app.log.AppLog;
import app.log.FileCrypto;
import app.log.StorageHelper;
import app.theme.ThemeDownloader;
import app.theme.ThemeJsonParser;
import app.util.FileUtils;
import app.model.ThemeItem;

/**
 * items holds ThemeItem objects and each read casts to that type, so any other element type fails
 * in getItemViewType or on bind.
 */
public class PreviewThemeAdapter extends RecyclerView.Adapter {
    /**
     * Cleared by each useTheme and set by findBundleFiles. useTheme puts both into the tag, and
     * sends none while either is null.
     */
    public String bundlePath;
    public String songPath;
    public ArrayList items;
    public Context context;
    /**
     * Holds seven '?'-separated fields built by useTheme and passed to Unity as the message; it
     * keeps the last theme's value between calls.
     */
    public String tagString;
    public int selectedIndex = -1;
    public String selectedName = "";
    /**
     * Supplies the base folder under which the click handler places each item's song and archive
     * paths.
     */
    public StorageHelper storage = new StorageHelper();

    /**
     * Row views; progress is the download indicator, visible only for an item that is downloading
     * and not yet offline.
     */
    public class PreviewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public LinearLayout main;
        public RoundProgressTextView progress;

        public PreviewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivImage);
            main = view.findViewById(R.id.llMain);
            progress = view.findViewById(R.id.donut_progress);
        }
    }


    public FileCrypto fileCrypto;

    /**
     * Keeps the caller's list object itself, so changes to it show after a notify call. context
     * must be a ShareVideoPlayerActivity, since useTheme casts it to finish that screen.
     */
    public PreviewThemeAdapter(Context context, ArrayList items) {
        this.items = items;
        this.context = context;
        this.fileCrypto = new FileCrypto(context);

    }

    public final void useTheme(final ThemeItem item) {

        // Each use finds its own theme's files; the previous theme's paths must not carry over.
        bundlePath = null;
        songPath = null;
        try {
            // The archive unpacks into getFolderPath and must yield a subfolder named after the
            // theme, e.g. folder "/t" and name "Rain" give "/t/Rain" as the folder findBundleFiles
            // scans.
            String folderPath = item.getFolderPath() + File.separator + item.getName();
            String extractPath = item.getFolderPath();

            File folder = new File(folderPath);
            // getArchivePath is the local path the click handler set from the storage folder and
            // the last segment of the archive URL.
            String zipPath = item.getArchivePath();
            File zipFile = new File(zipPath);

            String encPath = item.getEncryptedPath();
            File encFile = new File(encPath);

            // An existing folder is taken as already unpacked and is scanned as it is. When
            // neither the zip nor the encrypted file exists, both paths stay null and the method
            // returns below.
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
            // Any error in decrypting, extracting or scanning is logged and swallowed here; the
            // null check below then decides whether to go on.
            Log.d("ThemeBundleClick", "ThemeClick Ex -> " + ex.getMessage());
            ex.printStackTrace();
        }
        // A failure above, or a folder without the bundle or the song, hands nothing to Unity
        // and keeps this screen open.
        if (bundlePath == null || songPath == null) {
            return;
        }

        AppLog.debug("ThemeCall", "UseTheamIndex Call");
        AppLog.error("useTheameOnIdx", " " + item.getName());
        if (item.isPremium()) {
            // The fields are id, bundle path, song path, index, category, version, then 1 for
            // premium or 0. E.g. id 12, index "3", category "Love", version 2 and premium give
            // "12?<bundle>?<song>?3?Love?2?1".
            tagString = item.getId() + "?" + bundlePath + "?" + songPath + "?" + item.getIndex() + "?" + item.getCategory() + "?" + item.getVersion() + "?1";
        } else {
            tagString = item.getId() + "?" + bundlePath + "?" + songPath + "?" + item.getIndex() + "?" + item.getCategory() + "?" + item.getVersion() + "?0";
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
        // Records the applied theme app-wide and resets selectedTab to the first tab before
        // control moves to Unity.
        MyApplication.appliedThemeName = item.getName();
        MyApplication.selectedTab = 0;
        try {
            // The bottom bar is a static view of the Unity activity, so it is touched only when
            // set, and any error doing so is ignored so that the theme is still sent.
            if (UnityPlayerActivity.llBottom != null) {
                UnityPlayerActivity.llBottom.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }


            // The message goes to the Unity object "AssetBundle", method "DownloadAssetBundle",
            // with tagString as its argument. It is sent whether or not
            // UnityPlayerActivity.instance is set.
            UnityPlayer.UnitySendMessage("AssetBundle", "DownloadAssetBundle", this.tagString);

            if (MyApplication.mainActivity != null) {
                MyApplication.mainActivity.finish();
            }
            if (UnityPlayerActivity.instance != null) {
                UnityPlayerActivity.instance.loadOfflineData();
            }
            ((ShareVideoPlayerActivity)context).finish();


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row layout and holder, which the cast in onBindViewHolder
        // relies on.
        AppLog.debug("FBAds", "View Type : " + viewType);
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_preview_theme_items, parent, false);
        return new PreviewHolder(v);
    }

    /**
     * Scans only the direct files of path, not subfolders; a missing folder gives a null list and
     * leaves both fields unchanged. The test is a substring of the full path, with ".mp3" checked
     * first, so "a.mp3.tmp" counts as a song. When several files match, the last one in listFiles
     * order wins.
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
        // Logs the ad flag but always returns 0, so every row shares one holder type.
        AppLog.debug("FBAds", "is Ad : " + ((ThemeItem) items.get(position)).isAd());
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem(position, (PreviewHolder) holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void bindItem(final int i, final PreviewHolder holder) {


        try {
            final ThemeItem item = (ThemeItem) this.items.get(i);
            int totalByteSize;
            int totalSizeKB;


                totalByteSize = item.getSongSize() + item.getFileSize();


            totalSizeKB = totalByteSize / 1024;

            // Offline items never show progress; otherwise the indicator follows isDownloading and
            // is set back to GONE, so a recycled row does not keep another item's spinner.
            if (item.isAvailableOffline()) {
                holder.progress.setVisibility(View.GONE);
            } else {
                if (item.isDownloading()) {
                    holder.progress.setVisibility(View.VISIBLE);
                } else {
                    holder.progress.setVisibility(View.GONE);
                }
            }


            // Loads the thumbnail through the adapter's context after parsing the image URL as a
            // Uri.
            Glide.with(context)
                    .load(Uri.parse(item.getImageUrl()))
                    .into(holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MyApplication.actionCount++;
                    AppLog.debug("tag1", "ItemName : " + item.getName());
                    String songDisplayName = item.getName();
                    AppLog.debug("SPSP", "SongDisplayName = " + songDisplayName);
                    // The song path is the storage folder plus the item name, e.g. folder "/s" and
                    // name "Rain" give "/s/Rain".
                    String songLocalPath = PreviewThemeAdapter.this.storage.getStoragePath() + File.separator + songDisplayName;

                    File songFile = new File(songLocalPath);

                    String zipPath = item.getArchiveUrl();
                    // Takes the last segment of the archive URL, e.g. "a/b/rain.zip" gives
                    // "rain.zip"; with no '/', lastIndexOf gives -1, so the whole string is kept.
                    String bundleName = zipPath.substring(zipPath.lastIndexOf("/") + 1);
                    String bundleLocalPath = PreviewThemeAdapter.this.storage.getStoragePath() + File.separator + bundleName;

                    File bundleFile = new File(bundleLocalPath);

                    // These setters run before either branch, so useTheme reads getArchivePath as
                    // this local file and a download gets the same targets.
                    item.setThemeName(songDisplayName);
                    item.setSongPath(songFile.getAbsolutePath());
                    item.setArchivePath(bundleFile.getAbsolutePath());
                    item.setFileName(bundleName);

                    if (item.isAvailableOffline()) {
                        useTheme(item);
                    } else {

                        if (ThemeJsonParser.isNetworkAvailable(context)) {

                            // downloadInProgress allows one download at a time app-wide. It is set
                            // before the downloader is built and nothing in this class clears it,
                            // so later taps only show the wait toast until other code resets it.
                            if (!MyApplication.downloadInProgress) {
                                MyApplication.downloadInProgress = true;
                                // The downloader is built for its effect alone; no reference to it
                                // is kept here.
                                new ThemeDownloader(item);
                            } else {
                                Toast.makeText(context, context.getString(R.string.please_wait_untill), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.no_internet_con), Toast.LENGTH_LONG).show();
                        }

                    }
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


}
