/*
 * Lets the user reorder the images queued in MyApplication.queueItems by dragging them in a
 * three-column grid, then sends the chosen order to Unity. onCreate binds views, prepares an
 * interstitial ad and a bottom banner, and, when the queue is not empty, copies it into
 * originalImages and selectedImages and attaches a drag-only ItemTouchHelper. onMoved asks
 * SwapGridAdapter to swap the two items and records the smallest touched position on the
 * application. The done menu item shows the interstitial when ads are enabled; the ad's close or
 * failure, or skipping the ad, leads to applySelection. applySelection finishes at once when
 * originalImages equals selectedImages, and otherwise joins the paths with '?' and sends them to
 * Unity.
 */
package com.example.landscapepkmaster.foldergallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.customads.CustomBannerSmall;
import com.example.landscapepkmaster.foldergallery.view.EmptyRecyclerView;
import com.pkmaster.pkfilms.R;
import com.unity3d.player.UnityPlayer;

import ads.AdConfig;
import ads.InterstitialAdManager;

import java.util.ArrayList;

import app.gallerypicker.SwapGridAdapter;

import model.CropEntry;

import app.log.AppLog;

import u4.AppInitializer;

public class ImageSwapActivity extends AppCompatActivity {

    public EmptyRecyclerView recyclerView;
    public SwapGridAdapter adapter;
    /**
     * Static, so it stays true for the rest of the process once setupViews has run.
     */
    public static boolean isInitialized;

    public boolean fromPreview = false;
    public MyApplication application;
    public TextView titleText;
    public Toolbar toolbar;
    public InterstitialAdManager interstitialAd;
    /**
     * A raw list; applySelection casts each element to CropEntry, so it must hold only CropEntry
     * objects.
     */
    public ArrayList selectedImages = new ArrayList<>();
    public ArrayList originalImages;

