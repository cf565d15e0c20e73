/*
 * Downloads one theme archive with PRDownloader as soon as a ThemeDownloader is constructed,
 * saving it under the storage download path. The listener callbacks pass each event to whichever
 * of the main activity, the share video player and the Unity player activity are set in static
 * fields at that moment, keyed by the theme's file name. On completion or error the shared
 * MyApplication.downloadInProgress flag is cleared; the pause and cancel callbacks do nothing.
 */
package app.theme;

import app.log.AppLog;
import app.log.StorageHelper;
import app.model.ThemeItem;

import com.example.landscapepkmaster.activity.MainActivity;
import com.example.landscapepkmaster.activity.ShareVideoPlayerActivity;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

public class ThemeDownloader {

    private ThemeItem theme;
    private StorageHelper storage;

    /**
     * The constructor starts the transfer itself, so creating an instance is enough to begin a
     * download; calling startDownload again issues a second PRDownloader.download call.
     */
    public ThemeDownloader(ThemeItem theme) {
        this.theme = theme;
        storage = new StorageHelper();
        // The theme must be non-null, since getName is called before anything else; a null theme
        // throws NullPointerException from the constructor.
        AppLog.debug("TagDownload","Name->"+this.theme.getName());
        startDownload();
    }

    public final void startDownload() {
        // The file is named from the item's URL and saved under the storage's download path.
        PRDownloader.download(theme.getArchiveUrl(), storage.getDownloadPath(), MyApplication.getFileName(theme.getArchiveUrl()))
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        // Each receiver is read from its static field when the callback runs and
                        // is skipped when null, so a receiver that is unset at that moment misses
                        // the event; nothing is queued for it.
                        MainActivity mainActivity = MyApplication.mainActivity;
                        if (mainActivity != null) {
                            mainActivity.onDownloadStarted(theme.getFileName());
                        }
                        ShareVideoPlayerActivity video = MyApplication.shareVideoPlayer;
                        if (null != video) {
                            video.onDownloadStarted(theme.getFileName());
                        }
                        UnityPlayerActivity instance = UnityPlayerActivity.instance;
                        if (instance != null) {
                            instance.notifyDownloadStarted(theme.getFileName());
                        }
                    }
                }).setOnPauseListener(new OnPauseListener() {
                    // Pause and cancel send nothing to the receivers and leave downloadInProgress
                    // unchanged.
                    @Override
                    public void onPause() {

                    }
                }).setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }).setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Percentage by truncating integer division: 1023 of 2048 bytes gives
                        // 102300 / 2048 = 49. Multiplying before dividing keeps the fraction that
                        // dividing first would cut to 0.
                        long progressValue = (progress.currentBytes * 100L)/progress.totalBytes;
                        AppLog.error("OnProgressListenerImage", "currentBytes :-  " +progress.currentBytes +"  totalBytes :-  "+progress.totalBytes);

                        MainActivity mainActivity = MyApplication.mainActivity;
                        if (mainActivity != null) {
                            mainActivity.updateDownloadProgress(theme.getFileName(), progressValue);
                        }
                        // Here the Unity activity is told before the share video player, the
                        // reverse of the order in the start callback.
                        UnityPlayerActivity instance = UnityPlayerActivity.instance;
                        if (instance != null) {
                            instance.notifyDownloadProgress(theme.getFileName(), progressValue);
                        }
                        ShareVideoPlayerActivity video = MyApplication.shareVideoPlayer;
                        if (null != video) {
                            video.updateDownloadProgress(theme.getFileName(), progressValue);
                        }

                    }
                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        AppLog.error("OnProgressListener","Complete");
                        // Cleared before any receiver is notified, so a receiver that reads the
                        // flag during its callback already sees false.
                        MyApplication.downloadInProgress = false;

                        MainActivity mainActivity = MyApplication.mainActivity;
                        if (mainActivity != null) {
                            // On completion the item's file name is passed with an empty string as
                            // the second argument.
                            mainActivity.onDownloadDone(theme.getFileName(), "");
                        }
                        UnityPlayerActivity instance = UnityPlayerActivity.instance;
                        if (instance != null) {
                            instance.notifyDownloadComplete(theme.getFileName(), "");
                        }
                        // The share video player gets setItemDownloaded here instead of a done
                        // callback with a second argument.
                        ShareVideoPlayerActivity video = MyApplication.shareVideoPlayer;
                        if (null != video) {
                            video.setItemDownloaded(theme.getFileName());
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        AppLog.error("OnProgressListener","Error->"+error.isConnectionError());
                        // Failure clears the flag just as completion does, and each receiver gets
                        // its failure form: onDownloadFailed, notifyDownloadFailed or
                        // clearItemProgress.
                        MyApplication.downloadInProgress = false;

                        MainActivity mainActivity = MyApplication.mainActivity;
                        if (mainActivity != null) {
                            mainActivity.onDownloadFailed(theme.getFileName());
                        }
                        UnityPlayerActivity instance = UnityPlayerActivity.instance;
                        if (instance != null) {
                            instance.notifyDownloadFailed(theme.getFileName());
                        }
                        ShareVideoPlayerActivity video = MyApplication.shareVideoPlayer;
                        if (null != video) {
                            video.clearItemProgress(theme.getFileName());
                        }
                    }
                });
    }
}
