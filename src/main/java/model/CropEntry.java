package model;

import android.net.Uri;

/**
 * One queued image of the crop flow: the source uri that was picked and the path of the cropped
 * JPEG made from it. The auto cropper, the manual crop screen and the reorder screens read and
 * write the cropped path under their own accessor names; all of them are the one path.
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

    /**
     * The picked image this entry was cropped from, compared against ImageItem.getPath().
     */
    public Uri getSourcePath() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCropPath() {
        return path;
    }

    public void setCropPath(String cropPath) {
        this.path = cropPath;
    }

    public String getCroppedPath() {
        return path;
    }

    public String getImagePath() {
        return path;
    }
}
