/*
 * Covers two rewarded-ad paths for removing the watermark: the bottom sheet Unity shows through
 * ShowVideoAdsFromUnity, and the older RemoveWatermark activity. Results are read from Unity
 * messages, toasts and view visibility. setOnline switches the network between cases, and the
 * static flags RewardedVideoDialog.adHelper and AndroidPluginClass.watermarkRemoved are reset
 * first so no earlier test leaks into these.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evvario.bridge.AndroidPluginClass;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.example.landscapepkmaster.activity.RemoveWatermark;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.pkmaster.pkfilms.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import ads.dialogs.RewardedVideoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RemoveWatermarkTest extends SettingsTestSupport {

    /**
     * Finds the sheet by the fragment tag it is shown under, spelled as in the code.
     */
    private static RewardedVideoDialog showSheet(UnityPlayerActivity unity) {
        AndroidPluginClass.ShowVideoAdsFromUnity(unity);
        idle();
        return (RewardedVideoDialog) unity.getSupportFragmentManager().findFragmentByTag("RewardVideoConfirmDailog");
    }

    /**
     * Idles after the click so dismissals and posted callbacks have run before the asserts.
     */
    private static void click(DialogFragment sheet, int id) {
        sheet.getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void unitySheetWatchesOrCancels() {
        RewardedVideoDialog.adHelper = null;
        UnityPlayerActivity unity = unityActivity();
        // Switches removal ads on and gives rewarded and interstitial ids, fetched as the splash
        // screen fetches them.
        remoteConfig(unity, "remote_remove_watermark_ad_on_off", "1", "remote_rewarded_ad_id", "rewarded-1", "remote_inter_id", "inter-1");

        RewardedVideoDialog sheet = showSheet(unity);
        click(sheet, R.id.btnCancel);
        assertFalse(sheet.isAdded());

        // Closing the sheet while the ad loads: the late no-fill is not reported.
        sheet = showSheet(unity);
        // No idle here: the loading layout is checked before any load result is delivered.
        sheet.getView().findViewById(R.id.btnWatch).performClick();
        assertEquals(View.VISIBLE, sheet.loadingLayout.getVisibility());
        // Cancelling while loading dismisses the sheet, and nothing is sent to Unity afterwards.
        click(sheet, R.id.btnCancelAd);
        assertFalse(sheet.isAdded());
        assertEquals(Collections.emptyList(), unityMessages());

        sheet = showSheet(unity);
        // With the load result delivered, Unity gets DoneVideoAds(1) followed by GetNullSong, and
        // the sheet closes.
        click(sheet, R.id.btnWatch);
        assertEquals(Arrays.asList("SelectImage.DoneVideoAds(1)", "SelectImage.GetNullSong()"), unityMessages());
        assertFalse(sheet.isAdded());

        // Offline, Watch only shows a toast and the sheet stays up.
        setOnline(false);
        sheet = showSheet(unity);
        click(sheet, R.id.btnWatch);
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isAdded());
    }

    @Test
    public void olderScreenRetriesOnNoFillAndOffersInstall() throws Exception {
        AndroidPluginClass.watermarkRemoved = false;
        setOnline(false);
        // Created offline, the screen shows Retry at once; a retry while still offline only
        // toasts.
        RemoveWatermark screen = Robolectric.buildActivity(RemoveWatermark.class).setup().get();
        TextView message = screen.findViewById(R.id.tv_prg_msg);
        View retry = screen.findViewById(R.id.btnRetry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());

        setOnline(true);
        retry.performClick();
        // The progress message changes in two steps: "Initializing" right after the click, then
        // the not-loaded text once posted work has run.
        assertEquals("Initializing video ads please wait!", message.getText().toString());
        idle();
        assertEquals("Video ads not loaded, retry or try after sometime!", message.getText().toString());
        assertEquals(View.VISIBLE, retry.getVisibility());

        screen.findViewById(R.id.btnSeeVideo).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming "see video" with no ad loaded toasts instead of playing.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Oops! Video Ads not loaded,try again.", ShadowToast.getTextOfLatestToast());

        // An ad that loads and is closed before its reward: the next one loads, retry in sight.
        Field field = screen.rewardedAd.getClass().getDeclaredField("listener");
        field.setAccessible(true);
        RewardedVideoAdListener ads = (RewardedVideoAdListener) field.get(screen.rewardedAd);
        ads.onRewardedVideoAdLoaded();
        assertEquals(View.GONE, screen.findViewById(R.id.rl_loading_pager).getVisibility());
        // Closing without a reward shows the loading pager and Retry again, and the screen stays
        // open.
        ads.onRewardedVideoAdClosed();
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_loading_pager).getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.imbtInstall).performClick();
        assertEquals("market://details?id=com.master.pkmaster", next().getDataString());

        // Back sends SelectMusic.GetNullSong to Unity and finishes.
        screen.onBackPressed();
        assertEquals(Arrays.asList("SelectMusic.GetNullSong()"), unityMessages());
        assertTrue(screen.isFinishing());
    }
}
