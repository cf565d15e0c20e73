/*
 * Robolectric tests of downloading a theme and handing it to Unity from three screens: the home
 * list (ThemeListFragment with ThemeAdapter2 rows), the editor grid (ThemeGridFragment) and the
 * preview grid (ShareVideoPlayerActivity). A tap starts a download served by the test server. The
 * test polls until the item reports itself available offline, then idles the main looper so the
 * rows' views update. A second tap unpacks the archive under StorageHelper.storagePath and sends
 * Unity an AssetBundle message, which bundlesSent collects. Broken or deleted archives must send
 * nothing.
 */
package themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.example.landscapepkmaster.activity.MainActivity;
import com.example.landscapepkmaster.activity.ShareVideoPlayerActivity;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.pkmaster.pkfilms.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.adapter.PreviewThemeAdapter;
import app.adapter.ThemeAdapter;
import app.adapter.ThemeAdapter2;
import app.fragment.ThemeGridFragment;
import app.fragment.ThemeListFragment;
import app.gallerypicker.model.ImageItem;
import app.log.StorageHelper;
import app.model.ThemeItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Downloading a theme and using it, from the home list, the editor grid and the preview grid. */
public class ThemeUseTest extends ThemesTestBase {

    /**
     * Casts the holder at that adapter position; a row that is not laid out gives null and the
     * next click fails.
     */
    static ThemeAdapter2.ThemeHolder row(ThemeListFragment list, int position) {
        return (ThemeAdapter2.ThemeHolder) list.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Keeps only the AssetBundle messages, in the order they were sent.
     */
    static List<String> bundlesSent() {
        return unityMessages().stream().filter(m -> m.startsWith("AssetBundle.")).collect(Collectors.toList());
    }

    /** The tag Unity gets for Rose Glow (id 101, 5 photos, object RoseGlow, version 1, free), unpacked in dir. */
    static String roseGlowTag(String dir) {
        return "AssetBundle.DownloadAssetBundle(101?" + dir + "/RoseGlow.unity3d?" + dir + "/rose_glow.mp3?5?RoseGlow?1?0)";
    }

    @Test
    public void homeListDownloadsAThemeAndCreateHandsItToUnityAndReloadsTheEditor() throws Exception {
        UnityPlayerActivity editor = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Seven photos are queued, more than Rose Glow's five; after Create only 5 remain, so the
        // selection is cut to the theme's photo count.
        for (int i = 0; i < 7; i++) {
            MyApplication.getInstance().addItem(new ImageItem());
        }
        MainActivity home = startHome();
        ThemeListFragment trending = (ThemeListFragment) page(home, 0);
        ThemeItem roseGlow = (ThemeItem) trending.themeItems.get(0);
        row(trending, 0).downloadButton.performClick();
        // The download finishes off the main thread, so the test polls for it and then idles to
        // run the posted view updates.
        waitFor(roseGlow::isAvailableOffline);
        idle();
        assertTrue(new File(StorageHelper.storagePath, "RoseGlow.zip").isFile());
        // The finished-downloads preference holds the archive names as a list string.
        assertEquals("[RoseGlow.zip]", prefs.getString("pref_key_download_done", ""));
        assertEquals(View.VISIBLE, row(trending, 0).createButton.getVisibility());
        // Only the downloaded row changes to Create; the next row still offers its download.
        assertEquals(View.VISIBLE, row(trending, 1).downloadButton.getVisibility());

        row(trending, 0).createButton.performClick();
        // The archive is unpacked into a folder named after the theme's title, space included.
        String dir = StorageHelper.storagePath + "/Rose Glow";
        assertEquals(Arrays.asList(roseGlowTag(dir)), bundlesSent());
        assertTrue(new File(dir, "RoseGlow.unity3d").isFile());
        assertEquals(5, MyApplication.selectedImages.size());
        assertTrue(home.isFinishing());
        // Create finishes the home screen and has the editor rebuild its three tabs.
        assertEquals(3, tabs(editor).getTabCount());
    }

    @Test
    public void aDownloadReachesTheSameThemeInEveryOpenListAndEachListUsesIt() throws Exception {
        MainActivity home = startHome();
        UnityPlayerActivity editor = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        editor.loadOfflineData();
        ShareVideoPlayerActivity preview = Robolectric.buildActivity(ShareVideoPlayerActivity.class).setup().get();
        idle();
        ThemeGridFragment grid = (ThemeGridFragment) page(editor, 0);
        // The first and second items of each of the three screens' lists are checked, so one
        // download must update every list.
        List<ArrayList> lists = Arrays.asList(((ThemeListFragment) page(home, 0)).themeItems, grid.themeItems, preview.templateItems);

        ((ThemeAdapter.ThemeViewHolder) grid.recyclerView.findViewHolderForAdapterPosition(0)).image.performClick();
        // The tap is made in the editor grid, but the test waits on the preview list's item.
        waitFor(() -> ((ThemeItem) preview.templateItems.get(0)).isAvailableOffline());
        idle();
        for (ArrayList list : lists) {
            ThemeItem roseGlow = (ThemeItem) list.get(0);
            ThemeItem other = (ThemeItem) list.get(1);
            assertTrue(roseGlow.isAvailableOffline() && !roseGlow.isDownloading());
            // A finished item reads 100, and the untouched second item stays at 0.
            assertEquals(100, roseGlow.progress);
            assertFalse(other.isAvailableOffline() || other.isDownloading());
            assertEquals(0, other.progress);
        }

        // The editor grid uses it, then the preview grid, which also closes itself and the home screen.
        ((ThemeAdapter.ThemeViewHolder) grid.recyclerView.findViewHolderForAdapterPosition(0)).image.performClick();
        ((PreviewThemeAdapter.PreviewHolder) preview.templateRecyclerView.findViewHolderForAdapterPosition(0)).image.performClick();
        String dir = StorageHelper.storagePath + "/Rose Glow";
        // Two identical tags: one from the editor grid's tap and one from the preview grid's.
        assertEquals(Arrays.asList(roseGlowTag(dir), roseGlowTag(dir)), bundlesSent());
        assertTrue(preview.isFinishing() && home.isFinishing());
    }

    @Test
    public void aThemeWhoseArchiveIsCutShortOrGoneIsNotHandedToUnityWithTheLastThemesFiles() throws Exception {
        MainActivity home = startHome();
        ShareVideoPlayerActivity preview = Robolectric.buildActivity(ShareVideoPlayerActivity.class).setup().get();
        ThemeListFragment trending = (ThemeListFragment) page(home, 0);
        // The themes are downloaded one after the other; each wait also needs downloadInProgress
        // false so the next tap is not refused.
        for (int i = 0; i < 2; i++) {
            ThemeItem item = (ThemeItem) trending.themeItems.get(i);
            row(trending, i).downloadButton.performClick();
            waitFor(() -> item.isAvailableOffline() && !MyApplication.downloadInProgress);
            idle();
        }
        String dir = StorageHelper.storagePath + "/Rose Glow";
        File sunsetHills = new File(StorageHelper.storagePath, "SunsetHills.zip");

        // The home list uses Rose Glow, then Sunset Hills, whose archive was cut short.
        row(trending, 0).createButton.performClick();
        // Keeps only the first 40 bytes, so the archive cannot be unpacked.
        Files.write(sunsetHills.toPath(), Arrays.copyOf(Files.readAllBytes(sunsetHills.toPath()), 40));
        row(trending, 1).createButton.performClick();
        // The preview grid uses Rose Glow, then Sunset Hills, whose archive is gone.
        ((PreviewThemeAdapter.PreviewHolder) preview.templateRecyclerView.findViewHolderForAdapterPosition(0)).image.performClick();
        // Checked so the last tap is sure to find no archive at all.
        assertTrue(sunsetHills.delete());
        ((PreviewThemeAdapter.PreviewHolder) preview.templateRecyclerView.findViewHolderForAdapterPosition(1)).image.performClick();
        // Only Rose Glow's two uses reach Unity; neither Sunset Hills tap sends a tag, not even
        // one with Rose Glow's files.
        assertEquals(Arrays.asList(roseGlowTag(dir), roseGlowTag(dir)), bundlesSent());
    }

    @Test
    public void failedDownloadPutsTheThemeBackToDownload() throws Exception {
        MainActivity home = startHome();
        ThemeListFragment trending = (ThemeListFragment) page(home, 0);
        ThemeItem roseGlow = (ThemeItem) trending.themeItems.get(0);
        // The server is stopped before the tap, so the download fails.
        server.stop();
        row(trending, 0).downloadButton.performClick();
        // No progress to poll for, so the test waits for the download flag to clear.
        waitFor(() -> !MyApplication.downloadInProgress);
        idle();
        assertEquals(home.getString(R.string.no_internet_con), ShadowToast.getTextOfLatestToast());
        assertFalse(roseGlow.isAvailableOffline() || roseGlow.isDownloading());
        // The row goes back to its download button, neither offline nor downloading.
        assertEquals(View.VISIBLE, row(trending, 0).downloadButton.getVisibility());
    }
}
