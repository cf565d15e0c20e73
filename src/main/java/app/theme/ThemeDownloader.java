package app.theme;

import app.log.AppLog;
import app.log.StorageHelper;
import app.model.ThemeItem;

import com.example.landscapepkmaster.activity.MainActivity;
import com.example.landscapepkmaster.activity.ShareVideoPlayerActivity;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;

import u3.a_2;
import u3.b_2;
import u3.c_2;
import u3.d_2;
import u3.e_2;
import u3.f_2;
import u3.g_2;
import u3.i_2;

/**
 * Downloads one theme item and reports start, progress, completion and failure to whichever
 * screens are open at that moment.
 */
public class ThemeDownloader {

    private ThemeItem request;
    private StorageHelper helper;

    /**
     * Constructing the object starts the download at once; no separate start call is needed.
     */
    public ThemeDownloader(ThemeItem request) {
        this.request = request;
        helper = new StorageHelper();
        AppLog.debug("TagDownload","Name->"+this.request.getName());
        startDownload();
    }

    public final void startDownload() {
        // The file is named from the item's URL and saved under the helper's download path.
        g_2.a(request.getUrl(), helper.getDownloadPath(), MyApplication.getFileName(request.getUrl()))
                .a()
                .F(new f_2() {
                    @Override
                    public void a() {
                        // Each screen reference is static and may be null when that screen isn't
                        // open, so every callback checks all three before notifying.
                        MainActivity mainActivity = MyApplication.mainActivity;
                        if (mainActivity != null) {
                            mainActivity.onDownloadStarted(request.getName());
                        }
                        ShareVideoPlayerActivity video = MyApplication.shareVideoPlayer;
                        if (null != video) {
                            video.onDownloadStarted(request.getName());
                        }
                        UnityPlayerActivity instance = UnityPlayerActivity.instance;
                        if (instance != null) {
                            instance.forwardStartToFragments(request.getName());
                        }
                    }
                }).D(new d_2() {
                    @Override
                    public void onPause() {

                    }
                }).C(new b_2() {
                }).E(new e_2() {
                    @Override
                    public void a(i_2 progress) {
                        // Multiplying by 100 before dividing keeps integer division from
                        // truncating to zero, and the long keeps large byte counts from
                        // overflowing. For example, 512 of 2048 bytes gives 25.
                        long progressValue = (progress.a * 100L)/progress.b;
                        AppLog.error("OnProgressListenerImage", "currentBytes :-  " +progress.a +"  totalBytes :-  "+progress.b);

                        MainActivity mainActivity = MyApplication.mainActivity;
                        if (mainActivity != null) {
                            mainActivity.updateDownloadProgress(request.getName(), progressValue);
                        }
                        UnityPlayerActivity instance = UnityPlayerActivity.instance;
                        if (instance != null) {
                            instance.forwardProgressToFragments(request.getName(), progressValue);
                        }
                        ShareVideoPlayerActivity video = MyApplication.shareVideoPlayer;
                        if (null != video) {
                            video.updateDownloadProgress(request.getName(), progressValue);
                        }

                    }
                }).K(new c_2() {
                    @Override
                    public void b() {
                        AppLog.error("OnProgressListener","Complete");
                        // The flag is cleared on both completion and error.
                        MyApplication.initialized = false;

                        MainActivity mainActivity = MyApplication.mainActivity;
                        if (mainActivity != null) {
                            // On completion the item name is passed with an empty string as the
                            // second argument.
                            mainActivity.onDownloadDone(request.getName(), "");
                        }
                        UnityPlayerActivity instance = UnityPlayerActivity.instance;
                        if (instance != null) {
                            instance.forwardTextToFragments(request.getName(), "");
                        }
                        ShareVideoPlayerActivity video = MyApplication.shareVideoPlayer;
                        if (null != video) {
                            video.setItemDownloaded(request.getName());
                        }
                    }

                    @Override
                    public void a(a_2 error) {
                        AppLog.error("OnProgressListener","Error->"+error.a());
                        MyApplication.initialized = false;

                        MainActivity mainActivity = MyApplication.mainActivity;
                        if (mainActivity != null) {
                            mainActivity.onDownloadFailed(request.getName());
                        }
                        UnityPlayerActivity instance = UnityPlayerActivity.instance;
                        if (instance != null) {
                            instance.showErrorToFragments(request.getName());
                        }
                        ShareVideoPlayerActivity video = MyApplication.shareVideoPlayer;
                        if (null != video) {
                            // On error the video screen clears the item's progress instead of
                            // marking it downloaded.
                            video.clearItemProgress(request.getName());
                        }
                    }
                });
    }
}
