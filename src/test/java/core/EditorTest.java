/*
 * Tests UnityPlayerActivity, the editor that hosts the Unity player, under Robolectric. Before
 * each test, a ThemeServer is started and its "getallthemes" JSON is run through ThemeJsonParser,
 * which caches the catalogue that the editor's tabs read through loadOfflineData. Static
 * MyApplication state is reset, because it outlives single tests. The helpers open the editor,
 * read the next started activity, read tab titles and find the ViewPager's fragments. The tests
 * check the Create/Export flow, the edit menu, tab rebuilding, pages built from edited caches,
 * registration for push broadcasts, and ThemeDownloader results, partly through the messages sent
 * to Unity (unityMessages()).
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.landscapepkmaster.activity.LocalMusicPagerActivity;
import com.example.landscapepkmaster.activity.MainActivity;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.foldergallery.activity.ImageSwapActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pkmaster.pkfilms.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.fragment.ThemeGridFragment;
import app.log.ThemeJsonCache;
import app.model.ThemeItem;
import app.theme.ThemeDownloader;
import app.theme.ThemeJsonParser;
import testsupport.AppTestBase;
import themeserver.ThemeServer;

public class EditorTest extends AppTestBase {
    /**
     * A new server is started per test and stopped in stopServer.
     */
    ThemeServer server;

    /** The catalogue cached as the home screen caches what it fetched (Trending, Love, Nature). */
    @Before
    public void cacheCatalogue() throws Exception {
        server = ThemeServer.start();
        // The app's data directory is created before parsing, so files written under it while the
        // catalogue is cached have a parent directory.
        new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName()).mkdirs();
        try (InputStream in = new URL(server.baseUrl() + "getallthemes").openStream()) {
            // parseThemes is called for its caching effect; its return value is dropped.
            new ThemeJsonParser().parseThemes(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        MyApplication.selectedTab = 0;
        // selectedTab and queueItems are statics, so values left by an earlier test would change
        // the tab restored and the Arrange result.
        MyApplication.queueItems.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The editor as the consent screen opens it, with its theme tabs loaded as a picked theme does. */
    static UnityPlayerActivity openEditor() {
        UnityPlayerActivity editor = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // setup() takes the activity through create, start and resume; loadOfflineData then builds
        // the theme tabs from the cache.
        editor.loadOfflineData();
        idle();
        return editor;
    }

    static String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Each call consumes one recorded start. It returns null when nothing more was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    static String tabTitle(UnityPlayerActivity editor, int i) {
        return ((TextView) editor.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.textView1)).getText().toString();
    }

    static ThemeGridFragment page(UnityPlayerActivity editor, int i) {
        // This is the tag FragmentPagerAdapter gives its pages, "android:switcher:<pager
        // id>:<position>". It yields null for a page not yet created.
        return (ThemeGridFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
    }

    @Test
    public void editorHoldsUnityUnderHomeAndCreateThenExportTellUnity() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted beforehand so the size check proves that opening the editor
        // clears existing notifications.
        notifications.notify(1, new Notification());
        UnityPlayerActivity editor = openEditor();
        assertEquals(0, shadowOf(notifications).size());
        // Opening the editor starts the home screen (MainActivity) on top of it.
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertSame(editor.unityPlayer, ((FrameLayout) editor.findViewById(R.id.fram_main)).getChildAt(0));
        assertEquals(3, editor.tabLayout.getTabCount());
        assertEquals("Trending", tabTitle(editor, 0));
        assertEquals("Love", tabTitle(editor, 1));
        // The Trending page of the served catalogue holds 2 themes.
        assertEquals(2, page(editor, 0).recyclerView.getAdapter().getItemCount());
        FirebaseMessaging.subscribedTopics.clear();
        // The "registrationComplete" broadcast is what makes the editor subscribe to "global".
        LocalBroadcastManager.getInstance(editor).sendBroadcast(new Intent("registrationComplete"));
        idle();
        assertTrue(FirebaseMessaging.subscribedTopics.contains("global"));

        // The first tap on Create switches to edit mode, relabels the button Export, shows the
        // bottom menu and hides the themes panel.
        editor.btnCreate.performClick();
        assertEquals("Export", editor.btnCreate.getText().toString());
        assertEquals(View.VISIBLE, editor.clBottomMenu.getVisibility());
        assertEquals(View.GONE, editor.clThemes.getVisibility());
        // The second tap, now Export, shows the recording ad strip and hides the toolbar. Exactly
        // two Unity messages result, in this order.
        editor.btnCreate.performClick();
        assertEquals(View.VISIBLE, editor.llBottomRecordingAd.getVisibility());
        assertEquals(View.GONE, editor.rlToolbar.getVisibility());
        assertEquals("[SetResolution.Create(), SelectImage.CreateVideo()]", unityMessages().toString());
    }

    @Test
    public void editMenuTellsUnityOrOpensItsScreens() {
        UnityPlayerActivity editor = openEditor();
        // This drains the MainActivity start made by opening the editor, so later reads see only
        // starts caused by taps.
        nextStarted();
        editor.btnCreate.performClick();
        editor.llAddText.performClick();
        editor.llAddImage.performClick();
        // Add Music opens the local music screen. The expected Unity messages below show Add Text
        // and Add Image each send one message.
        editor.llAddMusic.performClick();
        assertEquals(LocalMusicPagerActivity.class.getName(), nextStarted());

        editor.llArrange.performClick();
        // With an empty queue, Arrange only shows a toast and starts nothing.
        assertEquals("Please select photos!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        MyApplication.queueItems.add("/photos/1.jpg");
        editor.llArrange.performClick();
        Intent arrange = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageSwapActivity.class.getName(), arrange.getComponent().getClassName());
        // With one queued photo, Arrange opens ImageSwapActivity with IS_FROM_PREVIEW set to 1.
        assertEquals(1, arrange.getIntExtra("IS_FROM_PREVIEW", 0));

        editor.llThemes.performClick();
        assertEquals(View.VISIBLE, editor.clThemes.getVisibility());
        assertEquals(View.GONE, editor.clBottomMenu.getVisibility());
        assertTrue(editor.ivTheme.isSelected());
        // Closing the themes panel undoes what opening it did: panels swap back and the theme icon
        // is deselected.
        editor.ivCloseTheme.performClick();
        assertEquals(View.GONE, editor.clThemes.getVisibility());
        assertEquals(View.VISIBLE, editor.clBottomMenu.getVisibility());
        assertFalse(editor.ivTheme.isSelected());

        editor.ivBack.performClick();
        assertEquals("[SetResolution.Create(), SelectImage.OpenTextEditor(), SelectImage.OpenImageSelection(), "
                + "SelectImage.pausecamera(), SelectImage.pausecamera(), SelectImage.OnBack()]", unityMessages().toString());
    }

    @Test
    public void tabsAreBuiltOnceThenTheSelectedTabIsRestored() {
        UnityPlayerActivity editor = openEditor();
        // The adapter is kept so a later check can prove the second load reuses it rather than
        // building new tabs.
        Object adapter = editor.pagerAdapter;
        editor.btnCreate.performClick();
        MyApplication.selectedTab = 2; // the tab the home screen's list was on
        // The second load keeps the same adapter and 3 tabs, moves the pager to selectedTab 2, and
        // returns the button to Create with the themes panel shown.
        editor.loadOfflineData();
        idle();
        assertSame(adapter, editor.pagerAdapter);
        assertEquals(3, editor.tabLayout.getTabCount());
        assertEquals(2, editor.viewPager.getCurrentItem());
        assertEquals("Create", editor.btnCreate.getText().toString());
        assertEquals(View.VISIBLE, editor.clThemes.getVisibility());
    }

    @Test
    public void categoryPagesListACachedBundleUrlWithoutADotAndStayBlankOnACacheThatDoesNotParse() {
        // The Love cache has ".zip" removed from its bundle URLs yet still lists 3 themes. The
        // Nature cache is valid JSON holding only an Id, and the test expects that page to stay
        // empty.
        ThemeJsonCache.saveThemeJson(ThemeJsonCache.loadThemeJson("Love").replace(".zip", ""), "Love");
        ThemeJsonCache.saveThemeJson("[{\"Id\":201}]", "Nature");
        UnityPlayerActivity editor = openEditor();
        editor.viewPager.setCurrentItem(1);
        // idle() follows each page switch before the page's list is read.
        idle();
        assertEquals(3, page(editor, 1).recyclerView.getAdapter().getItemCount());
        editor.viewPager.setCurrentItem(2);
        idle();
        assertTrue(page(editor, 2).themeItems.isEmpty());
    }

    /** How many receivers log a push message sent now. */
    static int pushHeard(Context context) {
        // Each receiver that hears the broadcast logs under tag "key", so the change in log count
        // is the number of receivers reached.
        int before = ShadowLog.getLogsForTag("key").size();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pushNotification").putExtra("message", "hello"));
        idle();
        return ShadowLog.getLogsForTag("key").size() - before;
    }

    /**
     * The editor hears a push broadcast once however often it resumed, and no more once destroyed.
     * Editors of earlier tests in this process hear it too, so what this one adds is compared.
     */
    @Test
    public void pushBroadcastsReachTheEditorOnceUntilItIsDestroyed() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The baseline includes editors from earlier tests that are still registered in this
        // process.
        int heard = pushHeard(controller.get());
        controller.pause().resume();
        // A pause and resume must not register a second receiver, so the count is unchanged.
        assertEquals(heard, pushHeard(controller.get()));
        controller.pause().stop().destroy();
        // Destroying the editor removes exactly its own receiver, so one fewer hears the
        // broadcast.
        assertEquals(heard - 1, pushHeard(controller.get()));
    }

    @Test
    public void downloadProgressReachesTheGridPages() throws Exception {
        UnityPlayerActivity editor = openEditor();
        // The first Trending theme is downloadable from the server; success leaves progress at
        // 100, the theme offline and not downloading.
        ThemeItem item = (ThemeItem) page(editor, 0).themeItems.get(0);
        new ThemeDownloader(item);
        waitFor(() -> item.isAvailableOffline());
        assertFalse(item.isDownloading());
        assertEquals(100, item.progress);

        ThemeItem missing = (ThemeItem) page(editor, 0).themeItems.get(1);
        // A bundle path the server does not have makes the download fail with the no-connection
        // toast, and both flags stay false.
        missing.setBundleUrl(server.baseUrl() + "themes/none.zip");
        new ThemeDownloader(missing);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(editor.getString(R.string.no_internet_con), ShadowToast.getTextOfLatestToast());
        assertFalse(missing.isDownloading());
        assertFalse(missing.isAvailableOffline());
    }
}
