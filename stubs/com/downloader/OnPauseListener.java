// Stand-in for PRDownloader's OnPauseListener (com.downloader), part of the small working
// replacement of the library in stubs/com/downloader.
package com.downloader;

public interface OnPauseListener {
    // On the main thread, called when the download pauses (this replacement never pauses).
    void onPause();
}
