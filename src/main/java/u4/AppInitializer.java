package u4;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;

/**
 * Start-up helpers shared by the screens: starts the ads SDK, and loads the app's font from the
 * assets' fonts folder.
 */
public class AppInitializer {
    public static final String APP_FONT = "Poppins_Regular.ttf";

    /**
     * Starts the Mobile Ads SDK for the app; called by each screen that shows ads, before it
     * loads any.
     */
    public static void init(Activity activity) {
        try {
            MobileAds.initialize(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads fonts/fileName from the assets.
     */
    public static Typeface loadTypeface(Context context, String fileName) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fileName);
    }

    /**
     * Sets the app's font on textView.
     */
    public static void applyFont(Context context, TextView textView) {
        textView.setTypeface(loadTypeface(context, APP_FONT));
    }
}
