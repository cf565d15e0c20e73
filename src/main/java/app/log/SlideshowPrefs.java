/*
 * Thin wrapper over the private slideshow_pref SharedPreferences file, where FfmpegLoader keeps
 * pref_key_file_size.
 */
package app.log;

import android.content.Context;
import android.content.SharedPreferences;

public class SlideshowPrefs {
    public SharedPreferences sharedPreferences;


    /**
     * Builds a new wrapper on each call; all of them read and write the same file.
     */
    public static SlideshowPrefs getSlideshowPrefs(Context appContext) {
        return new SlideshowPrefs(appContext,"slideshow_pref", Context.MODE_PRIVATE);

    }


    public SlideshowPrefs(Context appContext, String prefsName, int mode) {
        sharedPreferences = appContext.getSharedPreferences(prefsName, mode);
    }

    public String getString(String key, String defaultVal) {
        return sharedPreferences.getString(key, defaultVal);

    }


    public int getInt(String key, int defaultVal) {
        return sharedPreferences.getInt(key, defaultVal);

    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return sharedPreferences.getBoolean(key, defaultVal);

    }


    /**
     * commit writes synchronously on the calling thread; its boolean result is dropped and 0 is
     * always returned, so a failed write goes unnoticed.
     */
    public int putString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
        return 0;

    }


    /**
     * Same synchronous commit and constant 0 as putString.
     */
    public int putInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(key, value);

        editor.commit();

        return 0;

    }

    public int putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(key, value);

        editor.commit();

        return 0;

    }
}
