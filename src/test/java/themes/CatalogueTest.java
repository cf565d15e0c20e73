/*
 * Robolectric tests of how the home screen loads its theme catalogue. Each test starts
 * MainActivity through startHome, which lets the delayed start run and waits until the loading
 * pager is gone. It then checks the tab titles, the JSON kept by ThemeJsonCache, the first-load
 * preference and, through fetches, how many catalogue requests reached the server. ThemesTestBase
 * empties the cache and download folders, resets static app state and points the app at a fresh
 * ThemeServer before each test. Within one test, only the cache and the prefs carry state from one
 * startHome to the next.
 */
package themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;
import com.example.landscapepkmaster.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.pkmaster.pkfilms.R;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.fragment.ThemeListFragment;
import app.log.ThemeJsonCache;
import themeserver.ThemeServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** The theme catalogue on the home screen. */
public class CatalogueTest extends ThemesTestBase {
    /**
     * A one-category tab list named Old, seeded into the cache so a test can tell cached tabs from
     * the server's: "Trending Old" means the cache was shown, "Trending Love Nature" means the
     * server's catalogue.
     */
    private static final String OLD_TABS = "[{\"Id\":\"9\",\"Cat_Name\":\"Old\"}]";

    /**
     * Joins the tab texts with single spaces and puts nothing before index 0, so tabs Trending,
     * Love and Nature give "Trending Love Nature".
     */
    static String titles(TabLayout tabs) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(i == 0 ? "" : " ").append(tabs.getTabAt(i).getText());
        }
        return titles.toString();
    }

    @Test
    public void firstStartFetchesAndStoresTheCatalogueAndShowsTrendingAndEachCategory() throws Exception {
        MainActivity home = startHome();
        // The cache starts empty, so the first start must ask the server exactly once.
        assertEquals(1, fetches());
        assertEquals("Trending Love Nature", titles(tabs(home)));
        // The default passed is true, so a missing key fails this check; only a stored false
        // passes.
        assertFalse(prefs.getBoolean("pref_key_first_load", true));
        // Trending lists the new releases of all categories; each category has its own file.
        assertEquals(2, ((ThemeListFragment) page(home, 0)).themeItems.size());
        assertTrue(ThemeJsonCache.loadThemeJson("Nature").contains("Ocean Drift"));
    }

    @Test
    public void cacheServesUntilItIsThreeHoursOldThenTheCatalogueIsFetchedAgain() throws Exception {
        startHome();
        // 179 minutes is one short of three hours, so the cache still counts as fresh and this
        // second start must not fetch.
        prefs.putString("pref_last_load_time", "" + (System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(179)));
        assertEquals("Trending Love Nature", titles(tabs(startHome())));
        assertEquals(1, fetches());
        // Exactly three hours old counts as expired, so the third start fetches again and the
        // count becomes 2.
        prefs.putString("pref_last_load_time", "" + (System.currentTimeMillis() - TimeUnit.HOURS.toMillis(3)));
        startHome();
        assertEquals(2, fetches());
    }

    @Test
    public void notChangedAnswerKeepsTheCachedCatalogue() throws Exception {
        // The default server is replaced by one serving a copy of its catalogue with the date
        // moved back, so the answer reads as not changed.
        server.stop();
        File older = File.createTempFile("catalogue", ".json");
        older.deleteOnExit();
        String json = new String(Files.readAllBytes(new File(ThemeServer.DEFAULT_CATALOGUE).toPath()), StandardCharsets.UTF_8);
        // The replace only matches this exact date string; if the catalogue held another date, the
        // copy would be unchanged.
        Files.write(older.toPath(), json.replace("2024-05-01 09:00:00", "2000-01-01 00:00:00").getBytes(StandardCharsets.UTF_8));
        server = ThemeServer.start(older).pointAppHere();
        // The cache is seeded before the start, and after the fetch it must still hold OLD_TABS
        // unchanged.
        ThemeJsonCache.saveTabJson(OLD_TABS);
        MainActivity home = startHome();
        assertEquals(1, fetches());
        assertEquals(OLD_TABS, ThemeJsonCache.loadTabJson());
        assertEquals("Trending Old", titles(tabs(home)));
        assertFalse(prefs.getBoolean("pref_key_first_load", true));
    }

    @Test
    public void aCategoryWhoseCacheDoesNotParseStaysBlank() throws Exception {
        startHome();
        // Nature's cached list is overwritten with an entry that has only an Id; the page must
        // stay empty rather than fail.
        ThemeJsonCache.saveThemeJson("[{\"Id\":201}]", "Nature");
        MainActivity home = startHome();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        assertTrue(((ThemeListFragment) page(home, 2)).themeItems.isEmpty());
        // The tab cache written by the first start is still fresh, so only one fetch happens
        // overall.
        assertEquals(1, fetches());
    }

    @Test
    public void failedFetchFallsBackToTheCacheElseTheRetryView() throws Exception {
        // The stopped server's URL is kept and set as themes.baseUrl, so the app connects to a
        // port where nothing listens and the fetch fails.
        String closed = server.baseUrl();
        server.stop();
        System.setProperty("themes.baseUrl", closed);
        MainActivity home = startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llRetry).getVisibility());
        ThemeJsonCache.saveTabJson(OLD_TABS);
        // After the failed fetch, the seeded cache is used instead of the retry view.
        assertEquals("Trending Old", titles(tabs(startHome())));
    }

    @Test
    public void errorStatusOrAnswerThatIsNoObjectEndsOnTheRetryViewAfterOneFetch() throws Exception {
        // Two runs, each answering "[]": status 500, then status 200 with a JSON array where an
        // object is expected; both must end on the retry view.
        for (int status : new int[]{500, 200}) {
            AtomicInteger asked = new AtomicInteger();
            // Port 0 lets the system choose a free loopback port, which is read back for the base
            // URL.
            HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            other.createContext("/", exchange -> {
                asked.incrementAndGet();
                // The declared length of 2 matches the two bytes of "[]".
                exchange.sendResponseHeaders(status, 2);
                exchange.getResponseBody().write("[]".getBytes(StandardCharsets.UTF_8));
                exchange.close();
            });
            other.start();
            System.setProperty("themes.baseUrl", "http://127.0.0.1:" + other.getAddress().getPort() + "/");
            try {
                MainActivity home = startHome();
                assertEquals(View.VISIBLE, home.findViewById(R.id.llRetry).getVisibility());
                // Exactly one request means the app does not retry on its own.
                assertEquals(1, asked.get());
            } finally {
                other.stop(0);
                // Restores the default server as the target so the next run and the base class's
                // teardown see the usual setup.
                server.pointAppHere();
            }
        }
    }

    @Test
    public void withoutNetworkTheRetryViewShowsAndRetryFetchesOnceOnline() throws Exception {
        prefs.putBoolean("pref_key_first_load", false);
        MainActivity home = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so the network can be restored for the second Retry tap.
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        // Removed before loaded() runs the delayed start, so the start finds no network.
        network.setActiveNetworkInfo(null);
        loaded(home);
        assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llRetry).getVisibility());
        home.findViewById(R.id.btnRetry).performClick();
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
        // Neither the start nor the offline Retry tap sent a request.
        assertEquals(0, fetches());

        network.setActiveNetworkInfo(online);
        home.findViewById(R.id.btnRetry).performClick();
        // Retry's fetch answers on the server's thread, so the test polls until the three tabs
        // appear.
        waitFor(() -> tabs(home).getTabCount() == 3);
        assertEquals(View.GONE, home.findViewById(R.id.llRetry).getVisibility());
    }
}