    /**
     * Called from the ad listener's onAdClosed and onAdFailed; it forwards to onSelectionDone.
     */
    public static void invokeSelectionDone(ImageSwapActivity activity) {
        activity.onSelectionDone();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppInitializer.init(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movie_album);

        // Only whether the extra is present matters, not its value.
        fromPreview = getIntent().hasExtra("extra_from_preview");
        application = MyApplication.getInstance();
        application.isEditMode = true;

        // Must run before setupViews, which uses toolbar and recyclerView.
        bindViews();

        setupInterstitialAd();

        loadBottomBanner();

        // With an empty queue the activity shows a toast and leaves through onBackPressed, which
        // also finishes it.
        if (MyApplication.queueItems.size() > 0) {
            setupViews();
            onAlbumLoaded();
        } else {
            Toast.makeText(this, "Album not Created yet!", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    public final void setupViews() {

        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Clearing first keeps a repeated setup from adding the queue twice.
        if (selectedImages.size() > 0) {
            selectedImages.clear();
        }
        // A separate list holding the queue's order at setup time, which applySelection compares
        // against.
        originalImages = new ArrayList<>(MyApplication.queueItems);

        selectedImages.addAll(originalImages);

        setupRecyclerView();

        // Attached after setupRecyclerView so the helper works with the recycler that already has
        // its adapter.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        isInitialized = true;

        applyToolbarTitleFont();
    }

    public final void onAlbumLoaded() {
    }

    public final void bindViews() {
        recyclerView = (EmptyRecyclerView) findViewById(R.id.rvVideoAlbum);
        titleText = (TextView) findViewById(R.id.tvTitleTextAppName);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Set before setupViews hands the toolbar to setSupportActionBar, so that title is the one
        // shown.
        this.toolbar.setTitle("Swap Images");

    }

    public final void applySelection() {

        // ArrayList.equals compares elements pairwise in order. An unchanged order finishes
        // without messaging Unity.
        if (originalImages.equals(selectedImages)) {
            AppLog.debug("ArrayCheck", "Both Equal");
            finish();
        } else if (selectedImages.size() == 0) {
            Toast.makeText(this, "Please Select Image!", Toast.LENGTH_SHORT).show();
        } else {
            // Image paths are joined with '?' for Unity
            String path = null;
            for (int i = 0; i < selectedImages.size(); i++) {
                if (i == 0) {
                    path = ((CropEntry) selectedImages.get(i)).getPath();
                } else {
                    path = path + "?" + ((CropEntry) selectedImages.get(i)).getPath();
                }
            }
            // The queue now refers to selectedImages itself, not to a copy.
            MyApplication.queueItems = selectedImages;
            AppLog.debug("Theme", "Path : " + path);
            UnityPlayer.UnitySendMessage("SelectImage", "GetSelectedImgPath", path);
            // Any image selection activity held in MyApplication is also closed, so both screens
            // are gone.
            if (MyApplication.imageSelection != null) {
                MyApplication.imageSelection.finish();
            }
            finish();
        }
    }

    public final void loadBottomBanner() {
        CustomBannerSmall bannerSmall = findViewById(R.id.customBannerBottom);
        // The strings are remote configuration key names passed to the banner loader.
        bannerSmall.loadBanner(this, "remote_swapimage_activity_banner_bottom_type", "remote_banner_id", "remote_native_id");
    }

    public final void setupInterstitialAd() {
        this.interstitialAd = new InterstitialAdManager(this);
        // Like the banner, the ad is loaded by remote configuration key names.
        this.interstitialAd.loadAd("remote_swapimage_activity_inter_ad_on_off", "remote_inter_id");
        this.interstitialAd.setListener(new InterstitialAdManager.InterstitialListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Closing the ad completes the done action.
                ImageSwapActivity.invokeSelectionDone(ImageSwapActivity.this);
            }

            @Override
            public void onAdFailed() {
                // A failed ad also completes the done action, so the selection is still applied.
                ImageSwapActivity.invokeSelectionDone(ImageSwapActivity.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug("WEWE", "onActivityResult() called");
    }

    public final void onSelectionDone() {
        applySelection();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Counted on every back press, including the one made when the queue is empty.
        MyApplication.actionCount++;

        // Only with the "IS_FROM_PREVIEW" extra is Unity sent GetNullReImageSelect with an empty
        // string. This key differs from the one read into fromPreview.
        if (getIntent().hasExtra("IS_FROM_PREVIEW")) {
            UnityPlayer.UnitySendMessage("SelectImage", "GetNullReImageSelect", "");
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_swap_images, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts the same as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menu_done_swap) {
            MyApplication.actionCount++;
            // When ads are disabled or no ad manager exists, the selection is applied at once.
            // Otherwise it waits for the listener's onAdClosed or onAdFailed.
            if (AdConfig.instance.isEnabled()) {
                if (this.interstitialAd != null) {
                    this.interstitialAd.showAd();
                } else {
                    onSelectionDone();
                }
            } else {
                onSelectionDone();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.recyclerView != null) {
            // Halts any running fling when the activity leaves the foreground.
            this.recyclerView.stopScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.application.isEditMode = true;

        if (this.adapter != null) {
            // Rebinds every cell on return in case the data changed while paused.
            this.adapter.notifyDataSetChanged();
        }
    }

    public void applyFont(Context mContext, TextView tv) {
        // Loads the font from assets on every call.
        Typeface mTypeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/Poppins_Regular.ttf");
        tv.setTypeface(mTypeFace);
    }

    // Drag to reorder the selected images
    public ItemTouchHelper.Callback swipeCallback = new ItemTouchHelper.Callback() {
        // Left empty because getMovementFlags enables no swipe directions.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only drag flags are set: any of the four directions, no swipe. So a move is possible
            // in every direction but a swipe never starts.
            return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override //Set up for move to another position
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Accepting every move means onMoved runs for each step of a drag.
            return true;
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            adapter.swapItems(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // Keeps the smallest position touched. For example, minChangedPosition 5 with a move from 3 to 1
            // gives 1.
            application.minChangedPosition = Math.min(application.minChangedPosition, Math.min(fromPos, toPos));
            MyApplication.imagesSwapped = true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int state) {
            // When a drag ends, the whole grid is rebound to show the final order.
            if (state == ItemTouchHelper.ACTION_STATE_IDLE) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public final void setupRecyclerView() {

        // Three columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        this.adapter = new SwapGridAdapter(this);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list_empty view is attached as the empty view, for when the adapter has no items.
        this.recyclerView.setEmptyView(findViewById(R.id.list_empty));
        this.recyclerView.setAdapter(this.adapter);
    }

    public void applyToolbarTitleFont() {
        // The first TextView whose text equals the toolbar title gets size 18 and the Poppins
        // font, and the loop stops there. Without a match nothing changes.
        for (int i = 0; i < this.toolbar.getChildCount(); i++) {
            View view = this.toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                if (tv.getText().equals(this.toolbar.getTitle())) {
                    tv.setTextSize(18.0f);
                    applyFont(this, tv);
                    return;
                }
            }
        }
    }
}
