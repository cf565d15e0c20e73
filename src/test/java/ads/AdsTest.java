/*
 * Robolectric tests of ad behaviour on the splash, home, info and editor screens, plus the
 * interval rules. Remote values are set as remote config defaults before the splash runs, startApp
 * lets the splash finish, and startMain opens the home screen against a local ThemeServer. Fake ad
 * subclasses are put into the managers' private fields through set and get, and their show counts
 * and callbacks are checked. Counters and flags on MyApplication, AdConfig and AppOpenManager are
 * static and outlive a test, so each test sets the ones it depends on first, and tearDown resets
 * the fetch flag and stops the server.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvario.bridge.AndroidPluginClass;
import com.example.landscapepkmaster.activity.InfoActivity;
import com.example.landscapepkmaster.activity.MainActivity;
import com.example.landscapepkmaster.activity.MyCreationActivity;
import com.example.landscapepkmaster.activity.PrivacyTermsActivity;
import com.example.landscapepkmaster.activity.SplashActivity;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.customads.AppOpenManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pkmaster.pkfilms.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ads.dialogs.RewardedVideoDialog;
import testsupport.AppTestBase;
import themeserver.ThemeServer;

public class AdsTest extends AppTestBase {
    /**
     * Started only by startMain; stays null in tests that never open the home screen, hence the
     * check in tearDown.
     */
    private ThemeServer server;

    @After
    public void tearDown() {
        // A test that leaves fetching true would make later screens read empty remote values.
        AdConfig.fetching = false;
        if (server != null) {
            server.stop();
        }
    }

    /** The app's start: the splash fetches the remote config (here: these values) and moves on. */
    private static void startApp(Map<String, Object> remote) {
        // The splash's fetch is expected to yield these values, so each test names just the keys
        // it needs.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        // Dropping the activity the splash started means nextStarted afterwards sees only what the
        // test itself triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The home screen as the editor opens it, its catalogue served locally, its views bound. */
    private ActivityController<MainActivity> startMain() throws Exception {
        // Kept in the field so tearDown can stop it.
        server = ThemeServer.start().pointAppHere();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling a full second also runs work the screen posted with a delay of up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    private static String nextStarted() {
        // Each call takes the next started activity off the queue, so a second call sees the one
        // after it, and null once none are left.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void set(Object owner, Class<?> type, String name, Object value) throws Exception {
        // The field is looked up on type, not on the owner's runtime class, so private fields of a
        // superclass can be reached; owner is null for static fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    private static Object get(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void myCreationOpensWhenTheInterstitialHasNoFill() throws Exception {
        startApp(Map.of("remote_main_activity_inter_ad_on_off", "1", "remote_inter_id", "inter-id"));
        // With showAdCount 2 and actionCount 1, the first click on the creation button is the one
        // for which the interstitial is asked.
        MyApplication.showAdCount = 2;
        MyApplication.actionCount = 1;
        ActivityController<MainActivity> main = startMain();
        // The load made on resume has already failed: the show fails at once.
        main.get().findViewById(R.id.ivMyCreation).performClick();
        assertEquals(MyCreationActivity.class.getName(), nextStarted());

        // Asked while a new load is still running, the show waits for its answer.
        MyApplication.actionCount = 3;
        // Pausing and resuming starts a fresh load, which is still pending when the click comes.
        main.pause().resume();
        main.get().findViewById(R.id.ivMyCreation).performClick();
        // Null proves no activity started before the load answered.
        assertNull(nextStarted());
        idle();
        assertEquals(MyCreationActivity.class.getName(), nextStarted());
    }

    @Test
    public void intervalAndEnabledRules() {
        AdConfig.fetchSucceeded = true;
        MyApplication.showAdCount = 2;
        // Worked rule at showAdCount 2: counters 2 and 4 are due; counters 0, 1 and 3 are not.
        boolean[] due = {false, false, true, false, true};
        for (int count = 0; count < due.length; count++) {
            MyApplication.actionCount = count;
            assertEquals("counter " + count, due[count], AdConfig.instance.isEnabled());
        }
        MyApplication.showAdCount = 0;
        MyApplication.actionCount = 2;
        // An interval of 0 never elapses, even at counter 2.
        assertFalse(AdConfig.intervalHelper.isIntervalElapsed());
        // No ad before the remote config has been fetched.
        MyApplication.showAdCount = 2;
        AdConfig.fetchSucceeded = false;
        // The interval alone has elapsed at counter 2, yet isEnabled stays false because the fetch
        // has not succeeded.
        assertTrue(AdConfig.intervalHelper.isIntervalElapsed());
        assertFalse(AdConfig.instance.isEnabled());
    }

    @Test
    public void bannersKeepTheirRemoteValuesAndShowOrHideAsTold() throws Exception {
        startApp(Map.of("remote_ad_on_off", "1", "remote_main_activity_banner_bottom_type", "1",
                "remote_banner_id", "banner-id", "remote_show_banner_border", "1",
                "remote_show_banner_load_text", "Ad loading"));
        ActivityController<MainActivity> main = startMain();
        ViewGroup banner = main.get().findViewById(R.id.customBannerBottom);
        // No fill: the loading text stays in its bordered frame.
        assertEquals("Ad loading", ((TextView) banner.getChildAt(0)).getText().toString());
        assertTrue(banner.getChildAt(1) instanceof AdView);
        // The fetched value is also stored in the custom_ads preferences, which serve when remote
        // values are empty.
        assertEquals("1", main.get().getSharedPreferences("custom_ads", Context.MODE_PRIVATE)
                .getString("remote_main_activity_banner_bottom_type", null));

        // While a new fetch is pending the remote values are empty: the stored ones serve.
        AdConfig.fetching = true;
        // Emptying the banner first proves the resume rebuilt it from the stored values.
        banner.removeAllViews();
        main.pause().resume();
        idle();
        assertEquals("Ad loading", ((TextView) banner.getChildAt(0)).getText().toString());

        // The plain banner container shows only once an ad has loaded.
        Activity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        idle();
        ViewGroup container = info.findViewById(R.id.frmlAdBottomContainer);
        assertTrue(container.getChildAt(0) instanceof AdView);
        // The AdView is attached, but with no ad loaded its container stays hidden.
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void aNativeBannerAskedWhileAnotherLoadsKeepsItsLoadingText() {
        startApp(Map.of("remote_ad_on_off", "1", "remote_preview_activity_banner_bottom_type", "2",
                "remote_recording_activity_banner_bottom_type", "2", "remote_native_id", "native-id",
                "remote_show_banner_border", "1", "remote_show_banner_load_text", "Ad loading"));
        ActivityController<UnityPlayerActivity> editor = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Create while the bottom banner's native ad is still loading.
        editor.pause().resume();
        editor.get().btnCreate.performClick();
        ViewGroup recording = editor.get().findViewById(R.id.customBannerRecording);
        // The recording banner shows its loading frame instead of a native ad view.
        assertFalse(recording.getChildAt(0) instanceof NativeAdView);
        assertEquals("Ad loading", ((TextView) ((ViewGroup) recording.getChildAt(0)).getChildAt(0)).getText().toString());
        // Lets the pending loads finish before the test ends.
        idle();
    }

    /**
     * Counts show calls and ignores the callback, so a show can be detected without full-screen
     * callbacks running.
     */
    static class FilledInterstitial extends InterstitialAd {
        int shown;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        }

        @Override
        public void show(Activity activity) {
            shown++;
        }
    }

    @Test
    public void splashInterstitialLoadedAfterItsTimeoutIsNotShownNorRoutesAgain() throws Exception {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("remote_splash_inter_ad_on_off", "1", "remote_splash_inter_id", "splash-id"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Eight seconds pass with no ad, so the splash routes on to the privacy and terms screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(PrivacyTermsActivity.class.getName(), nextStarted());
        // The ad arrives late, handed on as the manager hands on a loaded one.
        FilledInterstitial ad = new FilledInterstitial();
        set(splash.interstitialAd, InterstitialAdManager.class, "interstitialAd", ad);
        ((InterstitialAdManager.InterstitialListener) get(splash.interstitialAd, InterstitialAdManager.class, "listener")).onAdLoaded();
        // The late ad must not be shown, and no second route may follow.
        assertEquals(0, ad.shown);
        assertNull(nextStarted());
    }

    @Test
    public void splashAppOpenAdWithNoFillMovesOn() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("remote_splash_app_open_ad_on_off", "1", "remote_app_open_id", "open-id"));
        // The app-open load gets no fill; the splash must still route and finish.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertEquals(PrivacyTermsActivity.class.getName(), nextStarted());
        assertTrue(splash.isFinishing());
    }

    /**
     * Keeps the callback and fires onAdShowedFullScreenContent on show, as a real full-screen ad
     * would.
     */
    static class FilledAd extends AppOpenAd {
        int shown;
        FullScreenContentCallback callback;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            shown++;
            callback.onAdShowedFullScreenContent();
        }
    }

    @Test
    public void appOpenAdShowsOnReturnUnlessOffOrSuppressed() throws Exception {
        startApp(Map.of("remote_app_open_id", "open-id"));
        // Screens of earlier tests were never stopped: start from a fresh manager.
        set(null, AppOpenManager.class, "current", null);
        AppOpenManager.suppressAppOpenAd = false;
        ActivityController<MainActivity> main = startMain();
        AppOpenManager manager = MyApplication.getInstance().appOpenManager;

        FilledAd ad = new FilledAd();
        set(manager, AppOpenManager.class, "appOpenAd", ad);
        // Stopping and then restarting stands for leaving the app and coming back to it.
        main.pause().stop();
        main.restart().resume();
        assertEquals(1, ad.shown);
        ad.callback.onAdDismissedFullScreenContent();
        // Dismissal clears the shown flag, so later returns may show again.
        assertFalse(MyApplication.adShown);

        // A return from a screen that sent the user out on purpose shows nothing, once.
        FilledAd next = new FilledAd();
        set(manager, AppOpenManager.class, "appOpenAd", next);
        AppOpenManager.suppressAppOpenAd = true;
        main.pause().stop();
        main.restart().resume();
        // With suppression set, the return shows nothing.
        assertEquals(0, next.shown);
        // The suppression flag is used up by that one return.
        assertFalse(AppOpenManager.suppressAppOpenAd);

        AppOpenManager.enabled = false;
        main.pause().stop();
        main.restart().resume();
        // Disabled, a return shows nothing and the ad stays in the manager.
        assertEquals(0, next.shown);
        AppOpenManager.enabled = true;
        main.pause().stop();
        main.restart().resume();
        // Enabled again, the next return shows the same ad.
        assertEquals(1, next.shown);
        // Dismissing leaves the manager and the shown flag clear for later tests.
        next.callback.onAdDismissedFullScreenContent();
    }

    @Test
    public void rewardedVideoWithNoFillLetsUnityGoOn() {
        startApp(Map.of("remote_remove_watermark_ad_on_off", "1", "remote_rewarded_ad_id", "rewarded-id",
                "remote_inter_id", "inter-id"));
        // Clearing the static helper makes the dialog create its own for this editor.
        RewardedVideoDialog.adHelper = null;
        UnityPlayerActivity editor = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        idle();
        // Only messages sent after this point are compared, since the editor's setup may already
        // have sent some.
        int before = unityMessages().size();
        AndroidPluginClass.ShowVideoAdsFromUnity(editor);
        idle();
        RewardedVideoDialog dialog = (RewardedVideoDialog) editor.getSupportFragmentManager().findFragmentByTag("RewardVideoConfirmDailog");
        dialog.watchButton.performClick();
        // The loading layout shows while the rewarded load is pending.
        assertEquals(View.VISIBLE, dialog.loadingLayout.getVisibility());
        idle();
        // With no fill, Unity is told the video is done and is sent the null-song call, and the
        // dialog closes.
        assertEquals(List.of("SelectImage.DoneVideoAds(1)", "SelectImage.GetNullSong()"), unityMessages().subList(before, unityMessages().size()));
        assertFalse(dialog.isAdded());

        // The editor made anew (turned or relaunched): Watch loads the ad for the new one.
        UnityPlayerActivity again = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        idle();
        AndroidPluginClass.ShowVideoAdsFromUnity(again);
        idle();
        dialog = (RewardedVideoDialog) again.getSupportFragmentManager().findFragmentByTag("RewardVideoConfirmDailog");
        dialog.watchButton.performClick();
        // The helper must be bound to the new editor, not to the one the first dialog used.
        assertSame(again, RewardedVideoDialog.adHelper.activity);
        idle();
    }
}
