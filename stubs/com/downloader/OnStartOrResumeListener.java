// Stand-in for PRDownloader's OnStartOrResumeListener (com.downloader), part of the small working
// replacement of the library in stubs/com/downloader.
package com.downloader;

public interface OnStartOrResumeListener {
    // On the main thread, called when the download starts.
    void onStartOrResume();
}
