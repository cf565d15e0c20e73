// Stand-in for PRDownloader's Error (com.downloader), part of the small working replacement of
// the library in stubs/com/downloader: why a download failed.
package com.downloader;

public class Error {
    private final boolean connectionError;

    public Error(boolean connectionError) {
        this.connectionError = connectionError;
    }

    // True when the connection failed or broke off; false when the server answered with an error
    // status.
    public boolean isConnectionError() {
        return connectionError;
    }
}
