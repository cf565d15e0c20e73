/*
 * Theme grid page driven by LazyLoadFragment: the first visible show calls lazyLoad, which goes
 * through refreshPage to one of the two loaders, then syncItems, then setupAdapter. setupAdapter
 * refreshes each item's offline flags from the files on disk and builds a ThemeAdapter. Download
 * callbacks find items by file name, ignoring case and skipping ad items, set the downloading,
 * offline and progress fields on the shared ThemeItem objects, and refresh the matching rows. The
 * loaders and callbacks need the views and layoutManager set in onCreateView, and setupAdapter and
 * markOfflineAvailable also need the context stored by onAttach.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.foldergallery.view.EmptyRecyclerView;

import java.io.File;
import java.util.ArrayList;

import app.adapter.ThemeAdapter;
import app.log.AppLog;
import app.log.DensityUtils;
import app.log.SlideshowPrefs;
import app.log.ThemeJsonCache;
import app.model.ThemeItem;
import app.theme.ThemeJsonParser;

/**
 * Two-column theme grid filled from cached JSON when the page is first shown. Items are staged in
 * pendingItems, then copied by syncItems into themeItems, the list the adapter shows.
 */
public class ThemeGridFragment extends LazyLoadFragment {

    public static SlideshowPrefs prefs;
    public ThemeAdapter adapter;
    /**
     * Cache key passed to ThemeJsonCache.loadThemeJson by both loaders, and handed to the adapter
     * together with pageType.
     */
    public String categoryName;
    public EmptyRecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public Context context;
    public RelativeLayout blankLayout;
    /**
     * 0 selects the WhatsNew path in refreshPage. Any other value, including the -1 left by the
     * no-arg constructor, selects the category path.
     */
    public int pageType = -1;
    public String[] placeholders = {"Problem"};


    /**
     * Raw lists whose elements are cast to ThemeItem on every read, so anything else stored here
     * throws ClassCastException. After syncItems, both lists refer to the same ThemeItem objects.
     */
    public ArrayList themeItems = new ArrayList<>();
    public ArrayList pendingItems = new ArrayList<>();
    public boolean isLoading = false;

    public float progress = -1;

    public boolean animateEnabled = true;

    /**
     * setupAdapter sets this to 0 when exactly one item is held. With more items it keeps whatever
     * value it had before.
     */
    public int selectedIndex = -1;

    public ThemeJsonParser jsonParser = new ThemeJsonParser();


    /**
     * Leaves categoryName null and pageType -1, so refreshPage takes the category path and looks
     * up a null key.
     */
    public ThemeGridFragment() {

    }

    public ThemeGridFragment(String categoryName, int pageType) {
        this.categoryName = categoryName;
        this.pageType = pageType;
    }

    /**
     * Runs through LazyLoadFragment the first time the page is visible with a view, and again only
     * after resetState has armed the load once more.
     */
    @Override
    public void lazyLoad() {
        refreshPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }

    public final void initLayout() {
    }


