// Stand-in for PRDownloader's OnProgressListener (com.downloader), part of the small working
// replacement of the library in stubs/com/downloader.
package com.downloader;

public interface OnProgressListener {
    // On the main thread, each time more bytes have been written.
    void onProgress(Progress progress);
}
