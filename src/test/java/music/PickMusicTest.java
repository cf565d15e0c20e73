/*
 * Exercises the local music picker that AddSound opens. Songs are written under external storage,
 * the picker lists them in one tab per folder, a row click plays a song, the controller's two
 * handles trim it, and the add button sends the range and a path to Unity. The API 24 test makes
 * real MP3 files with ffmpeg and measures the cut with ffprobe. The search and empty-storage tests
 * check filtering across folders and the GetNullSong reply. The picker's flag, the ad flag and
 * pkFilmPath are static, so the @After method puts them back for the next test.
 */
package music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.landscapepkmaster.activity.LocalMusicPagerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.pkmaster.pkfilms.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import ads.AdConfig;
import app.adapter.MusicAdapter;
import model.SongInfo;
import testsupport.AppTestBase;

public class PickMusicTest extends AppTestBase {
    /**
     * This is captured when the class loads, so the test that points pkFilmPath elsewhere can be
     * undone.
     */
    private static final String PK_FILM_PATH = MyApplication.pkFilmPath;
    private LocalMusicPagerActivity picker;

    @After
    public void stopPollingAndRestore() {
        // picker is still null when a test fails before opening one, hence the check.
        if (picker != null) picker.active = false;
        AdConfig.fetchSucceeded = false;
        MyApplication.pkFilmPath = PK_FILM_PATH;
    }

