package tracker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per video id, where playback stopped, whether the video played to the end and
 * whether it is playing, and which video was played last.
 */
public abstract class PlaybackTracker {
    public static final String PREFS_NAME = "playback_tracker";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void savePosition(Context context, int positionMs, String videoId) {
        getPrefs(context).edit().putInt("position_" + videoId, positionMs).apply();
    }

    public static void setCompleted(Context context, Boolean completed, String videoId) {
        getPrefs(context).edit().putBoolean("completed_" + videoId, completed).apply();
    }

    public static void setPlayState(Context context, boolean playing, String videoId) {
        getPrefs(context).edit().putBoolean("playing_" + videoId, playing).apply();
    }

    public static void setLastPlayed(Context context, String videoId) {
        getPrefs(context).edit().putString("last_played", videoId).apply();
    }

    public static String getLastPlayed(Context context) {
        return getPrefs(context).getString("last_played", "");
    }
}
