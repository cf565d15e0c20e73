package video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.evvario.bridge.AndroidPluginClass;
import com.example.landscapepkmaster.activity.ShareVideoPlayerActivity;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import ffmpeg.AbiFileNames;
import testsupport.AppTestBase;

/** Unity's calls cut the song, put it on the recorded video and save the film. */
public class MakeVideoTest extends AppTestBase {
    private static final String SUCCESS = "ShowToast.addAudioSuccess(1)";
    private static final String FAIL = "addAudio.addAudioFail(0)";
    private Application app;
    private UnityPlayerActivity unity;
    private File song;
    private String pkFilmPath;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pkFilmPath = MyApplication.pkFilmPath;
        Media.setUp(app);
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        song = Media.make(new File(app.getCacheDir(), "song.m4a"), "sine", 6);
    }

    @After
    public void restoreFolder() {
        MyApplication.pkFilmPath = pkFilmPath;
    }

    private static File recorded(String name, int seconds) throws Exception {
        return Media.make(new File(MyApplication.pkFilmPath, name), "testsrc", seconds);
    }

    private void prepare(File song, String name, String seconds) {
        AndroidPluginClass.prepareSongForCreateVideo(unity, song.getPath(), name, name, seconds, "1");
    }

    private void create(File song, String name) {
        AndroidPluginClass.createVideo(unity, song.getPath(), MyApplication.pkFilmPath, name);
    }

    /**
     * Unity's calls in their order. Robolectric's media player is told the song's length only, so
     * the cut probes as empty and the stored ffmpeg join makes the film.
     */
    @Test
    public void unityCallsMakeTheFilmAndOpenThePreview() throws Exception {
        File recorded = recorded("film.mp4", 4);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));

        AndroidPluginClass.loadAd(unity);
        prepare(song, "film.mp4", "3.7");
        waitFor(() -> MyApplication.audioCutDone);
        create(song, "film.mp4");
        waitFor(() -> unityMessages().contains(SUCCESS));
        AndroidPluginClass.RefressGellary(unity, "");
        AndroidPluginClass.LoadVideo(unity, "film.mp4");
        idle();

        File film = new File(Media.filmDir(), "film.mp4");
        assertEquals("video\naudio", Media.probe(film, "stream=codec_type"));
        waitFor(() -> !recorded.exists());
        // The song is cut to the video's whole seconds: "3.7" gives 3 s.
        File[] left = new File(MyApplication.pkFilmPath).listFiles();
        assertEquals(1, left.length);
        assertEquals(3000, Media.millis(left[0]));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(film.getPath()));
        Intent preview = Media.next("ShareVideoPlayerActivity");
        Bundle info = preview.getBundleExtra("video_info");
        assertEquals(0, info.getInt("video_index"));
        assertTrue(info.getBoolean("is_from_preview"));

        // The preview opens; a second film made after it is saved with its song too.
        Robolectric.buildActivity(ShareVideoPlayerActivity.class, preview).setup();
        recorded("second.mp4", 2);
        prepare(song, "second.mp4", "2");
        waitFor(() -> MyApplication.audioCutDone);
        create(song, "second.mp4");
        waitFor(() -> unityMessages().size() == 2);
        assertEquals("video\naudio", Media.probe(new File(Media.filmDir(), "second.mp4"), "stream=codec_type"));

        // Unity's MyCreation empties the photo queue and opens the preview the same way.
        MyApplication.queueItems.add("photo");
        AndroidPluginClass.MyCreation(unity, "");
        idle();
        assertTrue(MyApplication.queueItems.isEmpty());
        Media.next("ShareVideoPlayerActivity");

        // The recorded video first, the cut after it: the cut's thread runs the join.
        File third = recorded("third.mp4", 2);
        create(song, "third.mp4");
        waitFor(() -> MyApplication.videoReady);
        prepare(song, "third.mp4", "2");
        waitFor(() -> unityMessages().size() == 3);
        assertEquals(Arrays.asList(SUCCESS, SUCCESS, SUCCESS), unityMessages());
        assertEquals("video\naudio", Media.probe(new File(Media.filmDir(), "third.mp4"), "stream=codec_type"));
        waitFor(() -> !third.exists());
    }

    /**
     * With the lengths known (as on a device) MediaMuxer puts the cut on the video, done by the
     * half that arrives last: the recorded video after the cut, or the cut after the video.
     */
    @Test
    public void theLastHalfMuxesTheCutOntoTheVideo() throws Exception {
        Media.tellShadows();
        File recorded = recorded("a.mp4", 4);
        long recordedSize = recorded.length();
        Media.track(recorded, true);

        prepare(song, "a.mp4", "3.7");
        waitFor(() -> MyApplication.audioCutDone);
        create(song, "a.mp4");
        waitFor(() -> unityMessages().contains(SUCCESS));
        // The muxer shadow writes the samples: the video's, then the 3 s cut's.
        assertEquals(3000, Media.cut()[0]);
        assertEquals(recordedSize + Media.cut()[1], new File(Media.filmDir(), "a.mp4").length());
        waitFor(() -> new File(MyApplication.pkFilmPath).list().length == 0);

        // A 2 s song under a 5.2 s video is looped, then cut to 5 s.
        MyApplication.videoReady = MyApplication.audioCutDone = MyApplication.mergeClaimed = false;
        Media.told.clear();
        File shortSong = Media.make(new File(app.getCacheDir(), "short.mp3"), "sine", 2);
        recorded = recorded("b.mp4", 5);
        Media.track(recorded, true);
        create(shortSong, "b.mp4");
        waitFor(() -> MyApplication.videoReady);
        prepare(shortSong, "b.mp4", "5.2");
        waitFor(() -> unityMessages().size() == 2);
        assertEquals(Arrays.asList(SUCCESS, SUCCESS), unityMessages());
        assertEquals(5000, Media.cut()[0]);
        assertEquals(recorded.length() + Media.cut()[1], new File(Media.filmDir(), "b.mp4").length());
    }

    /**
     * A recorded video that is not there, a song that cannot be read, or no ffmpeg (FfmpegLoader's
     * check closed): Unity hears addAudioFail and nothing else, and a recording there stays.
     */
    @Test
    public void failuresReportAddAudioFailOnly() throws Exception {
        Media.tellShadows();
        prepare(song, "gone.mp4", "3");
        waitFor(() -> MyApplication.audioCutDone);
        create(song, "gone.mp4");
        waitFor(() -> unityMessages().contains(FAIL));

        MyApplication.videoReady = MyApplication.audioCutDone = MyApplication.mergeClaimed = false;
        File empty = new File(app.getCacheDir(), "empty.m4a");
        Files.write(empty.toPath(), new byte[0]);
        prepare(empty, "gone.mp4", "3");
        waitFor(() -> unityMessages().size() == 2);

        MyApplication.videoReady = MyApplication.audioCutDone = MyApplication.mergeClaimed = false;
        new File(AbiFileNames.getFfmpegPath(app)).delete();
        File recorded = recorded("d.mp4", 2);
        prepare(song, "d.mp4", "2");
        waitFor(() -> MyApplication.audioCutDone);
        create(song, "d.mp4");
        waitFor(() -> unityMessages().size() == 3);
        assertTrue(recorded.exists());
        assertEquals(Collections.nCopies(3, FAIL), unityMessages());
    }

    /** A video that has its audio already is moved into Movies/PK Film through the media store. */
    @Test
    public void withAudioCreateVideoSavesUnderMoviesPkFilm() throws Exception {
        File recorded = recorded("own.mp4", 1);
        byte[] bytes = Files.readAllBytes(recorded.toPath());

        AndroidPluginClass.WithAudiocreateVideo(unity, MyApplication.pkFilmPath, "own.mp4");

        assertEquals(Arrays.asList(SUCCESS), unityMessages());
        assertFalse(recorded.exists());
        assertTrue(Arrays.equals(bytes, Files.readAllBytes(new File(Media.filmDir(), "own.mp4").toPath())));
    }

    /** A video that is not there to move leaves no empty film in Movies/PK Film, and Unity hears it failed. */
    @Test
    public void withAudioCreateVideoOfAMissingVideoReportsAddAudioFail() throws Exception {
        AndroidPluginClass.WithAudiocreateVideo(unity, MyApplication.pkFilmPath, "gone.mp4");

        assertEquals(Arrays.asList("addAudio.addAudioFail(0)"), unityMessages());
        assertFalse(new File(Media.filmDir(), "gone.mp4").exists());
    }
}
