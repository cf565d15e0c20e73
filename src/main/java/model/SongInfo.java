package model;

import android.net.Uri;

/**
 * One song of the device's media store, as the music picker lists it: the row id, its file path
 * and content uri, title, artist, length in milliseconds and its album art uri. A search entry
 * (search set) stands for the search row of a list and holds no song.
 */
public class SongInfo {
    public int id;
    public String path;
    public String title;
    public String artist;
    public Uri uri;
    public long duration;
    public String albumArt;
    public boolean search;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    /**
     * The album art uri, loaded as the row's picture.
     */
    public String getImageUrl() {
        return albumArt;
    }

    public boolean isSearch() {
        return search;
    }
}
