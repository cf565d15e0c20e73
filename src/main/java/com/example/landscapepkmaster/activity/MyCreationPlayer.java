/*
 * Plays, as a wrap-around playlist, the videos that MediaStore lists under the Movies subfolder
 * named by MyApplication.folderName. onCreate finds the views and queries those videos newest
 * first. It takes the start index from the intent's bundle and binds listeners only when at least
 * one video exists; the surface callback registered there then opens the video. openVideo prepares
 * a fresh MediaPlayer for the URI at currentIndex, and onPrepared starts it and picks the screen
 * orientation. Next, previous and completion move currentIndex and reopen, while two
 * self-reposting runnables keep the elapsed label and seek bar in step during playback.
 */
package com.example.landscapepkmaster.activity;

import androidx.core.content.ContextCompat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.log.AppLog;
import app.log.StoragePaths;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.pkmaster.pkfilms.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import model.VideoItem;

import u4.AppInitializer;
import tracker.PlaybackTracker;

public class MyCreationPlayer extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, View.OnClickListener {
    /**
     * Position in playlist of the video being played. Next, previous and completion move it, and
     * PlaybackTracker keys saved positions by the item at this index.
     */
    public int currentIndex;
    /**
     * Main-thread handler that carries the seekTicker chain; the elapsed-time chain is posted on
     * startCounter's own queue instead.
     */
    public Handler handler = new Handler();
    public FrameLayout videoContainer;
    public LinearLayout infoLayout, bottomLayout, centerLayout;
    public CardView videoCard;
    public ImageView fullScreenButton, playPauseIcon, nextButton, prevButton, backButton;
    public ImageButton playPauseButton;
    public SeekBar seekBar;
    /**
     * Tracks whether the info panel is shown or being slid in. It is toggled only by taps on the
     * video while in fullscreen mode.
     */
    public boolean infoVisible = true;
    public Bundle videoInfo;
    /**
     * Filled with VideoItem entries by loadVideos, and handed to playlist as the same list object
     * when the intent carries a bundle.
     */
    public ArrayList videos;
    public boolean isFromCommunity;
    public boolean isFromPreview;

    public ArrayList<VideoItem> playlist = new ArrayList<>();

    public TextView startCounter;
    public TextView videoEndCounter;
    public SurfaceView videoSurface;
    public View loadingView;
    public Uri videoUri;
    public MediaPlayer mediaPlayer;
    public ArrayList history = new ArrayList();