    /**
     * pageType 0 always reparses the "WhatsNew" section. Other types reparse only while themeItems
     * is empty; otherwise the adapter is rebuilt from the items already held.
     */
    public void refreshPage() {

        if (pageType == 0) {
            loadWhatsNew();
        } else {

            // Once items are held, the JSON is not read again. The adapter is still rebuilt, which
            // also refreshes the offline flags from disk.
            if (themeItems != null && themeItems.size() == 0) {
                loadOfflineCategory();
            } else {
                setupAdapter();
                // Safe to touch here because lazyLoad only runs after onViewCreated, by which time
                // onCreateView has set blankLayout.
                blankLayout.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Replaces the contents of themeItems with the items in pendingItems. Any exception is
     * swallowed, which can leave themeItems cleared or only partly copied.
     */
    public void syncItems() {
        AppLog.debug("NativeAd", "Inser FB Data Call");
        try {

            MyApplication.getInstance().getRemoteString("remote_main_activity_adapter_banner_type");
            if (themeItems == null) {
                themeItems = new ArrayList<>();
            }
            // Cleared first so that repeated calls replace the contents instead of appending
            // duplicates. Only references are copied, so a flag set through either list shows in
            // the other.
            themeItems.clear();


            if (pendingItems.size() > 0) {
                for (int i = 0; i < pendingItems.size(); i++) {
                    themeItems.add((ThemeItem) pendingItems.get(i));
                }
            }


        } catch (Exception e) {

        }
    }


    /**
     * Reads the "data" section of this category's cached JSON. With no cached JSON nothing
     * changes. A null parse result leaves pendingItems empty, while themeItems and the adapter
     * stay as they were.
     */
    public void loadOfflineCategory() {

        AppLog.debug("WWW", "manageOfflineCatData() called");

        String catJson = ThemeJsonCache.loadThemeJson(this.categoryName);

        if (catJson != null) {
            if (pendingItems == null)
                pendingItems = new ArrayList<>();

            pendingItems.clear();

            ArrayList catItems = ThemeJsonCache.parseThemeItems(catJson, "data");
            if (catItems == null) {
                return;
            }
            pendingItems.addAll(catItems);

            AppLog.debug("TagSize", " ->" + pendingItems.size());
            // Order matters: setupAdapter reads themeItems and returns early when it is empty, so
            // the copy has to happen first.
            syncItems();
            blankLayout.setVisibility(View.GONE);
            setupAdapter();
        }
    }

    /**
     * Redraws every row from the current themeItems. This is a no-op before the first adapter is
     * built.
     */
    public void notifyDataChanged() {
        if (adapter != null) {

            adapter.notifyDataSetChanged();
        }

    }


    /**
     * Scans the whole list, not only the visible rows, and marks every matching non-ad item as
     * offline and no longer downloading. Matching ignores case, so "Rain.zip" and "rain.zip" both
     * match. The row refresh is posted through context cast to Activity, so this needs an attached
     * Activity.
     */
    public void markOfflineAvailable(String fileName) {
        if (layoutManager == null || adapter == null)
            return;

        layoutManager.findFirstVisibleItemPosition();
        layoutManager.findLastVisibleItemPosition();


        if (recyclerView != null) {
            for (int i = 0; i < themeItems.size(); i++) {
                if (!((ThemeItem) themeItems.get(i)).isAd()) {
                    if (((ThemeItem) themeItems.get(i)).getFileName().equalsIgnoreCase(fileName)) {
                        ((ThemeItem) themeItems.get(i)).setDownloading(false);
                        ((ThemeItem) themeItems.get(i)).setAvailableOffline(true);


                        // Copied to a final local so the Runnable captures this iteration's
                        // position.
                        final int index = i;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(index);
                            }
                        });


                    }
                }
            }


        }


    }


    /**
     * Clears the offline and downloading flags of matching non-ad items. Only the first through the
     * last visible positions are checked, and -1 from either one skips the work.
     */
    public void markOfflineUnavailable(String fileName) {
        if (layoutManager == null || adapter == null)
            return;

        int startPosition = layoutManager.findFirstVisibleItemPosition();
        int endPosition = layoutManager.findLastVisibleItemPosition();


        // findFirstVisibleItemPosition and findLastVisibleItemPosition return
        // RecyclerView.NO_POSITION, which is -1, when no item is laid out.
        if (startPosition == -1 || endPosition == -1)
            return;


        if (recyclerView != null) {
            for (int i = startPosition; i <= endPosition; i++) {
                // Keeps the index inside the list: with visible positions 4 to 9 and only 6 items,
                // reads stop after index 5.
                if (i < themeItems.size()) {
                    if (!((ThemeItem) themeItems.get(i)).isAd()) {

                        if (((ThemeItem) themeItems.get(i)).getFileName().equalsIgnoreCase(fileName)) {
                            ((ThemeItem) themeItems.get(i)).setDownloading(false);

                            ((ThemeItem) themeItems.get(i)).setAvailableOffline(false);

                            // Called directly, not posted like in markOfflineAvailable, so callers
                            // must already be on the main thread.
                            adapter.notifyItemChanged(i);
                        }
                    }
                }

            }


        }


    }


