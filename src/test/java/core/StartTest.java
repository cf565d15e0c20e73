/*
 * Tests the launch path. SplashActivity picks the next screen from the first-run preference and
 * the remote-config ad settings, and PrivacyTermsActivity records consent and opens the editor.
 * remoteConfig sets the only values the fetch will find, before launch() builds the splash and
 * runs what it posts. nextStarted then reads which screen was opened. The configured ad units get
 * no fill, so the tests check that the splash still moves on, by its timeout or through the
 * application.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.landscapepkmaster.activity.PrivacyTermsActivity;
import com.example.landscapepkmaster.activity.SplashActivity;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.log.SlideshowPrefs;
import testsupport.AppTestBase;
import w4.WebLinks;

public class StartTest extends AppTestBase {

    /** Remote config as the fetch will find it: the given key/value pairs, nothing else. */
    static void remoteConfig(String... pairs) {
        Map<String, Object> values = new HashMap<>();
        // The arguments are read as key/value pairs. For example, ("a", "1", "b", "2") gives {a=1,
        // b=2}. An odd count throws on the missing last value, and no arguments give an empty map,
        // meaning every setting is unset.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    /** Starts the splash as the launcher does and runs what it posts; returns the splash. */
    static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idle() runs the work the splash posted, such as the remote-config result and the start
        // of the next screen.
        idle();
        return splash;
    }

    static String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartEndsOnConsentAndAfterAcceptOnTheEditor() {
        // With no remote values, no splash ad is tried.
        remoteConfig();
        SplashActivity splash = launch();
        // On a first run the splash opens the consent screen and finishes itself.
        assertEquals(PrivacyTermsActivity.class.getName(), nextStarted());
        assertTrue(splash.isFinishing());

        PrivacyTermsActivity consent = Robolectric.buildActivity(PrivacyTermsActivity.class).setup().get();
        consent.findViewById(com.pkmaster.pkfilms.R.id.btnAccept).performClick();
        // Accept writes pref_key_first_run as false. The default of true only applies while the
        // key is unset.
        assertFalse(SlideshowPrefs.getSlideshowPrefs(consent).getBoolean("pref_key_first_run", true));
        assertEquals(UnityPlayerActivity.class.getName(), nextStarted());
        assertTrue(consent.isFinishing());

        // Once consent is stored, a new launch skips the consent screen and goes straight to the
        // editor.
        launch();
        assertEquals(UnityPlayerActivity.class.getName(), nextStarted());
    }

    @Test
    public void consentLinksOpenTheBrowserAndBackLeaves() {
        PrivacyTermsActivity consent = Robolectric.buildActivity(PrivacyTermsActivity.class).setup().get();
        consent.findViewById(com.pkmaster.pkfilms.R.id.tvPrivacyPolicy).performClick();
        Intent privacy = shadowOf(consent).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Each link opens an ACTION_VIEW intent for its WebLinks URL.
        assertEquals(WebLinks.PRIVACY_POLICY_URL, privacy.getDataString());
        consent.findViewById(com.pkmaster.pkfilms.R.id.tvTermsOfService).performClick();
        assertEquals(WebLinks.TERMS_URL, shadowOf(consent).getNextStartedActivity().getDataString());

        // Leaving with Back finishes the screen without recording consent, so the first-run flag
        // still reads true.
        consent.onBackPressed();
        assertTrue(consent.isFinishing());
        assertTrue(SlideshowPrefs.getSlideshowPrefs(consent).getBoolean("pref_key_first_run", true));
    }

    @Test
    public void splashInterstitialWithNoFillLeavesOnItsTimeout() {
        remoteConfig("remote_splash_inter_ad_on_off", "1", "remote_splash_inter_id", "splash-unit");
        launch();
        // idleFor advances the main looper's clock. At 7999 ms nothing has started; one more
        // millisecond reaches the 8000 ms timeout, and the splash moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7999));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(PrivacyTermsActivity.class.getName(), nextStarted());

        // splash_interval replaces the 8000 ms
        remoteConfig("remote_splash_inter_ad_on_off", "1", "remote_splash_inter_id", "splash-unit",
                "splash_interval", "3000");
        // With splash_interval set to 3000, the splash leaves after 3000 ms instead of 8000 ms.
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(PrivacyTermsActivity.class.getName(), nextStarted());
    }

    @Test
    public void splashAppOpenWithNoFillRoutesThroughTheApplication() {
        remoteConfig("remote_splash_app_open_ad_on_off", "1", "remote_app_open_id", "open-unit");
        Activity splash = launch();
        // Enabling the app-open ad gives the application an interstitialHelper. With no fill, the
        // splash still opens consent and finishes.
        assertNotNull(MyApplication.getInstance().interstitialHelper);
        assertEquals(PrivacyTermsActivity.class.getName(), nextStarted());
        assertTrue(splash.isFinishing());

        // Back out and tap the icon again, in the same process: the new splash moves on too.
        Activity again = launch();
        // The second launch in the same process moves on too, so nothing left by the first launch
        // holds it back.
        assertEquals(PrivacyTermsActivity.class.getName(), nextStarted());
        assertTrue(again.isFinishing());
    }
}