    /**
     * Updates the elapsed-time label once a second while the player is playing. When it finds the
     * player paused, stopped or null, it ends the chain, so every resume of playback has to post
     * it again.
     */
    public Runnable counterTicker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                setStartCounterText(currentPosition);
                startCounter.postDelayed(this, 1000);
            } else {
                startCounter.removeCallbacks(this);
            }
        }
    };

    /**
     * Wires every control. Because the SurfaceHolder callback is added last here, surfaceCreated,
     * and with it the first openVideo, can only happen after onCreate has found at least one
     * video.
     */
    public final void bindListeners() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });


        prevButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPrevious();
            }
        });

        // Fullscreen
        fullScreenButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetVideoSizeLayout();
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    fullScreenButton.setImageResource(R.drawable.icon_player_small);
                    bottomLayout.setVisibility(View.GONE);
                    infoLayout.setBackgroundColor(ContextCompat.getColor(MyCreationPlayer.this, R.color.music_player_bg_bootom));
                    videoContainer.setPadding(0, 0, 0, 0);

                    RelativeLayout.LayoutParams vpParam = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
                    // An anchor id of 0 removes the ABOVE rule, so the container is no longer
                    // pinned above the info panel and can fill the screen.
                    vpParam.addRule(RelativeLayout.ABOVE, 0); // Reset the rule

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int h = displayMetrics.heightPixels;
                    int w = displayMetrics.widthPixels;
                    // Sizes are fixed pixel values. A display of at least 1920 by 1080 gets a
                    // 1920x1080 video area; anything smaller, for example 1280 by 800, gets
                    // 1280x720.
                    if(h >= 1080 && w >= 1920) {
                        vpParam.width = 1920;
                        vpParam.height = 1080;
                        videoContainer.setLayoutParams(vpParam);

                        ViewGroup.LayoutParams videoParam = videoSurface.getLayoutParams();
                        videoParam.width = 1920;
                        videoParam.height = 1080;
                        videoSurface.setLayoutParams(videoParam);
                    }else {
                        vpParam.width = 1280;
                        vpParam.height = 720;
                        videoContainer.setLayoutParams(vpParam);

                        ViewGroup.LayoutParams videoParam = videoSurface.getLayoutParams();
                        videoParam.width = 1280;
                        videoParam.height = 720;
                        videoSurface.setLayoutParams(videoParam);
                    }

                    videoCard.setBackgroundColor(ContextCompat.getColor(MyCreationPlayer.this, R.color.black));
                } else {
                    fullScreenButton.setImageResource(R.drawable.icon_player_fullscreen);
                    bottomLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams vpParam = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
                    // Re-pins the container above the info panel, undoing the rule removal made
                    // when entering fullscreen.
                    vpParam.addRule(RelativeLayout.ABOVE, R.id.llInfo);

                    infoLayout.setBackgroundColor(ContextCompat.getColor(MyCreationPlayer.this, R.color.card_bg_color));
                    videoContainer.setPadding(12, 0, 12, 0);

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int h = displayMetrics.heightPixels;
                    int w = displayMetrics.widthPixels;
                    // On a display of at least 1920 by 1080, the normal mode uses a 1280x720 video
                    // with a 1280x850 card around it. Smaller displays let all three views wrap
                    // their content.
                    if(h >= 1080 && w >= 1920) {
                        vpParam.width = 1280;
                        vpParam.height = 720;
                        videoContainer.setLayoutParams(vpParam);

                        LinearLayout.LayoutParams videoCardParam = (LinearLayout.LayoutParams) videoCard.getLayoutParams();
                        videoCardParam.width = 1280;
                        videoCardParam.height = 850;
                        videoCard.setLayoutParams(videoCardParam);

                        ViewGroup.LayoutParams videoParam = videoSurface.getLayoutParams();
                        videoParam.width = 1280;
                        videoParam.height = 720;
                        videoSurface.setLayoutParams(videoParam);
                    }else {
                        AppLog.debug("TAGVP", "elseee");
                        vpParam.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        vpParam.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        videoContainer.setLayoutParams(vpParam);

                        LinearLayout.LayoutParams videoCardParam = (LinearLayout.LayoutParams) videoCard.getLayoutParams();
                        videoCardParam.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        videoCardParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        videoCard.setLayoutParams(videoCardParam);

                        ViewGroup.LayoutParams videoParam = videoSurface.getLayoutParams();
                        videoParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        videoParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        videoSurface.setLayoutParams(videoParam);
                    }
                    videoCard.setBackgroundColor(ContextCompat.getColor(MyCreationPlayer.this, R.color.card_bg_color));
                    centerLayout.setBackgroundColor(ContextCompat.getColor(MyCreationPlayer.this, R.color.app_main_bg_color));
                }
            }

        });

        // SeekBar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the latest progress reported by any change, including ones set by code. This
            // is the value the player seeks to when a drag ends.
            public int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
                progress = newProgress;
                // Refresh the seek bar shortly after
                scheduleSeekUpdate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Drops any pending refresh so a scheduled update does not pull the thumb back
                // while the user starts dragging.
                handler.removeCallbacks(seekTicker);

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is counted in 10 ms units, because setMax was given the duration
                // divided by 10. A progress of 1200 seeks to 12000 ms. The counter chain is
                // reposted because it ends itself whenever playback is paused.
                mediaPlayer.seekTo(progress * 10);
                seekBar.setProgress(progress);
                startCounter.post(counterTicker);
            }
        });

        // Tap on video area
        videoContainer.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the video only slide the info panel while in fullscreen, that is while
                // bottomLayout is gone; in normal mode the tap does nothing.
                if (bottomLayout.getVisibility() == View.GONE) {
                    Animation animation;
                    if (infoVisible) {
                        infoVisible = false;
                        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom);
                        infoLayout.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Visibility changes only when the slide ends, so the panel stays
                                // visible for the whole animation. The black center background
                                // then matches the fullscreen video.
                                infoLayout.setVisibility(View.GONE);
                                centerLayout.setBackgroundColor(ContextCompat.getColor(MyCreationPlayer.this, R.color.black));
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    } else {
                        infoVisible = true;

                        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom);
                        infoLayout.startAnimation(animation);

                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The panel becomes visible only after the slide-in ends.
                                infoLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }

            }
        });

        // Play/Pause buttons
        playPauseButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both play controls toggle the same player. This one also refreshes the button's
                // image afterwards.
                togglePlayback(MyCreationPlayer.this, playPauseButton);
            }
        });

        playPauseIcon.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlaybackWithIcon(MyCreationPlayer.this, playPauseIcon);
            }
        });

        // Registering here means surfaceCreated will call openVideo when the surface is ready, so
        // no video is opened directly from onCreate.
        videoSurface.getHolder().addCallback(this);
    }

    /**
     * Must run before readIntent, which reads videoContainer's layout params, and before
     * bindListeners, which attaches listeners to these views.
     */
    public final void findViews() {
        videoContainer = findViewById(R.id.videoSurfaceContainer);
        infoLayout = findViewById(R.id.llInfo);
        bottomLayout = findViewById(R.id.llBottom);
        centerLayout = findViewById(R.id.llCenter);
        videoCard = findViewById(R.id.cardVp);
        startCounter = findViewById(R.id.tvVideoStartCounter);
        videoEndCounter = findViewById(R.id.tvVideoEndCounter);
        videoSurface = findViewById(R.id.videoSurface);
        loadingView = findViewById(R.id.loading);
        playPauseButton = findViewById(R.id.ibPlayPauseVideo);
        playPauseIcon = findViewById(R.id.ivPlayerPlayPause);
        seekBar = findViewById(R.id.bottom_seekbar);
        prevButton = findViewById(R.id.ivPlayerPrev);
        nextButton = findViewById(R.id.ivPlayerNext);
        fullScreenButton = findViewById(R.id.ivFullScreen);
        backButton = findViewById(R.id.ivIconBackFromMyCreation);
    }

    /**
     * Starts the refresh chain 100 ms from now, in place of a run already waiting, so one chain
     * runs however often the progress changes. It continues only while the player is playing.
     */
    public void scheduleSeekUpdate() {
        handler.removeCallbacks(seekTicker);
        handler.postDelayed(seekTicker, 100);
    }

    /**
     * While playing, moves the seek bar to the current position in 10 ms units, snapped down to
     * whole seconds. For example, a position of 12345 ms gives 12 times 100, which is 1200. The
     * setProgress call leads back to scheduleSeekUpdate through the change listener, and so does
     * the explicit call below. Once playback stops, the chain ends until a progress change
     * restarts it.
     */
    public Runnable seekTicker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int progress = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(progress / 1000 * 100);

                // Post next update after a short delay to keep in sync
                scheduleSeekUpdate();
            }
        }
    };

    /**
     * Pauses when playing, otherwise starts. Starting reposts counterTicker because that chain
     * ended when playback paused. The button image is then set from the new player state; nothing
     * happens while no player exists.
     */
    public final void togglePlayback(Context context, ImageButton playPauseButton) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
                startCounter.post(counterTicker);
            }
            updatePlayButton(context, playPauseButton);
        }
    }

    /**
     * Same toggle as togglePlayback, for the overlay icon.
     */
    public final void togglePlaybackWithIcon(Context context, ImageView playPauseButton) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
                startCounter.post(counterTicker);
                // On start, this also begins a 100 ms seek-bar refresh loop. The loop checks
                // isPlaying before reposting, so after a pause it does one last update and stops.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            handler.postDelayed(this, 100);
                        }
                        try {
                            int progress = mediaPlayer.getCurrentPosition();
                            seekBar.setProgress(progress / 1000 * 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // The icon is chosen from the player state after the toggle, so it shows pause while
            // playing and play while paused.
            updatePlayIcon(context, playPauseIcon);
        }
    }

    /**
     * Rebuilds videos from MediaStore with one VideoItem per matching row. Rows are ordered by
     * DATE_TAKEN descending, so index 0 is the newest video. Each item's URI is the row id
     * appended to the external video collection.
     */
    public void loadVideos(String inDirectory) {
        videos.clear();
        Uri collection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE
        };
        String selection = "";
        String path = "";
        Uri contentUri = null;
        // From Android Q the query matches the RELATIVE_PATH column against Movies/<folderName>.
        // Earlier versions match the absolute DATA path under external storage instead. The LIKE
        // pattern has % on both sides, so any path containing that text matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = Environment.DIRECTORY_MOVIES + File.separator + MyApplication.folderName;
            selection = MediaStore.Video.Media.RELATIVE_PATH + " like ? ";
        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.folderName;
            selection = MediaStore.Video.Media.DATA + " like ? ";
        }
        String[] selectionArgs = new String[]{"%" + path + "%"};
        Cursor cursor = getApplicationContext().getContentResolver().query(
                collection,
                projection,
                selection,
                selectionArgs,
                MediaStore.Video.Media.DATE_TAKEN + " DESC" //Descending order based on time
        );
        // The try-with-resources closes the cursor after the loop, even when getColumnIndexOrThrow
        // fails because a column is missing.
        try (cursor) {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                int duration = cursor.getInt(durationColumn);
                int size = cursor.getInt(sizeColumn);
                contentUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                AppLog.error("contentUri", contentUri + "");
                videos.add(new VideoItem(contentUri, id, name));
            }
        }
    }

    /**
     * Loads the video list and, when the intent carries a video_info bundle, sets the playlist,
     * the start index, the start URI and the preview flag. With no videos it shows a dialog
     * instead and leaves the listeners unbound.
     */
    public final void readIntent() {
        isFromCommunity = getIntent().hasExtra("is_from_video_community");
        videos = new ArrayList<>();
        videos.clear();
        RelativeLayout.LayoutParams vpParam = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        // Starts in normal mode: the video container is anchored above the info panel, matching
        // the non-fullscreen branch of the fullscreen button.
        vpParam.addRule(RelativeLayout.ABOVE, R.id.llInfo);
        AppLog.debug("CLICKPOS","val : "+getIntent().hasExtra("is_from_video_community")+"::"+ StoragePaths.appDir.getAbsolutePath());
        loadVideos(Environment.DIRECTORY_MOVIES+ File.separator+MyApplication.folderName);
        videoInfo = getIntent().getBundleExtra("video_info");
        if (videos.size() > 0) {
            if (videoInfo != null) {
                playlist = videos;
                // video_index is used as given against the freshly queried, newest-first list, so
                // it has to follow that same order.
                currentIndex = videoInfo.getInt("video_index");
                videoUri =  playlist.get(currentIndex).uri;
                isFromPreview = videoInfo.getBoolean("is_from_preview");
            }
        } else {
            // The dialog cannot be cancelled, so Go back is the only way out. It returns to
            // MyCreationActivity unless the bundle marks the launch as coming from preview; the
            // activity finishes in both cases.
            AlertDialog.Builder al = new AlertDialog.Builder(this);
            al.setCancelable(false);
            al.setTitle("Video Not Found");
            al.setMessage("No videos found on storage");
            al.setPositiveButton("Go back", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (videoInfo == null || !videoInfo.getBoolean("is_from_preview", false)) {
                        startActivity(new Intent(MyCreationPlayer.this, MyCreationActivity.class));
                    }
                    finish();
                }
            });
            al.show();
        }
    }

    /**
     * Saves the current position for the current item, then advances. An empty playlist finishes
     * the activity. Past the last item, the index is set to -1 and the method recurses. The -1
     * fails the range check, so nothing is saved twice, and -1 + 1 selects item 0. With 3 items:
     * index 2, then -1, then 0.
     */
    public void playNext() {
        if (playlist != null) {
            if (playlist.size() == 0) {
                finish();
                return;
            }
            if (currentIndex >= 0 && currentIndex < playlist.size()) {
                PlaybackTracker.savePosition(this, mediaPlayer.getCurrentPosition(), playlist.get(currentIndex).getId() + "");
            }
        }
        if (currentIndex + 1 < playlist.size()) {
            currentIndex++;
            playCurrent();
        } else {
            currentIndex = -1;
            playNext();
        }
    }


    /**
     * Saves the current position, then steps back, wrapping from the first item to the last. With
     * 3 items, index 0 becomes 3 and then 2. An empty playlist finishes the activity.
     */
    public void playPrevious() {
        if (playlist != null){
            if (playlist.size() == 0) {
                finish();
                return;
            }
            if (currentIndex >= 0 && currentIndex < playlist.size()) {
                PlaybackTracker.savePosition(this, mediaPlayer.getCurrentPosition(), playlist.get(currentIndex).getId() + "");
            }
        }

        if (currentIndex - 1 >= 0) {
            currentIndex--;
        } else {
            currentIndex = playlist.size();
            currentIndex--;
        }
        playCurrent();
    }


    /**
     * Marks the item as playing in PlaybackTracker, then reopens the player on its URI;
     * currentIndex must already be in range.
     */
    public final void playCurrent() {
        PlaybackTracker.setPlayState(this, true, "" + playlist.get(currentIndex).getId());
        videoUri = playlist.get(currentIndex).getUri();
        openVideo();
    }


    /**
     * Formats elapsed milliseconds as h:m:ss, with hours only when non-zero and seconds padded to
     * two digits while minutes are not. For example, 65000 gives "1:05", and 3725000 gives 3725 s,
     * which is "1:2:05".
     */
    public String formatTime(long millis) {
        int totalSecs = (int) (millis / 1000);
        int hours = totalSecs / 3600;
        int minutes = (totalSecs % 3600) / 60;
        int seconds = totalSecs % 60;
        return (hours > 0 ? hours + ":" : "") + minutes + ":" + (seconds < 10 ? "0" + seconds : "" + seconds);
    }

    /**
     * Resets and releases the current player and clears the field, so openVideo never keeps two
     * native players alive.
     */
    public final void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * Puts the container, card and surface back to wrap_content before either fullscreen branch
     * applies its own sizes.
     */
    public final void resetVideoSizeLayout() {
        RelativeLayout.LayoutParams vpParam = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        vpParam.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        vpParam.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        videoContainer.setLayoutParams(vpParam);

        LinearLayout.LayoutParams videoParam = (LinearLayout.LayoutParams) videoCard.getLayoutParams();
        videoParam.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        videoParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        videoCard.setLayoutParams(videoParam);

        ViewGroup.LayoutParams layoutParams = videoSurface.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        videoSurface.setLayoutParams(layoutParams);
    }

    /**
     * Replaces any existing player, keeps the screen on, and prepares the new player synchronously
     * on the calling thread, so the duration is known right after prepare returns. Playback itself
     * starts in onPrepared, and the surface is attached at the end.
     */
    public final void openVideo() {
        releaseMediaPlayer();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        loadingView.setVisibility(View.VISIBLE);
        try {
            mediaPlayer.setDataSource(this, videoUri);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
            long millis = mediaPlayer.getDuration();
            // The end label shows total minutes and seconds, each padded to two digits, without an
            // hours field. For example, 3725000 ms becomes 62 minutes and 5 seconds, shown as
            // "62:05".
            videoEndCounter.setText(String.format(Locale.ENGLISH, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            ));
            startCounter.post(counterTicker);
            // The seek bar runs in 10 ms units. A 90000 ms video gives a maximum of 9000, and
            // positions are written as whole seconds times 100.
            seekBar.setMax(mediaPlayer.getDuration() / 10);
            seekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000 * 100);


        } catch (NullPointerException | SecurityException | IllegalStateException |
                 IllegalArgumentException e) {
            e.printStackTrace();
            mediaPlayer.setDisplay(videoSurface.getHolder());
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.setDisplay(videoSurface.getHolder());
            finish();
        }
        // Attaching the display is wrapped separately, so a failure to attach the surface is only
        // logged.
        try {
            mediaPlayer.setDisplay(videoSurface.getHolder());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the pause image while playing and the play image otherwise; without a player it leaves
     * the image unchanged.
     */
    public final void updatePlayButton(Context context, ImageButton playPauseButton) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.icon_player_pause);
            } else {
                playPauseButton.setImageResource(R.drawable.icon_player_play);
            }
        }
    }

    public final void updatePlayIcon(Context context, ImageView playPauseIcon) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                playPauseIcon.setImageResource(R.drawable.icon_player_pause);
            } else {
                playPauseIcon.setImageResource(R.drawable.icon_player_play);
            }
        }
    }

    /**
     * Writes the elapsed time in formatTime's h:m:ss form; the end label uses a different mm:ss
     * form.
     */
    public final void setStartCounterText(int position) {
        startCounter.setText("" + formatTime(position));
    }

    /**
     * Sticky immersive mode hides the status and navigation bars; a swipe from the edge brings
     * them back only for a short time.
     */
    public void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Saves the position of the current item when the index is in range and a player exists. It
     * then stops and releases the player before opening MyCreationActivity with the preview flag
     * and finishing. Release failures are only logged, so navigation still goes ahead.
     */
    @Override
    public void onBackPressed() {
        if (playlist != null) {
            if (currentIndex >= 0 && currentIndex < playlist.size()) {
                if (mediaPlayer != null) {
                    PlaybackTracker.savePosition(this, mediaPlayer.getCurrentPosition(), playlist.get(currentIndex).getId() + "");
                }
            }
        }
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent myCreationIntent = new Intent(this, MyCreationActivity.class);
        myCreationIntent.putExtra("is_from_preview", isFromPreview);
        startActivity(myCreationIntent);

        finish();
    }

    /**
     * Only the back icon is given this activity as its click listener; the other controls use
     * their own listeners.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivIconBackFromMyCreation) {
            onBackPressed();
        }
    }

    /**
     * Reaching the end of a video moves on to the next one, and after the last video it starts
     * again from the first.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
        playNext();
    }

    public boolean completed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // AppInitializer runs and the system bars are hidden before super.onCreate.
        AppInitializer.init(this);
        hideSystemUi();
        super.onCreate(savedInstanceState);
        // Installs a VM policy built with no detections or penalties, replacing whatever VM policy
        // was set before.
        android.os.StrictMode.setVmPolicy(new
                StrictMode.VmPolicy.Builder()
                .build());
        setContentView(R.layout.player_activity_video_player);
        AppLog.info("PKF", "MyCreationPlayer onCreate");
        // Clears the app cache and asks the media scanner to scan the app directory. Any failure
        // is logged and does not stop the activity from starting.
        try {
            MyApplication.getInstance().clearCache();
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(StoragePaths.appDir);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resets shared processing state held in MyApplication each time this player is created.
        MyApplication.videoReady = false;
        MyApplication.audioCutDone = false;
        MyApplication.mergeClaimed = false;
        MyApplication.cutAudioPath = "";
        findViews();

        readIntent();

        // readIntent has already shown the not-found dialog when the list is empty. Skipping
        // bindListeners then also skips the surface callback, so no player is opened.
        if (videos.size() > 0) {
            bindListeners();
        }
    }

    /**
     * Pauses only when the screen is off, that is not interactive. When the activity merely goes
     * to the background, playback is paused later by surfaceDestroyed.
     */
    @Override
    public void onPause() {
        super.onPause();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isInteractive();
        if (!isScreenOn && mediaPlayer != null) {
            mediaPlayer.pause();
            playPauseIcon.setImageResource(R.drawable.icon_player_play);
        }
    }

    /**
     * Every configuration change puts the layout into fullscreen form, like the fullscreen
     * button's entering branch. Here the surface takes the container's size directly: 1920x1080 on
     * displays of at least that size, 1280x720 otherwise.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fullScreenButton.setImageResource(R.drawable.icon_player_small);
        bottomLayout.setVisibility(View.GONE);
        infoLayout.setBackgroundColor(ContextCompat.getColor(MyCreationPlayer.this, R.color.music_player_bg_bootom));
        videoContainer.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams vpParam = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        vpParam.addRule(RelativeLayout.ABOVE, 0);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int h = displayMetrics.heightPixels;
        int w = displayMetrics.widthPixels;

        if(h >= 1080 && w >= 1920) {
            vpParam.width = 1920;
            vpParam.height = 1080;
            videoContainer.setLayoutParams(vpParam);
        }else {
            vpParam.width = 1280;
            vpParam.height = 720;
            videoContainer.setLayoutParams(vpParam);
        }
        ViewGroup.LayoutParams videoParam = videoSurface.getLayoutParams();
        videoParam.width = vpParam.width;
        videoParam.height = vpParam.height;
        videoSurface.setLayoutParams(videoParam);

        videoCard.setBackgroundColor(ContextCompat.getColor(MyCreationPlayer.this, R.color.black));
    }

    /**
     * Each resume pauses the player and shows the play icon, so the user restarts playback by
     * hand. On the first resume no player exists yet, and the exception from the null field is
     * caught and logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            mediaPlayer.pause();
            playPauseIcon.setImageResource(R.drawable.icon_player_play);
            if (playPauseIcon.getVisibility() == View.GONE) {
                playPauseIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides the loading view and starts playback automatically. Frames wider than tall request
     * sensor landscape; square or taller frames request portrait. For example, 1920x1080 gives
     * landscape and 1080x1080 gives portrait.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingView.setVisibility(View.GONE);
        videoSurface.setVisibility(View.VISIBLE);
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        if (videoWidth > videoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // autoPlay
        mediaPlayer.start();
        // The completion listener is set only once playback starts, and from then on onCompletion
        // advances the playlist.
        mediaPlayer.setOnCompletionListener(this);
        if (playlist != null & playlist.size() > 0) {
            // Records the item at currentIndex as the last played in PlaybackTracker.
            PlaybackTracker.setLastPlayed(this, "" + playlist.get(currentIndex).getId());
            AppLog.info("vieoLastPlayTrack", ":" + PlaybackTracker.getLastPlayed(this));
        }
        try {
            MediaPlayer.TrackInfo info[] = mediaPlayer.getTrackInfo();

            for (int i = 0; i < info.length; i++) {
                if (info[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {

                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Opens the video when no player exists yet, which is the first time the surface appears.
     * Later surfaces keep the existing player and only re-attach it, so the paused position is
     * kept.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer == null) {
            openVideo();
            AppLog.info("SURFACE_", "SURFACE_");
        }
        mediaPlayer.setDisplay(videoSurface.getHolder());
    }

    /**
     * The surface goes away when the activity leaves the screen. The player is paused and detached
     * but not released, so surfaceCreated can re-attach it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * Returning false leaves touches that no child view handled unconsumed; taps on the video are
     * handled by videoContainer's click listener instead.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

}
