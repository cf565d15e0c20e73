package ads;

import android.content.Context;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.google.android.gms.ads.AdRequest;

/**
 * Shared ad settings: the state of the remote config fetch, the rule that decides when an
 * interstitial may show, and the request every ad place sends.
 */
public class AdConfig {
    // Set by MyApplication's remote config fetch; getAdText answers "" while fetching is true.
    public static boolean fetching;
    public static boolean fetchFailed;
    public static boolean fetchSucceeded;

    public static final AdConfig instance = new AdConfig();
    public static final AdIntervalHelper intervalHelper = new AdIntervalHelper();

    /**
     * True when the remote config has been fetched and the interaction counter has reached the
     * ad interval. The callers bump MyApplication.actionCount before they ask.
     */
    public boolean isEnabled() {
        return fetchSucceeded && intervalHelper.isIntervalElapsed();
    }

    public AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * An interstitial is due on every showAdCount-th interaction (the server's "previewbackad",
     * 2 by default); a count of 0 or less turns them off. Setting actionCount back to 0 (after a
     * reward) or 1 (after opening the privacy links) moves the next ad a full interval away.
     */
    public static class AdIntervalHelper {
        public boolean isIntervalElapsed() {
            int every = MyApplication.showAdCount;
            return every > 0 && MyApplication.actionCount > 0 && MyApplication.actionCount % every == 0;
        }
    }
}
