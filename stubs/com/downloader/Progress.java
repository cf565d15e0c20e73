// Stand-in for PRDownloader's Progress (com.downloader), part of the small working replacement
// of the library in stubs/com/downloader.
package com.downloader;

public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
