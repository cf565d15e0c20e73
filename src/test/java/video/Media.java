package video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.example.landscapepkmaster.appliaction.MyApplication;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.media.AudioVideoMerger;
import testsupport.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Media files made and read with Debian's ffmpeg, the app's folders, the screens as used. */
final class Media {
    private Media() {
    }

    /** Unity's output folder (in the external files dir on a device) and ffmpeg at its path. */
    static void setUp(Context ctx) throws Exception {
        MyApplication.pkFilmPath = new File(ctx.getExternalFilesDir(null), MyApplication.folderName).getPath();
        AudioVideoMerger.tempDir = new File(MyApplication.pkFilmPath, ".tempVideo");
        AudioVideoMerger.inputAudioFile = new File(AudioVideoMerger.tempDir, "input.mp3");
        new File(MyApplication.pkFilmPath).mkdirs();
        AppTestBase.installFfmpeg(ctx);
    }

    /** Movies/PK Film on the external storage, where the app saves the films. */
    static File filmDir() {
        return new File(Environment.getExternalStorageDirectory(), "Movies/" + MyApplication.folderName);
    }

    /** A test-pattern video, or with "sine" a tone, of the given length. */
    static File make(File file, String source, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        AppTestBase.run("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", source + "=duration=" + seconds, file.getPath());
        return file;
    }

    /** A saved 1 s film in Movies/PK Film, taken (last changed) at the given time. */
    static File film(String name, long takenAt) throws Exception {
        File f = make(new File(filmDir(), name), "testsrc", 1);
        f.setLastModified(takenAt);
        return f;
    }

    static String probe(File file, String entry) throws Exception {
        return AppTestBase.run("/usr/bin/ffprobe", "-v", "error", "-show_entries", entry, "-of", "csv=p=0", file.getPath()).trim();
    }

    static long millis(File file) throws Exception {
        return Math.round(1000 * Double.parseDouble(probe(file, "format=duration")));
    }

    /** Path to {length in ms, size} of each file the app asked the media player about. */
    static final Map<String, long[]> told = new ConcurrentHashMap<>();

    /**
     * Tells Robolectric's media shadows what a device reads from a file: its length for the player,
     * its bytes as one track's one sample for the extractor (descriptors keyed by their file).
     */
    static void tellShadows() {
        told.clear();
        DataSource.setFileDescriptorTransform((fd, offset) -> pathOf(fd));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            File f = new File((String) ReflectionHelpers.getField(ds, "dataSource"));
            try {
                told.put(f.getPath(), new long[]{millis(f), f.length()});
                track(f, false);
            } catch (Exception | AssertionError e) {
                return null;
            }
            return new ShadowMediaPlayer.MediaInfo((int) told.get(f.getPath())[0], 0);
        });
    }

    static void track(File f, boolean video) throws Exception {
        MediaFormat format = video ? MediaFormat.createVideoFormat("video/avc", 320, 240) : MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getCanonicalPath()), format, Files.readAllBytes(f.toPath()));
    }

    /** What the media player was told about the song's cut. */
    static long[] cut() {
        return told.entrySet().stream().filter(e -> e.getKey().contains("/cut_")).findFirst().get().getValue();
    }

    static String pathOf(FileDescriptor fd) {
        try {
            Field f = FileDescriptor.class.getDeclaredField("fd");
            f.setAccessible(true);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + f.getInt(fd))).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }


    /** A player screen opened as the app opens it, with the film's index in "video_info". */
    static <T extends Activity> T open(Class<T> screen, int index, boolean fromPreview) {
        Bundle info = new Bundle();
        info.putBoolean("is_from_preview", fromPreview);
        info.putInt("video_index", index);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("video_info", info);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The device makes the video surface; every film plays 3 s. */
    static void surfaceCreated(SurfaceView view) {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(view.getHolder());
        }
        AppTestBase.idle();
    }

    /** The user drags the seek bar to the given progress and lets go. */
    static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener l = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onStopTrackingTouch(bar);
        AppTestBase.idle();
    }

    /** The next started activity, which must be this screen (class) or action (last part). */
    static Intent next(String screen) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String name = i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
        assertEquals(screen, name.substring(name.lastIndexOf('.') + 1));
        return i;
    }
}