    /**
     * Called by setupAdapter before each rebuild. Downloading is cleared for every non-ad item in
     * both branches, so a rebuild during a download resets that flag. For example, a 1,000-byte
     * file for an item whose size is 2,048 is not offline. An exception, such as new File throwing
     * on a null path, ends the loop and leaves the later items unchanged.
     */
    public void updateOfflineStatus() {
        try {
            for (int i = 0; i < themeItems.size(); i++) {
                if (!((ThemeItem) themeItems.get(i)).isAd()) {

                    // An item counts as offline only when the local file is complete
                    File bundleFile = new File(((ThemeItem) themeItems.get(i)).getFilePath());
                    if (bundleFile.exists() && bundleFile.length() == ((ThemeItem) themeItems.get(i)).getFileSize()) {
                        ((ThemeItem) themeItems.get(i)).setDownloading(false);

                        ((ThemeItem) themeItems.get(i)).setAvailableOffline(true);
                    } else {
                        ((ThemeItem) themeItems.get(i)).setDownloading(false);

                        ((ThemeItem) themeItems.get(i)).setAvailableOffline(false);
                    }
                }

            }

        } catch (Exception e) {
            AppLog.debug("OfflineItemAvail", "setAvailableOffline: " + e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * Reads the "WhatsNew" section. A null parse result leaves pendingItems empty, while
     * themeItems and the adapter stay as they were.
     */
    public void loadWhatsNew() {
        AppLog.debug("EEE", "setNewTheamePage() called");
        AppLog.debug("EEE", "CategoryName = " + this.categoryName);

        // Uses the same cache key as the category path. Only the section name given to
        // parseThemeItems differs.
        String jsonText = ThemeJsonCache.loadThemeJson(this.categoryName);

        if (jsonText != null) {

            if (pendingItems == null)
                pendingItems = new ArrayList<>();

            pendingItems.clear();

            AppLog.debug("EEE", "CategoryName = " + this.categoryName);
            AppLog.debug("EEE", "WhatsNew Json = " + jsonText);


            ArrayList newItems = ThemeJsonCache.parseThemeItems(jsonText, "WhatsNew");

            if (newItems == null) {
                AppLog.debug("EEE", "NTRead==null");

            } else {
                AppLog.debug("EEE", "NTRead!=null");

                pendingItems.addAll(newItems);

                AppLog.debug("TagSize", "New ->" + pendingItems.size());

                syncItems();
                blankLayout.setVisibility(View.GONE);
                setupAdapter();
            }
        }


    }


    /**
     * Builds a fresh adapter over themeItems. With an empty list it returns early and keeps any
     * earlier adapter. A lone item is preselected.
     */
    public void setupAdapter() {

        AppLog.debug("TTT", "settingAdapter() called");
        if (themeItems.size() == 0)
            return;


        if (themeItems.size() == 1)
            selectedIndex = 0;


        // Runs even while context is null, so the flags are refreshed from disk whether or not an
        // adapter is then built.
        updateOfflineStatus();

        // context is cleared in onDetach(). While it is null, no adapter is created.
        if (context != null) {

            AppLog.debug("TTT", "settingAdapter -->> mMusicDatas Loop");
            for (int i = 0; i < themeItems.size(); i++) {
                AppLog.debug("TTT", "mMusicDatas(" + i + ")");
                AppLog.debug("TTT", "AssetFileName = " + ((ThemeItem) themeItems.get(i)).getFileName());
                AppLog.debug("TTT", "isDownloading = " + ((ThemeItem) themeItems.get(i)).isDownloading());
                AppLog.debug("TTT", "isAvailableOffline = " + ((ThemeItem) themeItems.get(i)).isAvailableOffline());
            }
            AppLog.debug("TagSize", "Size->" + themeItems.size());


            // A new adapter on every call, built over the live themeItems field. recyclerView must
            // already exist from onCreateView.
            adapter = new ThemeAdapter(this, themeItems, context);

            adapter.setCategory(categoryName, pageType);

            recyclerView.setAdapter(adapter);
        }

    }


    /**
     * Updates matching non-ad items among the first through the last visible positions. Unlike the
     * list page, the view changes are posted through context cast to Activity. The progress value
     * is truncated to int, so 42.7 shows as 42 out of a fixed max of 100.
     */
    public void updateDownloadProgress(String fileName, float mProgress) {
        if (layoutManager == null || adapter == null)
            return;

        final int startPosition = layoutManager.findFirstVisibleItemPosition();
        final int endPosition = layoutManager.findLastVisibleItemPosition();


        if (startPosition == -1 || endPosition == -1)
            return;

        if (recyclerView != null) {

            for (int i = startPosition; i <= endPosition; i++) {
                if (i < themeItems.size()) {
                    if (!((ThemeItem) themeItems.get(i)).isAd()) {

                        if (((ThemeItem) themeItems.get(i)).getFileName().equalsIgnoreCase(fileName)) {
                            ((ThemeItem) themeItems.get(i)).setDownloading(true);

                            ((ThemeItem) themeItems.get(i)).setAvailableOffline(false);

                            ((ThemeItem) themeItems.get(i)).setProgress((int) mProgress);

                            // Null when row i has no view holder bound. The model fields above are
                            // updated either way.
                            ThemeAdapter.ThemeViewHolder holder = (ThemeAdapter.ThemeViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                            // Final copies so the Runnable below can capture the holder and the
                            // progress value.
                            final ThemeAdapter.ThemeViewHolder curHolder = holder;
                            final float value = mProgress;

                            if (holder != null) {

                                // View updates have to run on the main thread
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        curHolder.progressText.setVisibility(View.VISIBLE);
                                        curHolder.progressText.setMaxProgress(100);
                                        AppLog.debug("TagProgress", "-->" + value);
                                        curHolder.progressText.setText("" + (int) value);
                                        curHolder.progressText.setProgress((int) value, 0);
                                    }
                                });
                            }
                        }
                    }
                }

            }
        }


    }


    /**
     * Resets every matching non-ad item in the whole list to downloading at progress 0 and
     * refreshes its row. notifyItemChanged is called directly, so this has to run on the main
     * thread.
     */
    public void onDownloadStarted(String fileName) {
        AppLog.debug("BF", "onProgress() called " + "AnimFileName = " + fileName);
        if (layoutManager == null || adapter == null)
            return;

        layoutManager.findFirstVisibleItemPosition();
        layoutManager.findLastVisibleItemPosition();

        for (int i = 0; i < themeItems.size(); i++) {
            if (!((ThemeItem) themeItems.get(i)).isAd()) {
                if (((ThemeItem) themeItems.get(i)).getFileName().equalsIgnoreCase(fileName)) {
                    ((ThemeItem) themeItems.get(i)).setDownloading(true);
                    ((ThemeItem) themeItems.get(i)).setAvailableOffline(false);
                    ((ThemeItem) themeItems.get(i)).setProgress(0);
                    adapter.notifyItemChanged(i);
                }
            }
        }


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // setupAdapter and markOfflineAvailable depend on this value. onDetach sets it back to
        // null.
        this.context = context;
        // prefs is static, so every instance shares it and the last attached context sets it.
        this.prefs = SlideshowPrefs.getSlideshowPrefs(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.pkmaster.pkfilms.R.layout.fragment_theame_page,
                container, false);

        blankLayout = (RelativeLayout) rootView.findViewById(com.pkmaster.pkfilms.R.id.rl_load_sound_blank);

        this.recyclerView = (EmptyRecyclerView) rootView.findViewById(com.pkmaster.pkfilms.R.id.rv_recycler_view);
        // Two columns. The context comes from onAttach, which runs before onCreateView.
        this.layoutManager = new GridLayoutManager(this.context, 2);

        // 4dp converted to pixels for the screen density, then applied on each side by the
        // decoration.
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtils.dpToPx(this.context, 4.0F)));
        recyclerView.setLayoutManager(this.layoutManager);
        recyclerView.setHasFixedSize(true);


        this.initLayout();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once cleared, setupAdapter builds no adapter until the fragment is attached again.
        this.context = null;

    }

    @Override
    public void onPause() {
        super.onPause();

        // Halts a fling so the list does not keep scrolling while the page is paused.
        if (this.recyclerView != null) {
            this.recyclerView.stopScroll();
        }
    }


    /**
     * Gives every item the same insets regardless of its column: spacing on the left and right,
     * twice spacing below and nothing above. With spacing 12px, neighbouring columns sit 24px
     * apart, 12 + 12, and rows sit 24px apart, 24 + 0.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        public int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing * 2;
            outRect.top = 0;
        }
    }


}
