package ffmpeg;

/**
 * Callbacks of ArchiveDownloader.load, delivered on the main thread. onStart comes first, then any
 * onProgress lines, then onSuccess or onFailure, and onFinish last.
 */
public interface DownloadCallback {
    void onStart();

    void onProgress(String message);

    void onSuccess();

    void onFailure(String message);

    void onFinish();
}
