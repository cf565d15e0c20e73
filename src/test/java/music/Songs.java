package music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evvario.bridge.AndroidPluginClass;
import com.example.landscapepkmaster.activity.LocalMusicPagerActivity;
import com.example.landscapepkmaster.view.PlayMusicControllerView;
import com.pkmaster.pkfilms.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.fragment.SongFolderFragment;
import testsupport.AppTestBase;

/** Songs on the device's storage and the steps of the music picker the tests share. */
final class Songs {
    private Songs() {
    }

    /** A song file under external storage in folder; the media store reads its length (ms) from it. */
    static File song(String folder, String name, long length, byte[] bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(length));
        return file;
    }

    /** Unity's AddSound, then the picker it starts, with its songs loaded. */
    static LocalMusicPagerActivity open() throws Exception {
        LocalMusicPagerActivity.currentSongId = LocalMusicPagerActivity.selectedTabIndex = LocalMusicPagerActivity.selectedItemIndex = -1;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30_000, 0));
        Activity unity = unityHost();
        AndroidPluginClass.AddSound(unity);
        Intent intent = shadowOf(unity).getNextStartedActivity();
        LocalMusicPagerActivity a = Robolectric.buildActivity(LocalMusicPagerActivity.class, intent).setup().get();
        waitFor(() -> a.loadingLayout.getVisibility() != View.VISIBLE);
        return a;
    }

    /** The activity Unity runs in, which hands itself to AndroidPluginClass. */
    static Activity unityHost() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The tab whose folder is named name. */
    static int tab(LocalMusicPagerActivity a, String name) {
        for (int i = 0; i < a.pagerAdapter.getCount(); i++) {
            if (a.pagerAdapter.getPageTitle(i).equals(name)) return i;
        }
        throw new AssertionError("no tab " + name);
    }

    static RecyclerView list(LocalMusicPagerActivity a, int tab) {
        return ((SongFolderFragment) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab)).recyclerView;
    }

    /** The row at position of a list that shows all its rows. */
    static View row(RecyclerView list, int position) {
        return list.getChildAt(position);
    }

    /** Drags the controller's nearer handle from its place at from (ms) to to (ms). */
    static void drag(PlayMusicControllerView c, long from, long to) {
        float y = c.getHeight() / 2f;
        c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c.toX(from), y, 0));
        c.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, c.toX(to), y, 0));
        c.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, c.toX(to), y, 0));
        AppTestBase.idle();
    }

    /** Runs the main looper, frames included, until cond holds (work runs on worker threads). */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (!cond.getAsBoolean()) throw new AssertionError("timed out");
    }
}
