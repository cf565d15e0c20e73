// Stand-in for the PRDownloader library (com.downloader.PRDownloader): a small working
// replacement that really downloads a file over HTTP into a folder, reporting start, progress,
// completion and errors on the main thread. Only the members the app calls are here.
package com.downloader;

import com.downloader.request.DownloadRequestBuilder;

public class PRDownloader {

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
