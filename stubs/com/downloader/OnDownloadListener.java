// Stand-in for PRDownloader's OnDownloadListener (com.downloader), part of the small working
// replacement of the library in stubs/com/downloader.
package com.downloader;

public interface OnDownloadListener {
    // On the main thread, once the whole file is saved under its name.
    void onDownloadComplete();

    // On the main thread, when the server refuses the file or the connection fails.
    void onError(Error error);
}