    @Test
    public void addSoundPlaysARangeAndSendsTheCopiedSongToUnity() throws Exception {
        // These bytes are compared byte for byte with the copy that Unity is told about.
        byte[] bytes = "mp3 bytes of beat".getBytes();
        // Each song lasts 30 000 ms, and two sit in Music and one in Ringtones, so the Music tab
        // lists two rows.
        Songs.song("Music", "beat.mp3", 30_000, bytes);
        Songs.song("Music", "lovely day.mp3", 30_000, "other".getBytes());
        Songs.song("Ringtones", "ring.mp3", 30_000, "ring".getBytes());
        picker = Songs.open();
        int music = Songs.tab(picker, "Music");
        picker.tabLayout.getTabAt(music).select();
        RecyclerView list = Songs.list(picker, music);
        // Songs load off the main thread, so the row count is polled instead of read once.
        Songs.waitFor(() -> list.getChildCount() == 2);
        // The title is the file name without ".mp3".
        assertEquals("beat", ((TextView) Songs.row(list, 0).findViewById(R.id.tvMusicName)).getText().toString());

        Songs.row(list, 0).performClick();
        Songs.waitFor(() -> Songs.row(list, 0).findViewById(R.id.btnAddMusic).isSelected());
        assertTrue(Songs.row(list, 0).findViewById(R.id.image_content).isSelected());
        assertFalse(Songs.row(list, 1).findViewById(R.id.btnAddMusic).isSelected());
        assertEquals("beat", picker.musicNameView.getText().toString());
        assertTrue(picker.audioPlayer.isPlaying());
        // The 30 000 ms length shows as "00:30".
        assertEquals("00:30", picker.endTimeView.getText().toString());

        // The start handle goes from 0 to 10 500 ms and the end from 30 000 to 20 500 ms, and the
        // half seconds are dropped: "00:10-00:20".
        Songs.drag(picker.musicController, 0, 10_500);
        Songs.drag(picker.musicController, 30_000, 20_500);
        assertEquals("00:10-00:20", picker.seekTimeView.getText().toString());
        assertEquals("00:20", picker.endTimeView.getText().toString());
        assertTrue(picker.audioPlayer.isPlaying());

        AdConfig.fetchSucceeded = true;
        MyApplication.showAdCount = 1;
        // With an ad due, add still sends two messages: the range in whole seconds as "10#20",
        // then the path of a copy.
        Songs.row(list, 0).findViewById(R.id.btnAddMusic).performClick();
        Songs.waitFor(() -> unityMessages().size() == 2);
        List<String> sent = unityMessages();
        assertEquals("SelectImage.AudioStartEndTime(10#20)", sent.get(0));
        // This strips the call name and parentheses, leaving only the path.
        String path = sent.get(1).replaceAll("^SelectImage\\.GetSelectedMusicPath\\((.*)\\)$", "$1");
        // The copy sits in tempSound under the app's external files directory, keeps the .mp3
        // extension and holds the original bytes.
        assertEquals(new File(picker.getExternalFilesDir(null), "tempSound"), new File(path).getParentFile());
        assertTrue(path.endsWith(".mp3"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void atApi24FfmpegCutsTheChosenRangeByCopyOrReencode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installFfmpeg(app);
        // One name has an upper-case ".MP3", so both extension spellings go through the cut.
        for (String name : new String[]{"tone.mp3", "tone2.MP3"}) {
            File song = Songs.song("Music", name, 6_000, new byte[0]);
            // ffmpeg writes a real 6 s mono 32 kbit/s sine MP3 over the empty file.
            run("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=6", "-ac", "1", "-b:a", "32k", "-f", "mp3", song.getPath());
        }
        // "broken" sorts before "tone", so the unreadable file is row 0 and the real songs are
        // rows 1 and 2.
        Songs.song("Music", "broken.mp3", 6_000, "no sound".getBytes());
        // The cut is written to Temp/temp.mp3 under this directory, so it is pointed inside the
        // app's external files.
        MyApplication.pkFilmPath = new File(app.getExternalFilesDir(null), "PK Film").getPath();
        File out = new File(MyApplication.pkFilmPath, "Temp/temp.mp3");
        AdConfig.fetchSucceeded = false;
        picker = Songs.open();
        RecyclerView list = Songs.list(picker, 0);
        int sdk = Build.VERSION.SDK_INT;
        // A song ffmpeg cannot read leaves no cut: a toast, nothing for Unity, the picker stays.
        Songs.row(list, 0).performClick();
        Songs.waitFor(() -> Songs.row(list, 0).findViewById(R.id.btnAddMusic).isSelected());
        // SDK_INT is forced to 24 only around the click and restored in finally, so a failing
        // click does not leave the value changed.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            Songs.row(list, 0).findViewById(R.id.btnAddMusic).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Songs.waitFor(() -> "File not supported!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(), unityMessages());
        assertFalse(picker.isFinishing());
        for (int i = 0; i < 2; i++) {
            int at = i;
            Songs.row(list, at + 1).performClick();
            Songs.waitFor(() -> Songs.row(list, at + 1).findViewById(R.id.btnAddMusic).isSelected());
            // This keeps 1 500 to 4 500 ms, so ffprobe must find about 3 s, within 0.2 s.
            Songs.drag(picker.musicController, 0, 1_500);
            Songs.drag(picker.musicController, 6_000, 4_500);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
            try {
                Songs.row(list, at + 1).findViewById(R.id.btnAddMusic).performClick();
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            }
            // The first cut leaves one message, and the second brings the total to three, as
            // listed below.
            Songs.waitFor(() -> unityMessages().size() == 1 + 2 * at);
            String length = run("/usr/bin/ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", out.getPath());
            assertEquals(3.0, Double.parseDouble(length.trim()), 0.2);
        }
        // Both cuts are written to the same temp.mp3, so both messages carry the same path.
        String path = "SelectImage.GetSelectedMusicPath(" + out + ")";
        assertEquals(List.of(path, "SelectImage.audioFromSdCard(True)", path), unityMessages());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void searchFiltersAllFoldersByTitleAndBackSendsNullSong() throws Exception {
        Songs.song("Music", "beat.mp3", 30_000, new byte[1]);
        Songs.song("Music", "drum.mp3", 30_000, new byte[1]);
        Songs.song("Music", "Lovely day.mp3", 30_000, new byte[1]);
        Songs.song("Ringtones", "love call.mp3", 30_000, new byte[1]);
        picker = Songs.open();
        MusicAdapter adapter = picker.getMusicAdapterAt(Songs.tab(picker, "Music"));
        // Each folder tab has its own adapter: three songs in Music and one in Ringtones.
        assertEquals(3, adapter.getItemCount());
        assertEquals(1, picker.getMusicAdapterAt(Songs.tab(picker, "Ringtones")).getItemCount());
        picker.tabLayout.getTabAt(Songs.tab(picker, "Music")).select();
        RecyclerView list = Songs.list(picker, Songs.tab(picker, "Music"));
        Songs.waitFor(() -> list.getChildCount() == 3);
        Songs.row(list, 0).performClick();
        Songs.waitFor(() -> "beat".equals(picker.musicNameView.getText().toString()));

        // "LOVE" matches without regard to case and across folders, so the Music adapter shows
        // "love call" from Ringtones before "Lovely day".
        picker.searchView.setQuery("LOVE", false);
        Songs.waitFor(() -> adapter.getItemCount() == 2);
        assertEquals("love call", ((SongInfo) adapter.musicListFiltered.get(0)).getTitle());
        assertEquals("Lovely day", ((SongInfo) adapter.musicListFiltered.get(1)).getTitle());
        // The first found row is another song than the playing one at that place: it plays.
        Songs.waitFor(() -> "love call".equals(((TextView) Songs.row(list, 0).findViewById(R.id.tvMusicName)).getText().toString()));
        Songs.row(list, 0).performClick();
        Songs.waitFor(() -> "love call".equals(picker.musicNameView.getText().toString()));
        // An empty query brings back the folder's own three songs.
        picker.searchView.setQuery("", false);
        Songs.waitFor(() -> adapter.getItemCount() == 3);

        // Back sends GetNullSong even with a song playing.
        picker.onBackPressed();
        assertEquals(List.of("SelectImage.GetNullSong()"), unityMessages());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void noSongsToastsAndTellsUnityNoneWasChosen() throws Exception {
        // With no song on storage the picker toasts, sends GetNullSong and finishes on its own.
        picker = Songs.open();
        assertEquals("No Music Found!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("SelectImage.GetNullSong()"), unityMessages());
        assertTrue(picker.isFinishing());
    }
}
