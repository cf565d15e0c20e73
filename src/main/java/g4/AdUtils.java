package g4;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.landscapepkmaster.appliaction.MyApplication;

import app.log.AppLog;
import app.theme.ThemeJsonParser;

/**
 * Small checks and logging shared by the banner views.
 */
public class AdUtils {
    public static final String TAG = "CustomAds";

    /**
     * Ads are requested only when the device has a network connection.
     */
    public static boolean canLoadAds() {
        MyApplication app = MyApplication.getInstance();
        return app != null && ThemeJsonParser.isNetworkAvailable(app);
    }

    /**
     * The remote value of key, kept in "custom_ads": an empty remote value (fetch pending or
     * failed) gives the last one stored, as CustomBanner does.
     */
    public static String getRemoteValue(Context context, String key) {
        String value = "" + MyApplication.getInstance().getRemoteString(key);
        SharedPreferences pref = context.getSharedPreferences("custom_ads", Context.MODE_PRIVATE);
        if (value.length() == 0) {
            value = pref.getString(key, "");
        } else {
            pref.edit().putString(key, value).apply();
        }
        log(key + " value " + value);
        return value;
    }

    /**
     * The global switch: ads are off when "remote_ad_on_off" is empty, blank or "0".
     */
    public static boolean isAdOff(Context context) {
        String value = getRemoteValue(context, "remote_ad_on_off");
        return value.trim().length() == 0 || value.equals("0");
    }

    public static void log(String message) {
        AppLog.debug(TAG, message);
    }
}
