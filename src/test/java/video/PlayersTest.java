/*
 * Tests the preview screen and the full-screen player over films written by Media.film, opened
 * through Media.open with the film's index in the video_info bundle. Media.surfaceCreated gives
 * every film a 3 s length and fires the surface callbacks, which start playback; the tests then
 * click controls, drag the seek bar with Media.drag, move the main looper's clock on, and check
 * visibility, the screens' handler queues, the intents started through Media.next and the
 * positions PlaybackTracker keeps in shared preferences. The seek bar counts in 10 ms units
 * throughout.
 */
package video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;

import com.example.landscapepkmaster.activity.MyCreationPlayer;
import com.example.landscapepkmaster.activity.ShareVideoPlayerActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.log.ThemeJsonCache;
import testsupport.AppTestBase;
import tracker.PlaybackTracker;

/** The preview and the full-screen player of the saved films. */
public class PlayersTest extends AppTestBase {
    /**
     * Fixed base last-modified time in epoch milliseconds; films are offset from it by 60_000 ms
     * steps so their newest-first order is known.
     */
    static final long T0 = 1_700_000_000_000L;
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void previewPlaysTheNewestFilmWithItsControlsAndTemplates() throws Exception {
        Media.film("old.mp4", T0);
        Media.film("new.mp4", T0 + 60_000);
        // The app's data folder is made first, so the theme cache has a folder to write into.
        new File("/data/data/" + app.getPackageName()).mkdirs();
        // A theme JSON object with two %d slots, the Id and the bundle number; two of them in the
        // WhatsNew list give the preview two templates.
        String theme = "{'Id':%d,'Is_Preimum':'0','Thumnail_Big':'t','Theme_Name':'T','GameobjectName':'G','Theme_Bundle':'b/T%d.bundle',"
                + "'NoOfImages':'5','Height':'720','Width':'1280','VideoOrCard':'0','Theme_Counter':'1','bundle_size':1,'App_Version':'1','Theme_Info':'0','SoundName':'s'}";
        ThemeJsonCache.saveThemeJson("[" + String.format(theme, 1, 1) + "," + String.format(theme, 2, 2) + "]", "WhatsNew");

        // Index 0 is the newest film, new.mp4.
        ShareVideoPlayerActivity preview = Media.open(ShareVideoPlayerActivity.class, 0, true);
        assertEquals("new.mp4", preview.videoNameText.getText().toString());
        assertEquals(2, preview.templateRecyclerView.getAdapter().getItemCount());

        Media.surfaceCreated(preview.videoSurface);
        assertTrue(preview.mediaPlayer.isPlaying());
        // The end counter shows the 3000 ms length given by Media.surfaceCreated as "00.03".
        assertEquals("00.03", preview.endCounterText.getText().toString());
        preview.playPauseIcon.performClick();
        assertFalse(preview.mediaPlayer.isPlaying());
        // Resumed by the icon or the button, the seek bar's 100 ms refresh ends with the next pause.
        preview.playPauseIcon.performClick();
        // Icon and button each pause and resume, so the second click on each undoes the first; the
        // icon's last click leaves playback paused.
        preview.playPauseButton.performClick();
        preview.playPauseButton.performClick();
        preview.playPauseIcon.performClick();
        assertFalse(preview.mediaPlayer.isPlaying());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // 200 ms covers two 100 ms ticks; an empty queue means the refresh loop stopped with the
        // pause.
        assertFalse(preview.handler.hasMessagesOrCallbacks());

        // Seek bar units are 10 ms: 150 is 1.5 s, and the thumb stays where it was let go.
        Media.drag(preview.progressSeekBar, 150);
        // 150 units times 10 ms gives 1500 ms.
        assertEquals(1500, preview.mediaPlayer.getCurrentPosition());
        assertEquals(150, preview.progressSeekBar.getProgress());

        // A tap shows the play button, another hides it; shown, it hides itself after 3 s.
        preview.videoSurface.performClick();
        assertEquals(View.VISIBLE, preview.playPauseButton.getVisibility());
        preview.videoSurface.performClick();
        assertEquals(View.GONE, preview.playPauseButton.getVisibility());
        preview.videoSurface.performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, preview.playPauseButton.getVisibility());
    }

    @Test
    public void previewSharesAndLeaves() throws Exception {
        Media.film("only.mp4", T0);
        ShareVideoPlayerActivity preview = Media.open(ShareVideoPlayerActivity.class, 0, true);

        preview.shareMoreButton.performClick();
        Intent send = Media.next("CHOOSER").getParcelableExtra(Intent.EXTRA_INTENT);
        // The share button's chooser carries the preview's own video Uri as the stream.
        assertEquals(preview.videoUri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        preview.shareWhatsAppButton.performClick();
        // Without the com.whatsapp package installed, a toast is shown and nothing is started.
        assertEquals("Please install WhatsApp", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        preview.shareWhatsAppButton.performClick();
        send = Media.next("CHOOSER").getParcelableExtra(Intent.EXTRA_INTENT);
        // Once the package is installed, the share goes through a chooser whose inner intent
        // targets that package.
        assertEquals("com.whatsapp", send.getPackage());

        preview.fullScreenButton.performClick();
        Intent player = Media.next("MyCreationPlayer");
        assertEquals(0, player.getBundleExtra("video_info").getInt("video_index"));
        assertTrue(player.getBundleExtra("video_info").getBoolean("is_from_preview"));
        // Full screen opens the player for the same index, marked as from the preview, and
        // finishes the preview.
        assertTrue(preview.isFinishing());

        Media.open(ShareVideoPlayerActivity.class, 0, true).backButton.performClick();
        // Back from the preview opens the list with is_from_preview true.
        assertTrue(Media.next("MyCreationActivity").getBooleanExtra("is_from_preview", false));
    }

    /** With no saved film the preview shows Video Not Found, whose button goes home. */
    @Test
    public void noFilmShowsVideoNotFound() {
        Media.open(ShareVideoPlayerActivity.class, 0, true);
        // With no film at index 0, opening shows the Video Not Found dialog; its positive button
        // opens MainActivity with Preview true.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Video Not Found", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Media.next("MainActivity").getBooleanExtra("Preview", false));
    }

    /** Opened without the film's bundle and with no film, both screens go back; the screen may turn off. */
    @Test
    public void noFilmAndNoBundleGoesBack() {
        // Built with no intent, so there is no video_info bundle at all.
        Robolectric.buildActivity(ShareVideoPlayerActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Media.next("MainActivity").getBooleanExtra("Preview", false));

        ActivityController<MyCreationPlayer> player = Robolectric.buildActivity(MyCreationPlayer.class).setup();
        // Reported as not interactive before pause(), as when the screen turns off; the player
        // still shows the dialog, whose positive button goes to the list and finishes the player.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        player.pause();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Media.next("MyCreationActivity");
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void playerWrapsRoundSeeksTogglesAndKeepsPositions() throws Exception {
        Media.film("a.mp4", T0);
        Media.film("b.mp4", T0 + 60_000);
        Media.film("c.mp4", T0 + 120_000);
        MyCreationPlayer player = Media.open(MyCreationPlayer.class, 0, false);
        Media.surfaceCreated(player.videoSurface);
        SharedPreferences tracked = PlaybackTracker.getPrefs(app);
        // Starting playback records the first film's id as the last one played.
        assertEquals("" + player.playlist.get(0).getId(), PlaybackTracker.getLastPlayed(app));

        // Newest first; next runs c, b, a and wraps to c; previous from c wraps to a.
        StringBuilder played = new StringBuilder();
        // The trailing null records the fifth film without clicking: start c, next b, next a, next
        // wraps to c, previous wraps to a.
        for (View button : new View[]{player.nextButton, player.nextButton, player.nextButton, player.prevButton, null}) {
            played.append(player.playlist.get(player.currentIndex).name).append(' ');
            // Each switch also points videoUri at the current film.
            assertEquals(player.playlist.get(player.currentIndex).uri, player.videoUri);
            if (button != null) {
                button.performClick();
            }
        }
        assertEquals("c.mp4 b.mp4 a.mp4 c.mp4 a.mp4 ", played.toString());
        // Leaving b stored its position under its id.
        assertTrue(tracked.contains("position_" + player.playlist.get(1).getId()));

        idle();
        // Pause, then resume and pause again; after 200 ms no refresh tick may remain queued.
        player.playPauseIcon.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        player.playPauseIcon.performClick();
        player.playPauseIcon.performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(player.handler.hasMessagesOrCallbacks());
        Media.drag(player.seekBar, 150);
        assertEquals(1500, player.mediaPlayer.getCurrentPosition());
        assertEquals(150, player.seekBar.getProgress());

        player.fullScreenButton.performClick();
        // Full screen hides the bottom controls, and a second click shows them again.
        assertEquals(View.GONE, player.bottomLayout.getVisibility());
        player.fullScreenButton.performClick();
        assertEquals(View.VISIBLE, player.bottomLayout.getVisibility());

        player.backButton.performClick();
        // Back from the player marks the list intent as not from the preview.
        assertFalse(Media.next("MyCreationActivity").getBooleanExtra("is_from_preview", true));
        // The current film at back is a, playlist index 2, so its 1500 ms seek position is saved
        // under its id.
        assertEquals(1500, tracked.getInt("position_" + player.playlist.get(2).getId(), 0));
    }

    /** While a film plays, each screen refreshes its seek bar with one 100 ms loop, not one more each second. */
    @Test
    public void aPlayingFilmRefreshesTheSeekBarWithOneLoop() throws Exception {
        Media.film("a.mp4", T0);
        ShareVideoPlayerActivity preview = Media.open(ShareVideoPlayerActivity.class, 0, true);
        MyCreationPlayer player = Media.open(MyCreationPlayer.class, 0, false);
        int[] runs = {0};
        // Both screens share one counting handler, set before the surfaces exist so each refresh
        // loop posts to it.
        preview.handler = player.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message m) {
                runs[0]++;
                super.dispatchMessage(m);
            }
        };
        Media.surfaceCreated(preview.videoSurface);
        Media.surfaceCreated(player.videoSurface);
        // Two seconds let the once-per-second work run, so a loop added each second would already
        // show.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        runs[0] = 0;
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // 500 ms at 100 ms per tick is 5 runs per screen, 10 for the two; an extra loop on either
        // screen would raise the count.
        assertEquals(10, runs[0]);
    }
}
