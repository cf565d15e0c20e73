/*
 * Plays one of the app's own saved videos, found through MediaStore, on a SurfaceView, offers
 * share buttons, and shows a grid of templates loaded from a cached theme list. onCreate binds the
 * views, builds the template grid and lists the local videos. The surface callback then creates
 * the MediaPlayer, whose prepared and completion callbacks size the surface and restart the same
 * video. A shared main-thread handler and posts on the start counter drive the seek-bar and
 * elapsed-time loops, and each loop stops once the player is not playing. Methods keyed by file
 * name update the download state of template items, and back navigation saves the position and
 * releases the player.
 */
package com.example.landscapepkmaster.activity;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.customads.CustomBanner;
import com.example.landscapepkmaster.customads.CustomBannerSmall;
import com.pkmaster.pkfilms.R;

import base.BaseActivity;

import app.adapter.PreviewThemeAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.model.ThemeItem;
import model.VideoItem;

import app.log.AppLog;
import app.log.DensityUtils;
import app.log.StoragePaths;
import app.log.ThemeJsonCache;

import tracker.PlaybackTracker;

/**
 * Serves as its own surface, player and click listener, so one instance receives every callback;
 * setClickListeners and playCurrentVideo register it.
 */
public class ShareVideoPlayerActivity extends BaseActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, View.OnClickListener {

    /**
     * Static, so it outlives the instance: onBackPressed sets it true and surfaceCreated then
     * skips starting playback, while onCreate resets it to false for the next instance.
     */
    public static boolean isExiting = false;
    public int layoutWidth;
    public int layoutHeight;
    public RelativeLayout soundLoadingLayout;
    /**
     * Null whenever no player exists; releasePlayer, onBackPressed and onDestroy set it back to
     * null, and many methods check it before use.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper, the main
     * thread; seekUpdater and the 100 ms playback loops run on it.
     */
    public Handler handler = new Handler();

    public SurfaceView videoSurface;
    public View loadingView;
    public ImageButton playPauseButton;
    public ImageView playPauseIcon;
    public SeekBar progressSeekBar;
    public ImageView fullScreenButton;
    public ImageView backButton;

    public TextView startCounterText, endCounterText;
    public ImageView shareWhatsAppButton, shareFacebookButton, shareInstagramButton, shareYoutubeButton, shareMoreButton;
    public LinearLayout shareButtonsLayout;
    /**
     * Holds the same list object as localVideos once initLayout finds a video_info extra;
     * currentIndex indexes into it when saving the position, marking completion and replaying.
     */
    public List videoItems = new ArrayList();
    public int currentIndex;
    public ArrayList localVideos;
    public TextView videoNameText;
    public RelativeLayout suggestLayout;
    public RelativeLayout toolbarLayout;
    public LinearLayout retryLayout;
    public GridLayoutManager layoutManager;
    /**
     * Read from the incoming bundle and passed on unchanged by openPlayerPage and onBackPressed to
     * the pages they open.
     */
    public boolean fromPreview;
    public Bundle videoInfo;
    /**
     * Content URI of the item being played; playCurrentVideo reads it, and both share paths send
     * it as the stream extra.
     */
    public Uri videoUri;
    public RecyclerView templateRecyclerView;
    public boolean isCompleted;
    public boolean isFromCommunity = false;
    /**
     * Filled by loadTemplates and handed to the adapter; the download methods find items in it by
     * position and by case-insensitive file name, skipping ad items.
     */
    public ArrayList templateItems = new ArrayList();
    public PreviewThemeAdapter videoAdapter;
    public RelativeLayout surfaceContainer;
    public RelativeLayout centerLayout;
    public CardView cardView;

