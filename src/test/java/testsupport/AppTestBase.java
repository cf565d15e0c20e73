package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import ads.AdConfig;

import com.bumptech.glide.request.target.ViewTarget;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;

import ffmpeg.AbiFileNames;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Common ground of the app's tests: the device's media store registered as the device has it, the
 * Unity messages of this test only, and Glide's one-time tag id released after each test (the app
 * sets it in MyApplication.onCreate, once per process on a device, once per test here).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void setUpDevice() throws ClassNotFoundException {
        // On a device Retrofit answers on the main thread; it tells a device by the VM's name, once
        // per sandbox, so before any test can build a Retrofit.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppTestBase.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        // Remote values and the fetch state of an earlier test don't carry over.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(new HashMap<String, Object>());
        AdConfig.fetching = false;
        AdConfig.fetchFailed = false;
        AdConfig.fetchSucceeded = false;
        synchronized (UnityPlayer.sentMessages) {
            UnityPlayer.sentMessages.clear();
        }
    }

    @After
    public void releaseGlideTag() throws Exception {
        Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
        used.setAccessible(true);
        used.setBoolean(null, false);
    }

    /** Runs what is posted on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (60 s at most): work on other threads posts back to it. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Puts Debian's ffmpeg where FfmpegLoader installs the app's binary: tests that run ffmpeg
     * begin behind its signature-keyed asset check, which stays in force.
     */
    public static void installFfmpeg(Context context) throws IOException {
        File binary = new File(AbiFileNames.getFfmpegPath(context));
        Files.copy(Paths.get("/usr/bin/ffmpeg"), binary.toPath(), StandardCopyOption.REPLACE_EXISTING);
        binary.setExecutable(true);
    }

    /** Runs a command of the host (ffmpeg, ffprobe) and returns its output; it must exit with 0. */
    public static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes());
        assertEquals(output, 0, p.waitFor());
        return output;
    }

    /** The Unity messages sent so far in this test, as "object.method(arg)". */
    public static List<String> unityMessages() {
        synchronized (UnityPlayer.sentMessages) {
            return new ArrayList<>(UnityPlayer.sentMessages);
        }
    }
}
