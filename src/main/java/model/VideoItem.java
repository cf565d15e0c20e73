package model;

import android.net.Uri;

/**
 * One saved video from MediaStore, or, with isAd set, an ad slot in the creations list.
 */
public class VideoItem {
    public long id;
    public Uri uri;
    public String name;
    public int duration;
    public long date;
    public boolean isAd;

    public VideoItem() {
    }

    public VideoItem(Uri uri, long id, String name) {
        this.uri = uri;
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }
}
