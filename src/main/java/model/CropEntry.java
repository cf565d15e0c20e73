package model;

import android.net.Uri;

/**
 * One queued image of the crop flow: the source uri that was picked and the path of the cropped
 * JPEG made from it.
 */
public class CropEntry {
    public Uri uri;
    public String path;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
