package themes;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.example.landscapepkmaster.activity.MainActivity;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.google.android.material.tabs.TabLayout;
import com.pkmaster.pkfilms.R;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.time.Duration;

import ads.AdConfig;
import app.fragment.ThemeListFragment;
import app.log.SlideshowPrefs;
import app.log.StorageHelper;
import app.log.ThemeJsonCache;
import retrofit2.Retrofit;
import testsupport.AppTestBase;
import themeserver.ThemeServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The theme tests' ground: the theme server stand-in running and pointed at, an empty catalogue
 * cache in the device's data folder (where ThemeJsonCache keeps it), an empty download folder and
 * the static state the home screen reads.
 */
public abstract class ThemesTestBase extends AppTestBase {
    protected ThemeServer server;
    protected SlideshowPrefs prefs;

    @Before
    public void setUpThemes() throws Exception {
        // AppTestBase has Retrofit answer on the main thread, as on a device.
        assertNotNull("Retrofit took its platform before AppTestBase set it",
                new Retrofit.Builder().baseUrl("http://127.0.0.1/").build().callbackExecutor());
        File data = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName());
        deleteTree(new File(data, ThemeJsonCache.assetFolderName));
        data.mkdirs();
        deleteTree(new File(StorageHelper.storagePath));
        MyApplication.downloadInProgress = false;
        MyApplication.checkedForUpdate = true;
        MyApplication.mainActivity = null;
        MyApplication.selectedTab = 0;
        MyApplication.actionCount = 0;
        MyApplication.selectedImages.clear();
        MyApplication.appliedThemeName = "";
        UnityPlayerActivity.instance = null;
        MyApplication.shareVideoPlayer = null;
        ThemeListFragment.lastPosition = -1;
        AdConfig.fetchSucceeded = false;
        prefs = SlideshowPrefs.getSlideshowPrefs(RuntimeEnvironment.getApplication());
        server = ThemeServer.start().pointAppHere();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }


    static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Lets the home screen's delayed start run and waits until its catalogue loaded or failed. */
    static MainActivity loaded(final MainActivity home) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> home.findViewById(R.id.rl_loading_pager).getVisibility() == View.GONE);
        idle();
        return home;
    }

    static MainActivity startHome() throws InterruptedException {
        return loaded(open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
    }

    /** The page the pager made for a tab ("android:switcher:<pager>:<position>"). */
    static Fragment page(FragmentActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    static TabLayout tabs(Activity activity) {
        return activity.findViewById(R.id.tab_layout);
    }

    /** How often the app asked the server for the catalogue. */
    long fetches() {
        synchronized (server.requests) {
            return server.requests.stream().filter(r -> r.startsWith("/getallthemes")).count();
        }
    }
}
