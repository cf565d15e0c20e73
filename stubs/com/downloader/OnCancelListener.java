// Stand-in for PRDownloader's OnCancelListener (com.downloader), part of the small working
// replacement of the library in stubs/com/downloader.
package com.downloader;

public interface OnCancelListener {
    // On the main thread, called when the download is cancelled (this replacement is never cancelled).
    void onCancel();
}