    /**
     * Refreshes the elapsed-time label once a second, chained through postDelayed on
     * startCounterText. When the player is gone or paused it removes its own pending posts and
     * stops, and a later start, seek or playCurrentVideo posts it again.
     */
    public Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                startCounterText.removeCallbacks(this);
                return;
            }
            int currentPosition = mediaPlayer.getCurrentPosition();
            updateStartCounter(ShareVideoPlayerActivity.this, currentPosition);
            startCounterText.postDelayed(this, 1000);
        }
    };

    /**
     * Re-posts itself every 100 ms only while playing, through startSeekUpdates, so one run waits
     * at a time. Integer division drops the sub-second part first: 12,345 ms gives 12 * 100 = 1200.
     */
    public Runnable seekUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                progressSeekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000 * 100);
                startSeekUpdates();
            }
        }
    };

    /**
     * Gives every grid cell side padding and a double-height bottom gap with no top gap;
     * setupAdapter passes 4 dp converted to pixels.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int space;

        public SpaceItemDecoration(int i) {
            this.space = i;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            // Example: space 10 px gives left 10, right 10, bottom 20 and top 0, so two
            // neighbouring cells end up 20 px apart horizontally and rows 20 px apart vertically.
            int i = this.space;
            rect.left = i;
            rect.right = i;
            rect.bottom = i * 2;
            rect.top = 0;
        }
    }

    // onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reset before anything else, since a previous instance that left through onBackPressed
        // set the static flag true, and surfaceCreated would then never start playback.
        isExiting = false;
        super.onCreate(savedInstanceState);
        // An empty VM policy replaces the current one, turning off StrictMode's VM checks for the
        // process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        setContentView(R.layout.share_video_player);
        loadBanners();
        // Publishes this instance through a static field of MyApplication, so code outside the
        // activity can reach it.
        MyApplication.shareVideoPlayer = this;
        try {
            // Asks the media scanner to scan the app's output directory; any failure here is
            // logged and ignored so setup continues.
            Intent broadcastIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            broadcastIntent.setData(Uri.fromFile(StoragePaths.appDir));
            sendBroadcast(broadcastIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resets app-wide flags and the cut-audio path held in MyApplication each time this screen
        // opens.
        MyApplication.videoReady = false;
        MyApplication.audioCutDone = false;
        MyApplication.mergeClaimed = false;
        MyApplication.cutAudioPath = "";

        // Order matters: initLayout reads the views bound here, and loadTemplates inside it uses
        // soundLoadingLayout and templateRecyclerView.
        initViews();
        initLayout();
        // Listeners, including the surface callback, are attached only when videos exist, so with
        // none no playback is started and the dialog from initLayout is the way out.
        if (localVideos.size() > 0) setClickListeners();
    }

    // initViews
    public final void initViews() {
        retryLayout = (LinearLayout) findViewById(R.id.llRetryVideoTemplate);
        soundLoadingLayout = (RelativeLayout) findViewById(R.id.rl_load_sound_blank);
        templateRecyclerView = (RecyclerView) findViewById(R.id.rvVideoTemplate);
        surfaceContainer = (RelativeLayout) findViewById(R.id.videoSurfaceContainer);
        cardView = (CardView) findViewById(R.id.cardView);
        centerLayout = (RelativeLayout) findViewById(R.id.llCenter);
        startCounterText = (TextView) findViewById(R.id.tvVideoStartCounter);
        endCounterText = (TextView) findViewById(R.id.tvVideoEndCounter);
        videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
        loadingView = findViewById(R.id.loading);
        playPauseButton = (ImageButton) findViewById(R.id.ibPlayPauseVideo);
        playPauseIcon = (ImageView) findViewById(R.id.ivPlayerPlayPause);
        progressSeekBar = (SeekBar) findViewById(R.id.bottom_seekbar);
        fullScreenButton = (ImageView) findViewById(R.id.ivFullScreen);
        backButton = (ImageView) findViewById(R.id.icBack);
        shareWhatsAppButton = (ImageView) findViewById(R.id.ivVideoShareWhatsApp);
        shareFacebookButton = (ImageView) findViewById(R.id.ivVideoShareFb);
        shareInstagramButton = (ImageView) findViewById(R.id.ivVideoShareInsta);
        shareYoutubeButton = (ImageView) findViewById(R.id.ivVideoShareYoutube);
        shareMoreButton = (ImageView) findViewById(R.id.ivVideoShareMore);
        shareButtonsLayout = (LinearLayout) findViewById(R.id.llShareBtns);
        suggestLayout = (RelativeLayout) findViewById(R.id.rlsuggest);
        toolbarLayout = (RelativeLayout) findViewById(R.id.rlToolbar);
        videoNameText = (TextView) findViewById(R.id.tvVideoName);
    }

    // initLayout
    public final void initLayout() {
        // Created before loadTemplates runs, because setupAdapter inside it installs this manager
        // on the grid.
        this.layoutManager = new GridLayoutManager(this, 2);
        loadTemplates();
        this.isFromCommunity = false;
        // Must be non-null before loadLocalVideos, whose first step calls clear on it.
        this.localVideos = new ArrayList();
        this.localVideos.clear();
        ((RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.llInfo);

        // Width comes from the display size in pixels, so the container spans the screen until
        // resizeVideoSurface narrows it to the video.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        // Full display width; WRAP_CONTENT for the height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(point.x, ViewGroup.LayoutParams.WRAP_CONTENT);


        // The new params start without rules, which is why the ABOVE rule is added again right
        // after this call.
        this.surfaceContainer.setLayoutParams(layoutParams);

        ((RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.llInfo);

        // Fills localVideos before the intent bundle is read, because the bundle's index points
        // into this list.
        loadLocalVideos(StoragePaths.appDir.getAbsolutePath());

        // Reads the same bundle keys that openPlayerPage writes; is_from_preview is only stored
        // and passed on to the next page.
        videoInfo = getIntent().getBundleExtra("video_info");

        if (localVideos.size() > 0) {
            if (videoInfo != null) {
                videoItems = localVideos;
                // video_index is used to index the list directly, so it must lie between 0 and
                // localVideos.size() - 1.
                currentIndex = videoInfo.getInt("video_index");
                videoUri = ((VideoItem) videoItems.get(currentIndex)).uri;
                fromPreview = videoInfo.getBoolean("is_from_preview");
                videoNameText.setText(((VideoItem) videoItems.get(currentIndex)).name);
            }
            return;
        }

        // Reached only when the query found no video; the dialog cannot be cancelled, so Go back,
        // which opens MainActivity and finishes, is the way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Video Not Found");
        builder.setMessage("No videos found on storage");
        builder.setPositiveButton("Go back", (dialog, which) -> ShareVideoPlayerActivity.this.onGoBackClicked(dialog, which));
        builder.show();

    }

    // loadBanners
    public final void loadBanners() {
        CustomBanner bottomBanner = (CustomBanner) findViewById(R.id.customBannerBottom);
        bottomBanner.initialize(this, "remote_sharevideo_activity_banner_bottom_type", "remote_banner_id", "remote_native_id");
        CustomBannerSmall smallBanner = (CustomBannerSmall) findViewById(R.id.customBannerCenter);
        smallBanner.loadBanner(this, "remote_sharevideo_activity_banner_center_type", "remote_banner_id", "remote_native_id");
    }

    // setClickListeners
    public final void setClickListeners() {
        shareWhatsAppButton.setOnClickListener(this);
        shareFacebookButton.setOnClickListener(this);
        shareInstagramButton.setOnClickListener(this);
        shareYoutubeButton.setOnClickListener(this);
        shareMoreButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Full-screen counts an action, then hands off to the player page through openPlayerPage,
        // which finishes this activity.
        fullScreenButton.setOnClickListener(this::onFullScreenClick);
        videoSurface.setOnClickListener(this::toggleControls);

        // The listener's progress field keeps the last value reported, in units of 10 ms, so
        // onStopTrackingTouch can seek there once the finger lifts.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public int progress = 0;

            // This fires for programmatic setProgress calls too. Every change therefore posts the
            // seekUpdater run again, in place of one already waiting.
            @Override
            public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
                progress = newProgress;
                ShareVideoPlayerActivity.this.startSeekUpdates();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Removes the pending seekUpdater run when a drag begins.
                ShareVideoPlayerActivity.getHandler(ShareVideoPlayerActivity.this).removeCallbacks(ShareVideoPlayerActivity.getSeekUpdater(ShareVideoPlayerActivity.this));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress counts tens of milliseconds, matching the max of duration / 10:
                // progress 1200 seeks to 12,000 ms.
                ShareVideoPlayerActivity.this.mediaPlayer.seekTo(progress * 10);
                ShareVideoPlayerActivity.getProgressSeekBar(ShareVideoPlayerActivity.this).setProgress(progress);
                // Restarts the elapsed-time loop, which stops itself whenever it finds the player
                // not playing.
                ShareVideoPlayerActivity.getStartCounterText(ShareVideoPlayerActivity.this).post(ShareVideoPlayerActivity.getTimeUpdater(ShareVideoPlayerActivity.this));
            }
        });

        playPauseButton.setOnClickListener(this::onPlayPauseClick);
        playPauseIcon.setOnClickListener(this::onPlayIconClick);
        // Registers for surface lifecycle events; surfaceCreated is what first calls
        // playCurrentVideo.
        videoSurface.getHolder().addCallback(this);
        videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }

    // onFullScreenClick
    private void onFullScreenClick(View v) {
        MyApplication.actionCount++;
        openPlayerPage();
    }

    // toggleControls
    private void toggleControls(View v) {
        // A tap on the video hides a visible button at once, or shows a hidden one and posts
        // HideControlsTask to hide it again three seconds later.
        if (playPauseButton.getVisibility() == View.VISIBLE) {
            playPauseButton.setVisibility(View.GONE);
            return;
        }
        playPauseButton.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new HideControlsTask(this), 3000L);
    }

    // onPlayPauseClick
    private void onPlayPauseClick(View v) {
        togglePlayback(ShareVideoPlayerActivity.this, playPauseButton);
    }

    // onPlayIconClick
    private void onPlayIconClick(View v) {
        togglePlaybackWithIcons(ShareVideoPlayerActivity.this);
    }

    // onGoBackClicked
    private void onGoBackClicked(DialogInterface dialog, int which) {
        if (videoInfo != null) videoInfo.getBoolean("is_from_preview", false);
        // Opens MainActivity with Preview set to true, then finishes so this screen leaves the
        // back stack.
        startActivity(new Intent(this, MainActivity.class).putExtra("Preview", true));
        finish();
    }

    // enableWhatsAppButton
    private void enableWhatsAppButton() {
        // This and the next four methods undo the one-second lock that onClick puts on a share
        // button, restoring both enabled and clickable.
        shareWhatsAppButton.setEnabled(true);
        shareWhatsAppButton.setClickable(true);
    }

    // enableFacebookButton
    private void enableFacebookButton() {
        shareFacebookButton.setEnabled(true);
        shareFacebookButton.setClickable(true);
    }

    // enableInstagramButton
    private void enableInstagramButton() {
        shareInstagramButton.setEnabled(true);
        shareInstagramButton.setClickable(true);
    }

    // enableYoutubeButton
    private void enableYoutubeButton() {
        shareYoutubeButton.setEnabled(true);
        shareYoutubeButton.setClickable(true);
    }

    // enableMoreButton
    private void enableMoreButton() {
        shareMoreButton.setEnabled(true);
        shareMoreButton.setClickable(true);
    }

    // updateStartCounter
    public static void updateStartCounter(ShareVideoPlayerActivity activity, int currentTimeMs) {
        // The static helpers from here on take the activity as an argument and give inner
        // runnables and listeners its fields and methods.
        activity.setStartCounterText(currentTimeMs);
    }

    // getStartCounterText
    public static TextView getStartCounterText(ShareVideoPlayerActivity activity) {
        return activity.startCounterText;
    }

    // getProgressSeekBar
    public static SeekBar getProgressSeekBar(ShareVideoPlayerActivity activity) {
        return activity.progressSeekBar;
    }

    // getHandler
    public static Handler getHandler(ShareVideoPlayerActivity activity) {
        return activity.handler;
    }

    // getSeekUpdater
    public static Runnable getSeekUpdater(ShareVideoPlayerActivity activity) {
        return activity.seekUpdater;
    }

    // getTimeUpdater
    public static Runnable getTimeUpdater(ShareVideoPlayerActivity activity) {
        return activity.timeUpdater;
    }

    // getCenterLayout
    public static RelativeLayout getCenterLayout(ShareVideoPlayerActivity activity) {
        return activity.centerLayout;
    }

    // applyVideoLayoutAfterLayout
    public static void applyVideoLayoutAfterLayout(ShareVideoPlayerActivity activity) {
        activity.resizeVideoSurface();
    }

    // getVideoAdapter
    public static PreviewThemeAdapter getVideoAdapter(ShareVideoPlayerActivity activity) {
        return activity.videoAdapter;
    }

    // togglePlayback
    public final void togglePlayback(Context context, ImageButton btn) {
        // Starts a paused player or pauses a playing one; a null player makes the tap do nothing,
        // icons included.
        if (this.mediaPlayer != null) {
            if (!this.mediaPlayer.isPlaying()) {

                // Starting begins two loops: timeUpdater for the label and an anonymous 100 ms
                // seek-bar loop. Clicks arrive on the UI thread, so runOnUiThread runs the loop's
                // first pass at once, and each loop ends once the player stops playing.
                this.mediaPlayer.start();
                this.startCounterText.post(this.timeUpdater);

                // Posting the next run first keeps the 100 ms loop going while playing, even when
                // the update below throws.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) handler.postDelayed(this, 100);
                        try {
                            if (ShareVideoPlayerActivity.getProgressSeekBar(ShareVideoPlayerActivity.this) != null)
                                ShareVideoPlayerActivity.getProgressSeekBar(ShareVideoPlayerActivity.this).setProgress(mediaPlayer.getCurrentPosition() / 1000 * 100);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                this.mediaPlayer.pause();
            }
            // Icons are set after the state change, so isPlaying already reflects it: the pause
            // icon after a start, the play icon after a pause.
            updatePlayButtonIcon(this.playPauseButton);
            updatePlayIcon(context, this.playPauseIcon);

        }

    }

    // togglePlaybackWithIcons
    public final void togglePlaybackWithIcons(Context context) {
        // Same steps as togglePlayback, reached from the large play icon instead of the overlay
        // button; only the order of the two icon updates differs.
        if (this.mediaPlayer != null) {
            if (!this.mediaPlayer.isPlaying()) {

                this.mediaPlayer.start();
                this.startCounterText.post(this.timeUpdater);

                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) handler.postDelayed(this, 100);
                        try {
                            if (ShareVideoPlayerActivity.getProgressSeekBar(ShareVideoPlayerActivity.this) != null)
                                ShareVideoPlayerActivity.getProgressSeekBar(ShareVideoPlayerActivity.this).setProgress(mediaPlayer.getCurrentPosition() / 1000 * 100);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                this.mediaPlayer.pause();
            }

            updatePlayIcon(context, this.playPauseIcon);
            updatePlayButtonIcon(this.playPauseButton);
        }
    }

    // openPlayerPage
    public final void openPlayerPage() {
        // Hands off to the full player page with the current index and preview flag under the
        // bundle keys initLayout reads, then finishes this activity.
        Intent intent = new Intent(this, MyCreationPlayer.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_preview", this.fromPreview);
        bundle.putInt("video_index", this.currentIndex);
        intent.putExtra("video_info", bundle);
        startActivity(intent);
        // Passing 0 for both animations makes the switch between the two pages instant.
        overridePendingTransition(0, 0);
        finish();
    }

    // loadLocalVideos
    public void loadLocalVideos(String videoDir) {
        // Clears then replaces the list, so localVideos must be non-null on entry.
        this.localVideos.clear();
        this.localVideos = new ArrayList();
        // From Android 10 (Q) the external volume is named explicitly; earlier releases use the
        // fixed external content URI.
        Uri contentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaStore.Video.Media.getContentUri("external")
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[]{
                "_data",
                "_display_name",
                "_size",
                "_id",
                "duration",
                "resolution",
                "height",
                "width"};

        String selection = "";
        String[] selectionArgs = null;

        // The filter differs by release: from Q the LIKE runs on the relative_path column, earlier
        // on the absolute _data path. With folder name F the pattern is %Movies/F% from Q, and
        // before Q the full external-storage path to Movies/F sits between the wildcards. The
        // leading and trailing % also match subfolders and longer names.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String folderPath = Environment.DIRECTORY_MOVIES + File.separator + MyApplication.folderName;
            selection = "relative_path like ? ";
            selectionArgs = new String[]{"%"+folderPath+"%"};
        } else{
            String folderPath = Environment.getExternalStorageDirectory()+File.separator+Environment.DIRECTORY_MOVIES+File.separator+ MyApplication.folderName;
            selection = "_data like ? ";
            selectionArgs = new String[]{"%"+folderPath+"%"};
        }

        try {
            // Newest first by date taken. If the query returns null, getCount throws, the inner
            // handler rethrows, and the outer catch logs it, leaving the list empty.
            Cursor videoCursor = this.getContentResolver().query(contentUri, projection, selection, selectionArgs, "datetaken DESC");
            try {
                Log.e("contentUri", "" + videoCursor.getCount());
                int columnIndexId = videoCursor.getColumnIndexOrThrow("_id");
                int columnIndexName = videoCursor.getColumnIndexOrThrow("_display_name");

                // Each row yields a content URI built from its _id, so items point at MediaStore
                // entries rather than at file paths.
                while (videoCursor.moveToNext()) {
                    long id = videoCursor.getLong(columnIndexId);
                    videoCursor.getString(columnIndexName);
                    Uri fileUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

                    // The _data path read here is used only for the existence check and the folder
                    // filter below.
                    String videoPath = videoCursor.getString(videoCursor.getColumnIndex("_data"));
                    Log.e("videoPath", videoPath);
                    String displayName = videoCursor.getString(videoCursor.getColumnIndex("_display_name"));
                    long videoId = videoCursor.getLong(videoCursor.getColumnIndex("_id"));


                    // Rows whose file no longer exists on disk are skipped, even when MediaStore
                    // still lists them.
                    File videoFile = new File(videoPath);
                    if (videoFile.exists()) {
                        Log.d("ISFROMCOM", " val : " + isFromCommunity + " :: " + !videoPath.contains("VideoCommunityDir"));
                        // initLayout sets isFromCommunity to false before this runs, so there
                        // every path containing any of the four listed folder names is left out;
                        // when true, every existing file is added.
                        if (isFromCommunity) {
                            this.localVideos.add(new VideoItem(fileUri, videoId, displayName));
                        } else if (!videoPath.contains("VideoCommunityDir") && !videoPath.contains("MbitInstaSaver") && !videoPath.contains("MBit Status Saver") && !videoPath.contains("Mbit Facebook Downloader")) {
                            this.localVideos.add(new VideoItem(fileUri, videoId, displayName));
                        }
                    }
                }
            } catch (Throwable th) {
                // Closes the cursor on any failure, keeping a close error as suppressed, then
                // rethrows to the outer catch; items added before the failure stay in the list.
                if (videoCursor != null) {
                    try {
                        videoCursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            videoCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // isPackageInstalled
    public final boolean isPackageInstalled(String packageName, Context context) {
        // A missing package surfaces only as NameNotFoundException, mapped to false.
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    // playCurrentVideo
    public final void playCurrentVideo() {
        // Releases any earlier player first, so one MediaPlayer at a time holds the video.
        releasePlayer();
        // Keeps the screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnVideoSizeChangedListener(this);
        // The loading view stays up until onPrepared hides it.
        this.loadingView.setVisibility(View.VISIBLE);

        try {
            Log.d("VideoPlayer", "" + this.videoUri);
            this.mediaPlayer.setDataSource(this, this.videoUri);
            // prepare() blocks until the source is ready, so the duration and position can be read
            // just below.
            this.mediaPlayer.prepare();
            this.mediaPlayer.setOnPreparedListener(this);
            long duration = this.mediaPlayer.getDuration();
            // Example: 125,000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as 02.05; hours
            // fold into the minutes here, so 3,725,000 ms shows as 62.05.
            this.endCounterText.setText(String.format("%02d.%02d", new Object[]{
                    TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
            }));
            this.startCounterText.post(this.timeUpdater);
            Log.d("MAXTIME", "Val : " + (this.mediaPlayer.getDuration() / 10));
            // The seek bar runs in 10 ms units: a 125,000 ms video gets a max of 12,500.
            this.progressSeekBar.setMax(this.mediaPlayer.getDuration() / 10);
            this.progressSeekBar.setProgress(this.mediaPlayer.getCurrentPosition() / 1000 * 100);

        } catch (NullPointerException nullPointerException) {
            // Each failure branch attaches the surface and calls finish(), with a toast in all but
            // the IOException case; finish() does not leave this method, so the try below still
            // runs.
            Log.i("EXCEPTION ", " NullPointerException " + nullPointerException.getMessage());
            nullPointerException.printStackTrace();
            this.mediaPlayer.setDisplay(this.videoSurface.getHolder());
            Toast.makeText(this, getString(R.string.cant_play_vdo), Toast.LENGTH_LONG).show();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            this.mediaPlayer.setDisplay(this.videoSurface.getHolder());
            finish();
        } catch (IllegalStateException | SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            this.mediaPlayer.setDisplay(this.videoSurface.getHolder());
            Toast.makeText(this, getString(R.string.cant_play_vdo), Toast.LENGTH_LONG).show();
            finish();
        }
        // Runs after both success and failure; an error here is only logged.
        try {
            this.mediaPlayer.setDisplay(this.videoSurface.getHolder());
            this.playPauseButton.setImageResource(R.drawable.icon_player_pause);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // setStartCounterText
    public final void setStartCounterText(int value) {
        // Called once a second from timeUpdater through updateStartCounter with the player
        // position in ms.
        this.startCounterText.setText("" + formatTime(value));
    }

    // startSeekUpdates
    public void startSeekUpdates() {
        // Removing before posting keeps at most one seekUpdater run queued on the handler, however
        // often this is called.
        this.handler.removeCallbacks(this.seekUpdater);
        this.handler.postDelayed(this.seekUpdater, 100);
    }

    // updatePlayButtonIcon
    public final void updatePlayButtonIcon(ImageButton button) {
        if (this.mediaPlayer != null) {
            button.setImageResource(this.mediaPlayer.isPlaying() ? R.drawable.icon_player_pause : R.drawable.icon_player_play);
        }
    }

    // updatePlayIcon
    public final void updatePlayIcon(Context context, ImageView imageView) {
        if (this.mediaPlayer != null) {
            int icon = R.drawable.icon_player_play;
            if (this.mediaPlayer.isPlaying()) {
                icon = R.drawable.icon_player_pause;
            }
            imageView.setImageResource(icon);
        }
    }

    // onPlaybackFinished
    public final void onPlaybackFinished() {
        // Marks the current item completed under its id, then replays the same URI, so completion
        // loops the video instead of moving to another item.
        PlaybackTracker.setCompleted(this, Boolean.TRUE, String.valueOf(((VideoItem) videoItems.get(currentIndex)).getId()));
        videoUri = ((VideoItem) videoItems.get(currentIndex)).getUri();
        playCurrentVideo();
    }

    // formatTime
    public String formatTime(long j) {
        // Splits ms into hours, minutes and seconds. Example: 3,725,000 ms gives 1 h with 125,000
        // ms left, so 2 min and 5 s, returned as 1.2.05; 65,000 ms gives 01.05.
        int i = (int) (j / 3600000);
        j %= 3600000;
        int i2 = (int) j / 60000;
        int i3 = (int) (j % 60000) / 1000;
        // Minutes get a leading zero only when there is no hour part; seconds always get one below
        // 10.
        String str = i > 0 ? i + "." : (i2 < 10 ? "0" : "");
        str = str + i2 + ".";
        if (i3 < 10) {
            str = str + "0";
        }
        return str + i3;
    }

    // releasePlayer
    public final void releasePlayer() {
        // reset() then release() frees the native player; nulling the field lets the null checks
        // elsewhere treat playback as stopped and lets surfaceCreated build a new one.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    // resizeVideoSurface
    public final void resizeVideoSurface() {
        // Showing the share buttons also keeps onPrepared on the resize path the next time.
        this.shareButtonsLayout.setVisibility(View.VISIBLE);
        this.suggestLayout.setVisibility(View.VISIBLE);
        // Aspect ratio of the decoded video, compared below with that of the screen area under the
        // toolbar.
        float aspectRatio = (float) this.mediaPlayer.getVideoWidth() / (float) this.mediaPlayer.getVideoHeight();
        int screenWidth = DensityUtils.getScreenWidth(this);
        int availableHeight = DensityUtils.getScreenHeight(this) - this.toolbarLayout.getMeasuredHeight();

        ViewGroup.LayoutParams videoLayoutParams = this.videoSurface.getLayoutParams();

        // Example: a 1920x1080 video (ratio 1.78) on a 1080x2340 screen with a 160 px toolbar
        // leaves 1080x2180 (ratio 0.50); the video is wider, so it gets width 1080 and height 1080
        // / 1.78 = 607.
        float containerRatio = (float) screenWidth / (float) availableHeight;
        if (aspectRatio > containerRatio) {
            // Video is wider — fit by width
            videoLayoutParams.width = screenWidth;
            videoLayoutParams.height = (int) ((float) screenWidth / aspectRatio);
        } else {
            // Video is taller — fit by height
            videoLayoutParams.height = availableHeight;
            videoLayoutParams.width = (int) ((float) availableHeight * aspectRatio);
        }

        // Apply to surface
        this.videoSurface.setLayoutParams(videoLayoutParams);

        // Apply to container
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
        // The container takes exactly the surface size, so no space is left around the video
        // inside it.
        containerParams.width = videoLayoutParams.width;
        containerParams.height = videoLayoutParams.height;
        surfaceContainer.setLayoutParams(containerParams);

    }

    // setItemDownloaded
    public void setItemDownloaded(String animFileName) {

        // Does nothing until setupAdapter has built the adapter. Unlike the progress methods it
        // scans every item, not just visible ones, and each case-insensitive file-name match among
        // non-ad items is marked offline and redrawn.
        if (layoutManager != null && videoAdapter != null) {
            layoutManager.findFirstVisibleItemPosition();
            layoutManager.findLastVisibleItemPosition();
            if (templateRecyclerView != null) {
                for (int i = 0; i < templateItems.size(); i++) {
                    if (!((ThemeItem) templateItems.get(i)).isAd()) {
                        if (((ThemeItem) templateItems.get(i)).getFileName().equalsIgnoreCase(animFileName)) {
                            ((ThemeItem) templateItems.get(i)).setDownloading(false);
                            ((ThemeItem) templateItems.get(i)).setAvailableOffline(true);
                            final int position = i;
                            // The redraw is posted to the UI thread; the loop index is copied to a
                            // final local because the runnable captures it.
                            runOnUiThread(new Runnable() {

                                public void run() {

                                    ShareVideoPlayerActivity.getVideoAdapter(ShareVideoPlayerActivity.this).notifyItemChanged(position);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    // setupAdapter
    public void setupAdapter() {
        AppLog.debug("TTT", "settingAdapter() called");
        // An empty list leaves videoAdapter null, which turns the download methods below into
        // no-ops.
        if (templateItems.size() == 0)
            return;

        // Checked against disk before the adapter exists, so the first bind already carries each
        // template's offline flag.
        updateOfflineAvailability();
        this.videoAdapter = new PreviewThemeAdapter(this, templateItems);

        templateRecyclerView.setLayoutManager(layoutManager);
        // Spacing of 4 dp, converted to pixels, on the sides of each cell and twice that below it.
        this.templateRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(this, 4.0f)));
        templateRecyclerView.setAdapter(videoAdapter);

    }

    // updateDownloadProgress
    public void updateDownloadProgress(String animFileName, float progress) {
        // Limited to the rows on screen and bounded by the list size; NO_POSITION, reported when
        // no row is laid out, skips the update.
        if (layoutManager != null && videoAdapter != null) {
            int startPosition = layoutManager.findFirstVisibleItemPosition();
            int endPosition = layoutManager.findLastVisibleItemPosition();
            if (startPosition != RecyclerView.NO_POSITION && endPosition != RecyclerView.NO_POSITION && templateRecyclerView != null) {

                for (int i = startPosition; i <= endPosition; i++) {
                    if (i < templateItems.size()) {
                        if (!((ThemeItem) templateItems.get(i)).isAd()) {
                            if (((ThemeItem) templateItems.get(i)).getFileName().equalsIgnoreCase(animFileName)) {
                                ((ThemeItem) templateItems.get(i)).setDownloading(true);
                                ((ThemeItem) templateItems.get(i)).setAvailableOffline(false);
                                ((ThemeItem) templateItems.get(i)).setProgress((int) progress);

                                // Only a bound holder is updated; with none, just the item fields
                                // change. The widget is written directly instead of through
                                // notifyItemChanged, and the float progress is cut to an int: 42.7
                                // shows as 42.
                                PreviewThemeAdapter.PreviewHolder holder = (PreviewThemeAdapter.PreviewHolder) templateRecyclerView.findViewHolderForAdapterPosition(i);
                                if (holder != null) {
                                    runOnUiThread(new Runnable() {

                                        public void run() {
                                            holder.progress.setVisibility(View.VISIBLE);
                                            holder.progress.setMaxProgress(100);
                                            AppLog.debug("TagProgress", "-->" + progress);
                                            holder.progress.setText("" + (int) progress);
                                            holder.progress.setProgress((int) progress, 0);
                                        }
                                    });


                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // onDownloadStarted
    public void onDownloadStarted(String animFileName) {
        AppLog.debug("BF", "onProgress() called AnimFileName = " + animFileName);
        if (layoutManager != null && videoAdapter != null) {
            layoutManager.findFirstVisibleItemPosition();
            layoutManager.findLastVisibleItemPosition();
            // Scans the whole list and calls notifyItemChanged on the calling thread, so this must
            // run on the UI thread; matching items restart at progress 0.
            for (int i = 0; i < templateItems.size(); i++) {
                if (!((ThemeItem) templateItems.get(i)).isAd() && ((ThemeItem) templateItems.get(i)).getFileName().equalsIgnoreCase(animFileName)) {
                    ((ThemeItem) templateItems.get(i)).setDownloading(true);
                    ((ThemeItem) templateItems.get(i)).setAvailableOffline(false);
                    ((ThemeItem) templateItems.get(i)).setProgress(0);
                    videoAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    // clearItemProgress
    public void clearItemProgress(String animFileName) {
        // Visible rows only: a matching non-ad item is marked neither downloading nor offline and
        // redrawn.
        if (layoutManager != null && videoAdapter != null) {
            int startPosition = layoutManager.findFirstVisibleItemPosition();
            int endPosition = layoutManager.findLastVisibleItemPosition();
            if (startPosition != RecyclerView.NO_POSITION && endPosition != RecyclerView.NO_POSITION && templateRecyclerView != null) {
                while (startPosition <= endPosition) {
                    if (startPosition < templateItems.size() && !((ThemeItem) templateItems.get(startPosition)).isAd() && ((ThemeItem) templateItems.get(startPosition)).getFileName().equalsIgnoreCase(animFileName)) {
                        ((ThemeItem) templateItems.get(startPosition)).setDownloading(false);
                        ((ThemeItem) templateItems.get(startPosition)).setAvailableOffline(false);
                        videoAdapter.notifyItemChanged(startPosition);
                    }
                    startPosition++;
                }
            }
        }
    }

    // updateOfflineAvailability
    public void updateOfflineAvailability() {
        try {
            // A template counts as offline only when its file exists and its length equals the
            // expected size, so a partial download is treated as missing. An exception stops the
            // loop, leaving later items with their earlier flags.
            for (int i = 0; i < templateItems.size(); i++) {
                if (!((ThemeItem) templateItems.get(i)).isAd()) {
                    File animFile = new File(((ThemeItem) templateItems.get(i)).getFilePath());
                    if (animFile.exists() && animFile.length() == ((ThemeItem) templateItems.get(i)).getFileSize()) {
                        ((ThemeItem) templateItems.get(i)).setDownloading(false);
                        ((ThemeItem) templateItems.get(i)).setAvailableOffline(true);

                    } else {
                        ((ThemeItem) templateItems.get(i)).setDownloading(false);
                        ((ThemeItem) templateItems.get(i)).setAvailableOffline(false);

                    }
                }
            }
        } catch (Exception ex) {
            AppLog.debug("OfflineItemAvail", "setAvailableOffline: " + ex.getMessage());
            ex.printStackTrace();
        }
    }


    // onActivityResult
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    // onBackPressed
    @Override
    public void onBackPressed() {
        MyApplication.actionCount++;
        // The position is saved under the item's id only when the index is valid and a player
        // exists; getCurrentPosition must run before the release below.
        if (this.videoItems != null && this.currentIndex >= 0 && this.currentIndex < this.videoItems.size() && this.mediaPlayer != null) {
            PlaybackTracker.savePosition(this, this.mediaPlayer.getCurrentPosition(), "" + ((VideoItem) this.videoItems.get(this.currentIndex)).getId());
        }
        try {
            // Pause before release; errors are logged so the navigation below still happens.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.pause();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Goes to MyCreationActivity with the preview flag, then sets the static isExiting so
        // surfaceCreated will not start playback again.
        startActivity(new Intent(this, MyCreationActivity.class).putExtra("is_from_preview", this.fromPreview));
        finish();
        isExiting = true;
    }

    // onClick
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back icon goes through onBackPressed; each share button shares, then is disabled and
        // re-enabled after 1,000 ms to absorb repeated taps. Unknown ids do nothing.
        if (id != R.id.icBack) {
            switch (id) {
                case R.id.ivVideoShareFb:
                    shareToApp(getResources().getString(R.string.facebook_package), getResources().getString(R.string.facebook));
                    shareFacebookButton.setEnabled(false);
                    shareFacebookButton.setClickable(false);
                    // Posting on the main looper makes the re-enable run on the UI thread.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        ShareVideoPlayerActivity.this.enableFacebookButton();
                    }, 1000);
                    return;
                case R.id.ivVideoShareInsta:
                    shareToApp(getResources().getString(R.string.instagram_package), getResources().getString(R.string.instagram));
                    shareInstagramButton.setEnabled(false);
                    shareInstagramButton.setClickable(false);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        ShareVideoPlayerActivity.this.enableInstagramButton();
                    }, 1000);
                    return;
                case R.id.ivVideoShareMore:
                    MyApplication.actionCount++;
                    try {
                        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                            playPauseIcon.setImageResource(R.drawable.player_ic_play);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The More button builds its own share intent with no target package, so the
                    // system chooser lists the apps that accept a video.
                    Intent SharingVideoToSocialApps = new Intent(Intent.ACTION_SEND);
                    SharingVideoToSocialApps.setType("video/*");
                    SharingVideoToSocialApps.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_free_)
                            + getString(R.string.app_name) + " at here : " + " https://play.google.com/store/apps/details?id=" + getPackageName());
                    SharingVideoToSocialApps.putExtra(Intent.EXTRA_STREAM, videoUri);
                    startActivity(Intent.createChooser(SharingVideoToSocialApps, getString(R.string.share_vdo)));
                    shareMoreButton.setEnabled(false);
                    shareMoreButton.setClickable(false);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        ShareVideoPlayerActivity.this.enableMoreButton();
                    }, 1000);
                    return;
                case R.id.ivVideoShareWhatsApp:
                    shareToApp(getResources().getString(R.string.whatsapp_package), getResources().getString(R.string.whatsapp));
                    shareWhatsAppButton.setEnabled(false);
                    shareWhatsAppButton.setClickable(false);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        ShareVideoPlayerActivity.this.enableWhatsAppButton();
                    }, 1000);
                    return;
                case R.id.ivVideoShareYoutube:
                    shareToApp(getResources().getString(R.string.youtube_package), getResources().getString(R.string.youtube));
                    shareYoutubeButton.setEnabled(false);
                    shareYoutubeButton.setClickable(false);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        ShareVideoPlayerActivity.this.enableYoutubeButton();
                    }, 1000);
                    return;
                default:
            }
        } else {
            onBackPressed();
        }
    }

    // shareToApp
    public void shareToApp(String packageName, String name) {
        // Counts the action, then sends the current video URI with a subject and text; playback is
        // not paused here, only the icon is set when the player is already paused.
        MyApplication.actionCount++;
        try {
            if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
                this.playPauseIcon.setImageResource(R.drawable.icon_player_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The string action is the same as Intent.ACTION_SEND.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("video/*");
        intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_free_) + getString(R.string.app_name) + " at here : " + " https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        // Lets the receiver read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null package leaves the chooser open to all matching apps. Otherwise a missing app
        // gets a toast and no share, and setPackage limits the chooser to that one app.
        if (packageName != null) {
            if (!isPackageInstalled(packageName, this)) {
                Toast.makeText(getApplicationContext(), "Please install " + name, Toast.LENGTH_LONG).show();
                return;
            }
            intent.setPackage(packageName);
        }
        startActivity(Intent.createChooser(intent, getString(R.string.share_vdo)));
    }

    // onCompletion
    @Override
    public void onCompletion(MediaPlayer mp) {
        // isCompleted is set before the replay; onPrepared sets it back to false.
        this.isCompleted = true;
        onPlaybackFinished();
    }

    // onConfigurationChanged
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    // onDestroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Releases the player if back navigation has not already done so; errors are logged
            // and ignored.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.pause();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // onPause
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (this.templateRecyclerView != null) {
                this.templateRecyclerView.stopScroll();
            }
            // Pauses only when the device is no longer interactive, as with the screen turned off;
            // otherwise pausing is left to surfaceDestroyed and onResume.
            PowerManager powerManager = (PowerManager) getSystemService("power");
            if (!powerManager.isInteractive() && this.mediaPlayer != null) {
                this.mediaPlayer.pause();
                this.playPauseIcon.setImageResource(R.drawable.icon_player_play);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // onPrepared
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Hides the loader and shows the surface as soon as the player is ready.
        this.loadingView.setVisibility(View.GONE);
        this.videoSurface.setVisibility(View.VISIBLE);
        this.isCompleted = false;
        // If the share buttons are visible the surface is sized here; if not, playback moves to
        // openPlayerPage and this activity finishes.
        if (this.shareButtonsLayout.getVisibility() == View.VISIBLE) {
            this.layoutHeight = this.centerLayout.getMeasuredHeight();
            this.layoutWidth = this.centerLayout.getMeasuredWidth();
            // Zero sizes mean the layout has not been measured yet, so sizing waits for the next
            // global layout.
            if (this.layoutHeight <= 0 || this.layoutWidth <= 0) {
                this.centerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the resize runs once per prepare.
                        ShareVideoPlayerActivity.getCenterLayout(ShareVideoPlayerActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ShareVideoPlayerActivity.this.layoutWidth = ShareVideoPlayerActivity.getCenterLayout(ShareVideoPlayerActivity.this).getMeasuredWidth();
                        ShareVideoPlayerActivity.this.layoutHeight = ShareVideoPlayerActivity.getCenterLayout(ShareVideoPlayerActivity.this).getMeasuredHeight();
                        ShareVideoPlayerActivity.applyVideoLayoutAfterLayout(ShareVideoPlayerActivity.this);
                    }
                });
            } else {
                resizeVideoSurface();
            }
        } else {
            openPlayerPage();
        }
        // Playback starts right after sizing is set up, even when the resize still waits for
        // layout, and the completion listener is added only now.
        this.mediaPlayer.start();
        this.mediaPlayer.setOnCompletionListener(this);

        this.playPauseButton.setImageResource(R.drawable.icon_player_pause);
        // The overlay button starts hidden; the 3,000 ms post hides it again in case a tap showed
        // it meanwhile.
        this.playPauseButton.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ShareVideoPlayerActivity.this.playPauseButton.setVisibility(View.GONE);
            }
        }, 3000);
    }

    // onResume
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any existing player is paused on return and both icons switch to play, so the user
            // resumes with a tap.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.pause();
            }
            // The large play icon is made visible again if something hid it.
            if (this.playPauseIcon != null && this.playPauseIcon.getVisibility() == View.GONE) {
                this.playPauseIcon.setVisibility(View.VISIBLE);
            }
            if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
                this.playPauseIcon.setImageResource(R.drawable.icon_player_play);
                this.playPauseButton.setImageResource(R.drawable.icon_player_play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // onTouchEvent
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning false leaves touches that no view handled unconsumed.
        return false;
    }

    // onVideoSizeChanged
    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
    }

    // loadTemplates
    public void loadTemplates(){
        // The loading layout shows until templates arrive; if the cached JSON or its parse result
        // is null, it stays visible and no adapter is built.
        soundLoadingLayout.setVisibility(View.VISIBLE);
        // Reads the cached JSON stored under Trending and parses its WhatsNew entries into
        // template items.
        String jsonString = ThemeJsonCache.loadThemeJson("Trending");
        if (jsonString != null){
           if (templateItems == null) templateItems = new ArrayList();
            templateItems.clear();
            ArrayList receivedList = ThemeJsonCache.parseThemeItems(jsonString, "WhatsNew");
            if (receivedList == null) {
                AppLog.debug("EEE","NTRead==null");
            }else {
                AppLog.debug("EEE","NTRead!=null");
                templateItems.addAll(receivedList);
                soundLoadingLayout.setVisibility(View.GONE);
                // Built only after the items are in place, since setupAdapter returns early on an
                // empty list.
                setupAdapter();
            }
        }
    }

    // surfaceChanged
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    // surfaceCreated
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Skipped once isExiting is set. A first surface creates and starts the player, while a
        // recreated surface, after surfaceDestroyed detached it, is reattached to the existing
        // player.
        if (!isExiting) {
            if (mediaPlayer == null) {
                playCurrentVideo();
                Log.i("SURFACE_", "SURFACE_");
                mediaPlayer.setDisplay(videoSurface.getHolder());
            } else
                mediaPlayer.setDisplay(videoSurface.getHolder());
        }
    }

    // surfaceDestroyed
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Pauses and detaches so the player holds no reference to a surface being destroyed;
        // surfaceCreated reattaches it.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.setDisplay(null);
        }
    }

}
