/*
 * Lists the videos this app saved under its Movies subfolder and lets the user play, delete or
 * leave them. onCreate binds the views, and setupToolbar then calls loadVideos to fill videoList
 * from MediaStore before setupRecyclerView reads its size, so those calls must stay in that order.
 * videoList is shared by the adapter, the delete flow and the play flow, and it can hold ad
 * placeholder items. Deletion is split in two: deleteVideo stores the row and launches the system
 * request, and onDeleteResult removes that row only after the request succeeds. Back and Up may
 * show an interstitial ad first, and both end in finishToTarget.
 */
package com.example.landscapepkmaster.activity;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.customads.CustomBannerSmall;
import com.pkmaster.pkfilms.R;

import androidx.activity.result.contract.ActivityResultContracts;

import base.BaseActivity;

import app.adapter.CreationAdapter;

import ads.AdConfig;
import ads.InterstitialAdManager;

import model.VideoItem;

import app.log.AppLog;
import app.log.MediaDeleter;
import app.log.StoragePaths;

import u4.AppInitializer;

import java.io.File;
import java.util.ArrayList;

public class MyCreationActivity extends BaseActivity {
    /**
     * Row index kept between deleteVideo and onDeleteResult, because the result callback receives
     * no position of its own.
     */
    public int deletePosition;
    public InterstitialAdManager interstitialAd;
    public Button createNowButton;
    public LinearLayout noVideoLayout;
    public RecyclerView recyclerView;
    public TextView titleTextView;
    public CreationAdapter adapter;
    /**
     * Rows shown on screen: real videos plus any placeholder items with isAd set that
     * refreshVideoList inserts.
     */
    public ArrayList<VideoItem> videoList;
    public Toolbar toolbar;
    /**
     * Position of the chosen video in a list with the ad slots left out, computed by playVideoAt.
     */
    public int videoIndex;
    /**
     * Emptied by loadVideos; removeVideoAt drops entries from it by URI.
     */
    public ArrayList<VideoItem> selectedVideos;

