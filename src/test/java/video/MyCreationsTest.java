/*
 * Drives the My Creations list screen through Robolectric over real film files that Media.film
 * writes into the film folder, one minute apart in last-modified time. Each test opens the screen,
 * clicks views of rows found by adapter position, and checks the started intent through
 * Media.next, the screen's videoList and the latest dialog. Deletes go through a confirm dialog
 * and are awaited with waitFor before the list is checked. OthersMediaStore stands in for a media
 * store that refuses the app's own delete and hands back a pending system request instead.
 */
package video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.landscapepkmaster.activity.MyCreationActivity;
import com.pkmaster.pkfilms.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ads.AdConfig;
import mediastore.MediaStoreProvider;
import model.VideoItem;
import testsupport.AppTestBase;

/** My Creations lists, plays, shares and deletes the saved films. */
@Config(qualifiers = "h1200dp")
public class MyCreationsTest extends AppTestBase {
    @Before
    public void adsNotFetched() {
        // The field is static, so it is reset before each test to keep a value set by an earlier
        // test from carrying over.
        AdConfig.fetchSucceeded = false;
    }

    private MyCreationActivity open() {
        // setup() takes the screen through create, start and resume; idle() then runs the work it
        // queued, so the rows exist before a test reads them.
        MyCreationActivity list = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        idle();
        return list;
    }

    private static View row(MyCreationActivity list, int index, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // must be on screen; the tall h1200dp qualifier and the scroll in the ad-slot test keep
        // that true.
        return list.recyclerView.findViewHolderForAdapterPosition(index).itemView.findViewById(id);
    }

    @Test
    public void listsNewestFirstPlaysSharesAndDeletes() throws Exception {
        Media.film("older.mp4", PlayersTest.T0);
        // One minute later than older.mp4, so newest-first order puts it at row 0.
        File newer = Media.film("newer.mp4", PlayersTest.T0 + 60_000);
        MyCreationActivity list = open();
        assertEquals("newer.mp4", ((TextView) row(list, 0, R.id.tv_name)).getText().toString());
        assertEquals("older.mp4", ((TextView) row(list, 1, R.id.tv_name)).getText().toString());

        row(list, 1, R.id.rlThumb).performClick();
        // Media.next checks the class name's last part; the tapped row index 1 must arrive as
        // video_index 1 with is_from_preview false.
        Intent preview = Media.next("ShareVideoPlayerActivity");
        assertEquals(1, preview.getBundleExtra("video_info").getInt("video_index"));
        assertFalse(preview.getBundleExtra("video_info").getBoolean("is_from_preview"));

        row(list, 1, R.id.ivShare).performClick();
        // The chooser wraps the real send intent as its EXTRA_INTENT, so the stream is read from
        // the inner intent.
        Intent send = Media.next("CHOOSER").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(list.videoList.get(1).uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The ad slots are rebuilt after a delete on the main thread, where the rows read the list.
        Thread[] rebuiltOn = new Thread[1];
        // A copy of the list whose clear() records the calling thread, used as the marker that the
        // ad slots are being rebuilt.
        list.videoList = new ArrayList<VideoItem>(list.videoList) {
            @Override
            public void clear() {
                rebuiltOn[0] = Thread.currentThread();
                super.clear();
            }
        };
        row(list, 0, R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        // Polled rather than idled, since the delete may finish on another thread before the
        // rebuild is posted.
        waitFor(() -> rebuiltOn[0] != null);
        assertEquals(Looper.getMainLooper().getThread(), rebuiltOn[0]);
        idle();
        // After the delete, newer.mp4 is gone from disk, only older.mp4 is left in the list, and
        // the done dialog with btnOk is shown.
        assertFalse(newer.exists());
        assertEquals(1, list.videoList.size());
        assertEquals("older.mp4", list.videoList.get(0).name);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
    }

    /** After a delete an ad slot follows each fourth film: it plays nothing, and the films after it keep their index. */
    @Test
    public void theAdSlotAfterADeleteShiftsNoFilm() throws Exception {
        // Six films a minute apart: 5.mp4 is the newest and sits at row 0.
        for (int i = 0; i < 6; i++) {
            Media.film(i + ".mp4", PlayersTest.T0 + i * 60_000);
        }
        MyCreationActivity list = open();
        row(list, 0, R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        // Deleting 5.mp4 leaves five films; a size of six means one ad slot was added: films 4 to
        // 1 at rows 0 to 3, the ad at row 4, 0.mp4 at row 5.
        waitFor(() -> list.videoList.size() == 6);
        // Row 5 must be laid out before row() can find its views.
        list.recyclerView.scrollToPosition(5);
        idle();
        assertTrue(list.videoList.get(4).isAd);

        row(list, 4, R.id.rlThumb).performClick();
        // The ad row's thumbnail starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        row(list, 5, R.id.rlThumb).performClick();
        // Row 5 opens with video_index 4, its index among the films alone, so the ad slot is not
        // counted.
        assertEquals(4, Media.next("ShareVideoPlayerActivity").getBundleExtra("video_info").getInt("video_index"));
    }

    /** A film the app may not delete goes through the system's delete request. */
    @Test
    public void aFilmOfAnotherAppIsDeletedThroughTheSystemRequest() throws Exception {
        // Registered under the media-store authority, so the screen's delete meets the
        // SecurityException and the pending request from call().
        Robolectric.setupContentProvider(OthersMediaStore.class, MediaStoreProvider.AUTHORITY);
        Media.film("newer.mp4", PlayersTest.T0);
        MyCreationActivity list = open();

        row(list, 0, R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        idle();
        // The screen launched the pending intent's sender for a result; until the user answers,
        // the film stays in the list.
        ShadowActivity.IntentSenderRequest request = shadowOf(list).getLastIntentSenderRequest();
        assertEquals(OthersMediaStore.request.getIntentSender(), request.intentSender);
        assertEquals(1, list.videoList.size());

        // The user allows it, and the system answers OK.
        shadowOf(list).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
        // RESULT_OK completes the delete: the list empties, the empty layout shows and the done
        // dialog appears.
        idle();
        assertTrue(list.videoList.isEmpty());
        assertEquals(View.VISIBLE, list.noVideoLayout.getVisibility());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
    }

    @Test
    public void noFilmOffersCreateNow() {
        MyCreationActivity list = open();
        // With no films, the empty layout replaces the list.
        assertEquals(View.VISIBLE, list.noVideoLayout.getVisibility());
        assertEquals(View.GONE, list.recyclerView.getVisibility());
        list.createNowButton.performClick();
        // Create Now goes back to MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, Media.next("MainActivity").getFlags());
    }

    /** The device's media store refusing this app's delete, as for another app's file. */
    public static class OthersMediaStore extends MediaStoreProvider {
        /**
         * Static and set on each call(), so the test can compare it with the sender the screen
         * launched.
         */
        static PendingIntent request;

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Refuses every delete, as the media store does for a file the app may not change.
            throw new SecurityException(uri + " is not owned by this app");
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            // FLAG_IMMUTABLE is set because newer platform levels require a mutability flag on
            // every PendingIntent.
            request = PendingIntent.getActivity(getContext(), 0, new Intent("delete"), PendingIntent.FLAG_IMMUTABLE);
            result.putParcelable("result", request);
            return result;
        }
    }
}
