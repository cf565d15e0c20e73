package player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import app.log.AppLog;

/**
 * MediaPlayer wrapper of the music picker: one player, loaded with a song's uri and prepared,
 * then played, paused and moved by position in milliseconds. Until a song has been prepared the
 * calls do nothing, and the position reads 0.
 */
public class AudioPlayer {
    public Context context;
    public MediaPlayer mediaPlayer;
    public Uri dataSource;
    public boolean prepared = false;

    public AudioPlayer(Context context) {
        this.context = context;
        this.mediaPlayer = new MediaPlayer();
    }

    /**
     * Drops the song held before and loads uri. prepare must follow before it plays.
     */
    public void setDataSource(Uri uri) {
        prepared = false;
        dataSource = uri;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, uri);
        } catch (Exception e) {
            AppLog.error("AudioPlayer", "setDataSource : " + e);
        }
    }

    public Uri getDataSource() {
        return dataSource;
    }

    public void prepare() {
        try {
            mediaPlayer.prepare();
            prepared = true;
        } catch (Exception e) {
            AppLog.error("AudioPlayer", "prepare : " + e);
        }
    }

    public void play() {
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(long position) {
        if (prepared) {
            mediaPlayer.seekTo((int) position);
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void release() {
        prepared = false;
        mediaPlayer.release();
    }
}
