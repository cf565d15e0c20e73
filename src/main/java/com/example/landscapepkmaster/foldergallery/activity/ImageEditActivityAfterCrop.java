/*
 * Lets the user reorder the cropped images held in MyApplication.queueItems by dragging them in a
 * four-column grid, then sends the final order to Unity. onCreate sets up the window, views and
 * banner ad, and builds the grid and drag handling only when the queue holds at least one entry;
 * otherwise it shows a toast and backs out. Drags go through touchCallback, which swaps adapter
 * items and records in MyApplication both the lowest position touched and that a reorder happened.
 * The done menu item joins the queued paths, posts them to Unity and closes both this screen and
 * MyApplication.imageSelection.
 */
package com.example.landscapepkmaster.foldergallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.core.helper.util.BannerAdLoader;
import app.gallerypicker.SwapGridAdapter;
import app.log.AppLog;
import model.CropEntry;
import u4.AppInitializer;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.foldergallery.view.EmptyRecyclerView;
import com.pkmaster.pkfilms.R;
import com.unity3d.player.UnityPlayer;

public class ImageEditActivityAfterCrop extends AppCompatActivity {
    public Toolbar toolbar;
    public TextView titleText;
    public SwapGridAdapter adapter;
    public MyApplication application;
    public EmptyRecyclerView recyclerView;
    /**
     * Only drag flags are returned by getMovementFlags, so swiping never starts and onSwiped stays
     * empty. onMove accepts every target, leaving each step to onMoved.
     */
    public ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag state, all four directions
            return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // Once a drag ends the whole adapter is refreshed, so every cell redraws in its
                // new order.
                ImageEditActivityAfterCrop.this.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            ImageEditActivityAfterCrop.this.adapter.swapItems(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // Keeps the smallest index touched by any move so far; moving from 5 to 4 while it
            // holds 10 leaves 4.
            ImageEditActivityAfterCrop.this.application.minChangedPosition = Math.min(ImageEditActivityAfterCrop.this.application.minChangedPosition, Math.min(fromPos, toPos));
            MyApplication.imagesReordered = true;
        }
    };

    public void applyFont(Context context, TextView textView) {
        // Loads the typeface from the app's assets on every call; createFromAsset throws if the
        // file is not found.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Poppins_Regular.ttf"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug("WEWE", "onActivityResult() called");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The Unity object SelectMusic is told to run GetNullSong with an empty argument only when
        // the activity was started with the IS_FROM_PREVIEW extra.
        if (getIntent().hasExtra("IS_FROM_PREVIEW")) {
            UnityPlayer.UnitySendMessage("SelectMusic", "GetNullSong", "");
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // AppInitializer and the window flags run before super.onCreate and setContentView, so the
        // window is already configured when the layout is attached.
        AppInitializer.init(this);
        hideSystemUi();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_album);
        getIntent().hasExtra("extra_from_preview");
        this.application = MyApplication.getInstance();
        // isEditMode is set here and again in onResume, so it is true after every return to this
        // screen.
        this.application.isEditMode = true;
        initViews();
        loadBottomAd();
        // setupUi and setupAlbumView run only for a non-empty queue; with an empty queue the
        // adapter is never created, which is why onResume checks it for null.
        if (MyApplication.queueItems.size() > 0) {
            setupUi();
            setupAlbumView();
            return;
        }
        Toast.makeText(this, "Album not Created yet!", Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_swap_images, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The up arrow goes back and the done item sends the images; every item still returns the
        // superclass result.
        if (itemId != android.R.id.home) {
            if (itemId == R.id.menu_done_swap) {
                sendSelectedImages();
            }
        } else {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.application.isEditMode = true;
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public void hideSystemUi() {
        int i = Build.VERSION.SDK_INT;
        // SDK 12 through 18 gets one visibility value and SDK 19 or later another; SDK 11 and
        // below is left unchanged.
        if (i <= 11 || i >= 19) {
            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().getDecorView().setSystemUiVisibility(4102);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(8);
        }
    }

    public final void setupAlbumView() {
    }

    public final void initViews() {
        this.recyclerView = (EmptyRecyclerView) findViewById(R.id.rvVideoAlbum);
        this.titleText = (TextView) findViewById(R.id.tvTitleTextAppName);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle("Swap Images");
    }

    public final void sendSelectedImages() {
        String path = null;
        // With an empty queue only the toast is shown and the screen stays open.
        if (MyApplication.queueItems.size() != 0) {
            int i = 0;
            // Join all image paths with '?' as separator
            while (i < MyApplication.queueItems.size()) {
                if (i == 0) {
                    // The first path starts the string and each later one follows a '?', so
                    // entries a.jpg and b.jpg give "a.jpg?b.jpg"; every entry must be a CropEntry
                    // or the cast fails.
                    path = ((CropEntry) MyApplication.queueItems.get(i)).getPath();
                } else {
                    path = path + "?" + ((CropEntry) MyApplication.queueItems.get(i)).getPath();
                }
                i++;
            }
            AppLog.debug("Theme", "Path : " + path);
            // The joined string goes to the Unity object SelectImage, method GetSelectedImgPath,
            // then the selection screen held in MyApplication and this activity are both closed.
            UnityPlayer.UnitySendMessage("SelectImage", "GetSelectedImgPath", path);
            MyApplication.imageSelection.finish();
            finish();
            return;
        }
        Toast.makeText(this, "Please Select Image!", Toast.LENGTH_SHORT).show();
    }

    public final void setupUi() {
        // setSupportActionBar must come first, because getSupportActionBar is read right after it
        // to show the up arrow.
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.titleText.setText("Swap Images");
        // The gradient runs vertically from the top of the title down one text-size height; the
        // start colour holds for the first 20% of that span, then blends to the end colour, and
        // CLAMP extends the edge colours beyond it.
        LinearGradient linearGradient = new LinearGradient(0.0f, 0.0f, 0.0f, this.titleText.getTextSize(), new int[]{ContextCompat.getColor(this, R.color.app_gradiant_start), ContextCompat.getColor(this, R.color.app_gradiant_end)}, new float[]{0.2f, 1.0f}, Shader.TileMode.CLAMP);
        this.titleText.getPaint().setShader(linearGradient);
        setupRecyclerView();
        // The touch helper is attached after setupRecyclerView, so the grid already has its layout
        // manager and adapter.
        new ItemTouchHelper(this.touchCallback).attachToRecyclerView(this.recyclerView);
        styleToolbarTitle();
    }

    public final void loadBottomAd() {
        BannerAdLoader bannerAdLoader = new BannerAdLoader();
        bannerAdLoader.load(this, R.id.frmlAdBottomContainer);
    }

    public void styleToolbarTitle() {
        // Takes the first TextView child whose text equals the toolbar title set in initViews,
        // gives it 18sp text and the Poppins font, and stops; if no child matches, nothing
        // changes.
        for (int i = 0; i < this.toolbar.getChildCount(); i++) {
            View childAt = this.toolbar.getChildAt(i);
            if (childAt instanceof TextView) {
                TextView textView = (TextView) childAt;
                if (textView.getText().equals(this.toolbar.getTitle())) {
                    textView.setTextSize(18.0f);
                    applyFont(this, textView);
                    return;
                }
            }
        }
    }

    public final void setupRecyclerView() {
        // Four columns; the list_empty view is registered as the grid's empty view before the
        // adapter is set.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        this.adapter = new SwapGridAdapter(this);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setEmptyView(findViewById(R.id.list_empty));
        this.recyclerView.setAdapter(this.adapter);
    }
}