    // Receives the outcome of the system delete request
    public final ActivityResultLauncher deleteLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
            result -> onDeleteResult((ActivityResult) result));

    /**
     * Only a confirmed delete (RESULT_OK) removes the row at deletePosition, which
     * deleteVideo stored before launching the request; a cancelled request leaves the list as it
     * is.
     */
    private void onDeleteResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            this.videoList.remove(this.deletePosition);
            this.adapter.notifyDataSetChanged();
            showDeleteResponseDialog();
            if (this.videoList.size() <= 0) {
                this.noVideoLayout.setVisibility(View.VISIBLE);
                this.recyclerView.setVisibility(View.GONE);
            }
        }
    }

    public final void setupRecyclerView() {
        // The empty-state layout and the list are toggled as a pair, so only one of them is
        // visible.
        if (this.videoList.size() <= 0) {
            this.noVideoLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        } else {
            this.noVideoLayout.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
        }
        this.adapter = new CreationAdapter(this);
        this.recyclerView.setAdapter(this.adapter);
        // A span count of 1 gives a single column.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
    }

    public void showDeleteResponseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogAppCompatStyle);
        // The dialog is built from a custom layout; its transparent window background lets the
        // layout's own shape show.
        View dialogView = getLayoutInflater().inflate(R.layout.custom_delete_dialog_response, null);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Needs bindViews to have run first, because toolbar and titleTextView are read here.
     */
    public final void setupToolbar() {
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.titleTextView.setText("My Films");
        applyToolbarTitleFont();
        // Loads the data here, so videoList is filled before onCreate calls setupRecyclerView.
        loadVideos();
    }

    /**
     * Sends the index as "video_index" inside a "video_info" bundle, with "is_from_preview" false,
     * then finishes this screen.
     */
    public void openVideoPlayer() {
        AppLog.debug("TagIndex", "Video Index->" + this.videoIndex);
        Intent intent = new Intent(this, ShareVideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_preview", false);
        bundle.putInt("video_index", this.videoIndex);
        intent.putExtra("video_info", bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Example: for rows [v0, v1, ad, v2] and index 3, one ad lies above the row, so videoIndex is
     * 3 - 1 = 2, the position of v2 once ads are removed.
     */
    public void playVideoAt(int index) {
        this.videoIndex = index;
        // The player's list has no ad slots, so each slot above the row moves the index up one.
        for (int i = 0; i < index; i++) {
            if (this.videoList.get(i).isAd) {
                this.videoIndex--;
            }
        }
        openVideoPlayer();
    }

    public final void setupListeners() {
        this.createNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainActivity();
            }
        });
    }

    public final void bindViews() {
        this.toolbar = findViewById(R.id.toolbar);
        this.createNowButton = findViewById(R.id.iv_create_now);
        this.noVideoLayout = findViewById(R.id.rl_novideo);
        this.recyclerView = findViewById(R.id.rvAlubmPhotos);
        this.titleTextView = findViewById(R.id.tvTitleTextAppName);
    }

    @Override
    public void onBackPressed() {
        // Counted on every Back press, whether or not an ad is shown.
        MyApplication.actionCount++;
        if (AdConfig.instance.isEnabled() && this.interstitialAd != null) {
            // The screen is not closed here; the listener set in setupInterstitialAd calls
            // finishToTarget when the ad closes or fails.
            this.interstitialAd.showAd();
        } else {
            finishToTarget();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppInitializer.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycreations);
        setupBanner();
        setupInterstitialAd();
        try {
            // The counter reset, cache clear and broadcast share one catch, so a failure in any of
            // them is only printed and setup goes on.
            MyApplication.selectionCounter = 0;
            MyApplication.getInstance().clearCache();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(StoragePaths.appDir)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Order matters: views are bound, setupToolbar loads videoList, and only then does
        // setupRecyclerView choose between the list and the empty state.
        bindViews();
        setupToolbar();
        setupRecyclerView();
        setupListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in setupToolbar. It takes the same path as
        // Back, ad included.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.recyclerView != null) {
            // Stops any fling in progress while the screen is paused.
            this.recyclerView.stopScroll();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void deleteVideo(Uri uri, int position) {
        AppLog.debug("TagDeleteVideo", "URI->" + uri);
        // Stored before the request is launched, because onDeleteResult uses it to find the row
        // once the user answers.
        this.deletePosition = position;
        MediaDeleter.newInstance().setContext(this).deleteMedia(this.deleteLauncher, uri);
    }

    public final void loadVideos() {
        this.selectedVideos = new ArrayList<>();
        this.videoList = new ArrayList<>();
        // On Android 10 and later the "external" volume URI is used; older versions use the fixed
        // external content URI.
        Uri contentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Video.Media.getContentUri("external") : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {"_id", "_display_name", "duration", "datetaken", "_data", "_size"};
        // Newest videos come first, sorted by the date each was taken.
        String sortOrder = "datetaken DESC";
        String path = "";
        String selection = "";
        // Scoped storage filters by relative path, older versions by absolute file path
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = Environment.DIRECTORY_MOVIES + File.separator + MyApplication.folderName;
            selection = MediaStore.Video.Media.RELATIVE_PATH + " like ? ";
        } else {
            path = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.folderName;
            selection = MediaStore.Video.Media.DATA + " like ? ";
        }
        // Wrapping the path in % matches any row whose path contains it. For example, a folder
        // named X matches "Movies/X/" on Android 10 and later.
        String[] selectionArgs = {"%" + path + "%"};
        Cursor cursor = getApplicationContext().getContentResolver().query(contentUri, projection, selection, selectionArgs, sortOrder);
        try {
            AppLog.error("contentUri", "" + cursor.getCount());
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            int nameColumn = cursor.getColumnIndexOrThrow("_display_name");
            int durationColumn = cursor.getColumnIndexOrThrow("duration");
            // The index is not kept; the call throws IllegalArgumentException if the _size column
            // is absent.
            cursor.getColumnIndexOrThrow("_size");
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                int duration = cursor.getInt(durationColumn);
                // Each item's URI is built from its _id on the external content URI, whichever
                // query URI was used.
                Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                VideoItem video = new VideoItem();
                video.duration = duration;
                video.uri = videoUri;
                video.name = name;
                // The date field is set to 0 rather than read from the cursor.
                video.date = 0L;
                AppLog.error("contentUri", "" + videoUri);
                this.videoList.add(video);
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
        cursor.close();
    }

    /**
     * index must be valid in videoList, because it is read before the size check. Only the first
     * selected entry with the same URI is dropped. The ad slots are then rebuilt on the UI
     * thread, behind the task's dialog.
     */
    public void removeVideoAt(int index) {
        for (int i = 0; i < this.selectedVideos.size(); i++) {
            if (this.videoList.get(index).uri.equals(this.selectedVideos.get(i).uri)) {
                this.selectedVideos.remove(i);
                break;
            }
        }
        if (this.videoList != null && this.videoList.size() > 0) {
            this.videoList.remove(index);
        }
        // The task shows a non-cancelable progress dialog while the list is rebuilt.
        new LoadVideosTask().execute(new Void[0]);
    }

    public final void setupBanner() {
        CustomBannerSmall customBannerSmall = findViewById(R.id.customBannerBottom);
        // The three strings are keys handed to the banner loader.
        customBannerSmall.loadBanner(this, "remote_mycreation_activity_banner_bottom_type", "remote_banner_id", "remote_native_id");
    }

    public final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // An existing MainActivity is brought forward and the activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public final void setupInterstitialAd() {
        this.interstitialAd = new InterstitialAdManager(this);
        // Loading starts in onCreate, so the ad can be ready by the time Back is pressed.
        this.interstitialAd.loadAd("remote_mycreation_activity_inter_ad_on_off", "remote_inter_id");
        this.interstitialAd.setListener(new InterstitialAdManager.InterstitialListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Closing the ad and failing to load it both lead to the same exit path.
                finishToTarget();
            }

            @Override
            public void onAdFailed() {
                finishToTarget();
            }
        });
    }

    /**
     * The intent extras decide where the user goes. From settings, SettingActivity is opened and
     * this screen closes. From a preview, MainActivity is opened first. Otherwise this screen just
     * finishes and the previous one shows.
     */
    public final void finishToTarget() {
        if (getIntent().hasExtra("is_from_setting") && getIntent().getBooleanExtra("is_from_setting", false)) {
            startActivity(new Intent(this, SettingActivity.class));
            finish();
            return;
        }
        if (getIntent().hasExtra("is_from_preview") && getIntent().getBooleanExtra("is_from_preview", false)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    // Rebuilds the list, inserting an ad placeholder every nativeAdPlace entries
    public void refreshVideoList() {
        int i = 0;
        for (int i2 = 0; i2 < this.videoList.size(); i2++) {
            if (this.videoList.get(i2).isAd) {
                this.videoList.remove(i2);
            }
        }
        ArrayList<VideoItem> videoItems = new ArrayList<>();
        videoItems.addAll(this.videoList);
        this.videoList.clear();
        while (i < videoItems.size()) {
            // The index expression equals videoList.size(), so each video is appended at the end.
            this.videoList.add(i + (this.videoList.size() - i), videoItems.get(i));
            // Example: with nativeAdPlace = 4, after the third video the size is 3, and (3 + 1) %
            // 4 == 0 adds an ad at position 3. Every fourth row becomes an ad.
            if ((this.videoList.size() + 1) % MyApplication.nativeAdPlace == 0) {
                VideoItem videoItem = new VideoItem();
                videoItem.isAd = true;
                this.videoList.add(videoItem);
            }
            i++;
        }
    }

    /**
     * Styles the toolbar child TextView whose text equals the toolbar title, then stops at the
     * first match; nothing changes if no child matches.
     */
    public void applyToolbarTitleFont() {
        for (int i = 0; i < this.toolbar.getChildCount(); i++) {
            View child = this.toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView titleText = (TextView) child;
                if (titleText.getText().equals(this.toolbar.getTitle())) {
                    titleText.setTextSize(18.0f);
                    setTitleFont(this, titleText);
                    return;
                }
            }
        }
    }

    public void setTitleFont(Context context, TextView textView) {
        // The typeface is loaded from the app's assets each time this is called.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Poppins_Regular.ttf"));
    }

    /**
     * Rebuilds the ad slots behind a progress dialog and then refreshes the visible state.
     */
    public class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(MyCreationActivity.this);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setMessage("Loading Videos, please wait...");
            this.progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // refreshVideoList is posted to the UI thread, so videoList is changed only on the
            // thread the adapter uses, not on the worker thread.
            MyCreationActivity.this.runOnUiThread(MyCreationActivity.this::refreshVideoList);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Checked before dismissing, so a dialog that is already gone is left alone.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (MyCreationActivity.this.videoList.size() <= 0) {
                MyCreationActivity.this.noVideoLayout.setVisibility(View.VISIBLE);
                MyCreationActivity.this.recyclerView.setVisibility(View.GONE);
            } else {
                MyCreationActivity.this.noVideoLayout.setVisibility(View.GONE);
                MyCreationActivity.this.recyclerView.setVisibility(View.VISIBLE);
            }
            // Runs after the empty-state toggle and tells the adapter the whole list may have
            // changed.
            MyCreationActivity.this.adapter.notifyDataSetChanged();
        }
    }
}
