package app.gallerypicker.model;

import android.net.Uri;

/**
 * One image of the device's gallery: its content uri, the album (bucket) it belongs to and how
 * many times it is currently selected.
 */
public class ImageItem {
    public Uri uri;
    public Uri thumbnailUri;
    public String bucketName;
    /**
     * Raised by MyApplication.addItem and lowered by removeItem, so an image selected twice
     * counts 2.
     */
    public int refCount = 0;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    /**
     * The image's location as the croppers take it: the content uri, whose text is parsed back
     * into a Uri on the other side.
     */
    public Uri getPath() {
        return uri;
    }
}
