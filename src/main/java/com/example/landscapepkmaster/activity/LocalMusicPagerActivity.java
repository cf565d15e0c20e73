/*
 * Lets the user pick an MP3 from the device's media store, browse the songs by folder, play a
 * chosen range and hand the result to the Unity player. LoadMusicTask runs loadAllAudio off the UI
 * thread; that method fills directoryMap and songsByDirectory, both keyed by directoryHash.
 * setupViewPager then builds one SongFolderFragment tab per folder, and bindViews wires the player
 * controls. playSong records the static tab and item indexes, and startPlayback loads the song and
 * starts a polling thread that keeps playback inside startTime..endTime, two values set by
 * PlayMusicControllerView callbacks. actionDone copies the whole file through its content URI
 * above Android N, or cuts the range with ffmpeg into temp.mp3; on success each of the three tasks
 * sends a path to Unity and finishes, through an interstitial ad when ads are enabled.
 */
package com.example.landscapepkmaster.activity;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.customads.CustomBannerSmall;
import com.example.landscapepkmaster.foldergallery.view.CircleImageview;
import com.example.landscapepkmaster.view.CustomViewPager;
import com.example.landscapepkmaster.view.PlayMusicControllerView;
import com.google.android.material.tabs.TabLayout;
import com.pkmaster.pkfilms.R;
import com.unity3d.player.UnityPlayer;

import ads.AdConfig;
import ads.InterstitialAdManager;
import app.adapter.MusicAdapter;
import base.BaseActivity;
import androidx.core.content.ContextCompat;
import ffmpeg.AbiFileNames;
import ffmpeg.ProcessUtil;
import app.fragment.SongFolderFragment;
import u4.AppInitializer;
import app.log.AppLog;
import app.log.StorageHelper;
import model.SongInfo;
import player.AudioPlayer;
import device.DeviceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Implements the controller listener, so PlayMusicControllerView reports range and play/pause
 * changes straight into startTime, endTime and playPosition here.
 */
public class LocalMusicPagerActivity extends BaseActivity implements PlayMusicControllerView.OnMusicPlayControllerListener {
    /**
     * Static, so it outlives the instance; onDestroy clears it.
     */
    public static boolean isActivityActive = false;
    /**
     * Media store _ID of the song last passed to playSong, or -1 when none is chosen;
     * onBackPressed resets it.
     */
    public static int currentSongId = -1;
    /**
     * Flat list returned by loadAllAudio; it is null when the query matched no rows and empty when
     * the cursor itself was null.
     */
    public List allSongs;
    /**
     * Folder id from directoryHash mapped to the SongInfo list of that folder, in the cursor's
     * title-key order.
     */
    public Map songsByDirectory;
    public Toolbar toolbar;
    public SearchView searchView;
    /**
     * Index into songDirIds of the playing song's folder, or -1; it is static, so other classes
     * can read it without an instance.
     */
    public static int selectedTabIndex = -1;
    /**
     * Position of the playing song inside its folder's list, or -1; resetHighlight turns it into a
     * visible row.
     */
    public static int selectedItemIndex = -1;
    public TabLayout tabLayout;
    public CustomViewPager viewPager;
    public MusicPagerAdapter pagerAdapter;
    /**
     * Keys of directoryMap as an array. The pager's position indexes it, so tab order is the map's
     * key iteration order, not an order by folder name.
     */
    public Integer[] directoryIds = null;

    public RelativeLayout loadingLayout, cutterLayout;
    public SongInfo currentSong;
    public PlayMusicControllerView musicController;
    public ImageView playButtonImage;
    public TextView playTimeView, endTimeView, musicNameView, seekTimeView, noMusicView;
    public Handler handler = new Handler();
    /**
     * All three are milliseconds. startTime and endTime bound the chosen range, and playPosition
     * is where resumePlayer seeks after it starts playing.
     */
    public long startTime, endTime, playPosition;
    /**
     * Formats millisecond amounts as elapsed mm:ss, and the zone is fixed to GMT so the local
     * offset never shifts the shown minutes.
     */
    public SimpleDateFormat timeFormat;
    public AudioPlayer audioPlayer;
    public boolean firstStart = true;
    /**
     * Read by the polling thread in startPlayback, which exits once onDestroy sets this to false.
     */
    public boolean active = true;
    /**
     * True while the search field replaces the tab strip; onBackPressed checks it to collapse the
     * search instead of leaving.
     */
    public boolean searchOpen = false;

    //--------------------CustomAd
    public InterstitialAdManager interstitialAdHelper;
    public Dialog progressDialog;

    /**
     * Folder id mapped to DirectoryEntry; its size is the tab count and its keys become
     * directoryIds.
     */
    public Map directoryMap;
    /**
     * Keys of songsByDirectory as a list; playSong uses indexOf on it to find the tab holding a
     * song.
     */
    public List songDirIds;

    /**
     * Content URI of the current song, set in actionDone just before CopyUriTask reads it.
     */
    public Uri sourceUri = null;
    /**
     * Path of the copy written by CopyUriTask into the app's tempSound folder.
     */
    public String sourcePath = "";
    /**
     * Target of both ffmpeg branches; actionDone sets it before building either command.
     */
    public String outputPath;

    /**
     * Argument vector for ffmpeg. FfmpegCopyTask reads this field when it runs, while
     * FfmpegConvertTask receives the array in its constructor.
     */
    public String[] ffmpegCommand;
    public TextView progressMessageView;

    // Stable id for a folder: hash of the MD5 hex string of its path and name.
    public static int directoryHash(String absolutePath, String name) {
        // The absolute path already ends with the folder name, so the name appears twice:
        // "/sdcard/Music" with "Music" hashes "/sdcard/Music/Music". Callers only need equal
        // folders to give equal ids.
        String data = absolutePath + File.separator + name;
        MessageDigest messageDigest;
        byte[] messageDigestMD5;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigestMD5 = messageDigest.digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException exception) {
            // MD5 is a required algorithm on every Java platform, so this only wraps the checked
            // exception.
            throw new RuntimeException("NoSuchAlgorithmException", exception);
        }
        final StringBuilder hexString = new StringBuilder(messageDigestMD5.length * 2);

        for (final byte bytes : messageDigestMD5) {
            // Bytes are signed in Java; masking maps, for example, -1 to 255 before formatting.
            int b = bytes & 0xFF;
            // Pads to two digits so 0x0a becomes "0a" and every byte adds exactly two characters,
            // 32 in all.
            if (b < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(b));
        }
        // String.hashCode reduces the 32-character hex string to the int used as a map key in
        // loadAllAudio and getDirectoryHash.
        return hexString.toString().hashCode();
    }

    /**
     * Gives one SongFolderFragment per folder; titles and fragment arguments come from
     * directoryIds[position] looked up in directoryMap.
     */
    public class MusicPagerAdapter extends FragmentPagerAdapter {
        public Context context;

        public MusicPagerAdapter(androidx.fragment.app.FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ((DirectoryEntry) directoryMap.get(directoryIds[position])).getName();
        }

        @Override
        public int getCount() {
            // Equals directoryIds.length, since LoadMusicTask builds that array from this map's
            // keys.
            return directoryMap.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for positions whose fragment is not already in
            // the FragmentManager, and it tags each one "android:switcher:<pager id>:<position>",
            // the tag getMusicAdapterAt and resetHighlight search for.
            Fragment fragment = new SongFolderFragment();
            Bundle args = new Bundle();
            args.putInt("dirid", directoryIds[position]);
            args.putInt("TabIndex", position);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Inflates the custom tab label; setupViewPager puts one on each tab, replacing the
         * default text title.
         */
        public View getTabView(int position) {
            LayoutInflater inflater = LayoutInflater.from(LocalMusicPagerActivity.this);

            // Inflated without a parent; TabLayout attaches it through setCustomView.
            View view = inflater.inflate(R.layout.cat_items_dark_theme, null);
            TextView tv = view.findViewById(R.id.textView1);
            tv.setText(((DirectoryEntry) directoryMap.get(directoryIds[position])).getName());
            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppInitializer.init(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_music);

        // The mm:ss pattern drops hours, so 3,725,000 ms (1 h 2 min 5 s) shows as 02:05.
        timeFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // Looked up here and again in bindViews, so range callbacks have a view even before
        // loading ends.
        seekTimeView = (TextView) findViewById(com.pkmaster.pkfilms.R.id.seektime);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setupToolbar(toolbar);

        // Routes the navigation icon through onBackPressed, so it also collapses an open search
        // first.
        toolbar.setNavigationOnClickListener(v -> LocalMusicPagerActivity.this.onBackPressed());

        loadingLayout = (RelativeLayout) findViewById(R.id.rl_load_sound_activity);
        noMusicView = (TextView) findViewById(R.id.tv_no_music_found);
        cutterLayout = (RelativeLayout) findViewById(com.pkmaster.pkfilms.R.id.rl_cuttor_main);
        // showLoading only starts LoadMusicTask; setupSearch runs at once, before tabLayout
        // exists, and the query listeners catch the exceptions that occur until it does.
        showLoading();
        setupSearch();
    }

    @Override
    public void onSeekBegin() {
        seekTimeView.setVisibility(View.GONE);
        musicNameView.setVisibility(View.VISIBLE);
        playPosition = startTime;
        resumePlayer();
    }

    @Override
    public boolean onCreateMenuView(View view, Menu menu) {
        return super.onCreateMenuView(view, menu);
    }

    /**
     * Saves the player position before changing the icon so resumePlayer can continue from it. Any
     * exception, such as playButtonImage still being null before bindViews, is swallowed.
     */
    public final void pausePlayer() {
        try {
            if (audioPlayer != null) {
                audioPlayer.pause();
                playPosition = audioPlayer.getCurrentPosition();

                playButtonImage.setImageResource(com.pkmaster.pkfilms.R.drawable.icon_player_play);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts the player, then seeks to playPosition; audioPlayer must already exist, which onStart
     * ensures.
     */
    public final void resumePlayer() {
        audioPlayer.play();
        audioPlayer.seekTo(playPosition);

        playButtonImage.setImageResource(com.pkmaster.pkfilms.R.drawable.icon_player_pause);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling thread at its next check, up to a second later, before the player is
        // released.
        active = false;
        isActivityActive = false;
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    @Override
    public void onBackPressed() {
        // actionCount goes up on every back press, including one that only closes the search.
        MyApplication.actionCount++;
        // With search open the first back press only collapses the search and the activity stays.
        if (searchView != null && searchOpen) {
            setSearchVisible(false);
        } else {
            // Tells the Unity object no song was picked and clears the static selection so a later
            // visit starts without a highlight.
            UnityPlayer.UnitySendMessage("SelectImage", "GetNullSong", "");
            currentSongId = -1;
            selectedItemIndex = -1;
            selectedTabIndex = -1;

            finish();
            super.onBackPressed();

        }
    }

    @Override
    public void onPause() {
        // Pauses before the activity leaves the foreground; pausePlayer tolerates a missing
        // player.
        pausePlayer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();


        // A new InterstitialAdManager is made on every resume, replacing the previous one; its
        // listener finishes the activity when the ad closes or fails.
        loadInterstitial();
        loadBottomBanner();


    }

    @Override
    public void onStart() {
        super.onStart();
        // The player is created once, on the first start, with the application context, and is
        // reused across later stop/start cycles.
        if (firstStart) {
            audioPlayer = new AudioPlayer(getApplicationContext());
            firstStart = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // audioPlayer is non-null here because onStart has already run.
        if (audioPlayer.isPlaying()) {
            pausePlayer();
        }
    }

    @Override
    public void onEndTimeChanged(long endTime) {
        // endTime is the end of the range: the loop end in startPlayback and the end of the cut.
        this.endTime = endTime;
        // Keeps both labels current; with start 12,000 ms and end 30,000 ms the range label reads
        // "00:12-00:30".
        endTimeView.setText(timeFormat.format(endTime));
        seekTimeView.setText(String.format("%s-%s", timeFormat.format(startTime), timeFormat.format(endTime)));
    }

    @Override
    public void onStartTimeChanged(long startTime) {
        this.startTime = startTime;
        // Moving playPosition makes the next resume start at the new range start.
        playPosition = startTime;
        seekTimeView.setText(String.format("%s-%s", timeFormat.format(startTime), timeFormat.format(endTime)));
    }

    @Override
    public void onPlayPaused() {
        pausePlayer();
        seekTimeView.setVisibility(View.VISIBLE);
        musicNameView.setVisibility(View.GONE);
    }

    public void playSong(SongInfo songInfo, int position) {
        // Recomputes the folder id from the path the same way loadAllAudio did, so it matches the
        // keys of both maps.
        int dirHash = getDirectoryHash(songInfo.getPath());
        // The int is boxed, so indexOf compares Integer values against songDirIds; -1 if the
        // folder is missing.
        selectedTabIndex = songDirIds.indexOf(dirHash);
        List selectedSongList = (List) songsByDirectory.get(dirHash);


        selectedItemIndex = selectedSongList.indexOf(songInfo);
        // The cutter panel slides up only when it is hidden, so only the first song played
        // animates it.
        if (cutterLayout.getVisibility() == View.GONE) {
            cutterLayout.setVisibility(View.VISIBLE);

            Animation slide_up = AnimationUtils.loadAnimation(this,
                    com.pkmaster.pkfilms.R.anim.anim_slide_up);


            slide_up.setInterpolator(new LinearInterpolator());

            cutterLayout.setAnimation(slide_up);
        }
        // Stored statically so the folder fragments can read which song is active.
        currentSongId = songInfo.getId();

        // Clears the selection in the adapter of the tab holding the song; the adapter is found
        // through its fragment tag.
        getMusicAdapterAt(selectedTabIndex).resetSelection();

        // Zero makes the resumePlayer call inside startPlayback start the new song at its
        // beginning.
        playPosition = 0;
        startPlayback(songInfo);
        // This runs at once, before the runnable posted by startPlayback sets the new data source
        // and calls resumePlayer itself.
        audioPlayer.play();
    }

    /**
     * Swaps the tab strip and the search field. Paging is off while searching because the filter
     * is applied only to the adapter of the selected tab.
     */
    public void setSearchVisible(boolean searchVisible) {
        if (searchVisible) {
            tabLayout.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            searchView.onActionViewExpanded();
            // SearchView does not expose its close button, so it is found by the platform id name.
            int closeButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            View closeButtonImage = searchView.findViewById(closeButtonId);
            closeButtonImage.setVisibility(View.VISIBLE);
            viewPager.setPagingEnabled(false);
            searchOpen = true;
        } else {
            searchView.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            searchView.onActionViewCollapsed();
            viewPager.setPagingEnabled(true);
            searchOpen = false;
        }
    }

    /**
     * The loading layout stays visible until setupViewPager hides it after the task finishes.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        new LoadMusicTask().execute();
    }

    public void setupViewPager() {

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // An empty map means loadAllAudio found no music rows, or the query returned null or no
        // rows.
        if (directoryMap.size() > 0) {
            noMusicView.setVisibility(View.GONE);
         pagerAdapter = new MusicPagerAdapter(getSupportFragmentManager(), this);
         // Keeping every page offscreen keeps every folder fragment alive, so getMusicAdapterAt
         // can find any tab's fragment by tag.
         viewPager.setOffscreenPageLimit(directoryMap.size());
            viewPager.setAdapter(pagerAdapter);
            tabLayout = (TabLayout) findViewById(R.id.tab_layout);

           // setupWithViewPager creates one tab per page with the adapter's titles; the loop below
           // replaces each with the custom view.
           tabLayout.setupWithViewPager(viewPager);
            for(int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(pagerAdapter.getTabView(i));
            }
            tabLayout.addOnTabSelectedListener(tabListener);
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            // Selects the first tab explicitly, so the first folder is showing when loading ends.
            tab.select();

        } else {
            noMusicView.setVisibility(View.VISIBLE);
            // With no music it goes through onBackPressed, which tells Unity that no song was
            // chosen and finishes, and then shows the toast.
            this.onBackPressed();
            Toast.makeText(this, "No Music Found!", Toast.LENGTH_SHORT).show();
        }
        // Runs in both branches so the loading layout never stays up.
        loadingLayout.setVisibility(View.GONE);
    }

    //search
    public final void setupSearch() {
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);

        searchView = (SearchView) findViewById(R.id.search);

        // The text field inside SearchView is found by the platform id name so its colour can be
        // set.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);

        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary)); //searchview color.
        searchView.setIconifiedByDefault(false);
        // Uses the searchable configuration declared for this activity's component in the
        // manifest.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from taking over the screen with a full-screen
        // editor in landscape.
        searchView.setImeOptions(searchView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Lifts the default width cap so the field can fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText)
            {
                try
                {
                    int closeButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
                    View closeButtonImage = searchView.findViewById(closeButtonId);
                    closeButtonImage.setVisibility(View.VISIBLE);

                    // Filters only the selected tab's adapter; a null adapter or a tabLayout not
                    // yet built throws, and the catch prints it.
                    getMusicAdapterAt(tabLayout.getSelectedTabPosition()).getFilter().filter(newText);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                try
                {
                    getMusicAdapterAt(tabLayout.getSelectedTabPosition()).getFilter().filter(query);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Get the close button and set its click listener
        int closeButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButtonImage = (ImageView) searchView.findViewById(closeButtonId);
        // The close button hides the whole search, not just its text, and turns paging back on.
        closeButtonImage.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setSearchVisible(false);
                    }
                });
    }

    /**
     * Runs from onDataLoaded after setupViewPager, so these views are bound only once loading has
     * finished.
     */
    public final void bindViews() {
        playButtonImage = (ImageView) findViewById(com.pkmaster.pkfilms.R.id.img_play_music);
        FrameLayout playMusicButton = (FrameLayout) findViewById(com.pkmaster.pkfilms.R.id.btn_play_music);
        musicController = (PlayMusicControllerView) findViewById(com.pkmaster.pkfilms.R.id.music_controller_view);
        musicController.setOnMusicPlayControllerListener(this);
        playTimeView = (TextView) findViewById(com.pkmaster.pkfilms.R.id.txt_play_time);
        endTimeView = (TextView) findViewById(com.pkmaster.pkfilms.R.id.txt_end_time);
        musicNameView = (TextView) findViewById(com.pkmaster.pkfilms.R.id.music);
        seekTimeView = (TextView) findViewById(com.pkmaster.pkfilms.R.id.seektime);
        playMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does nothing until a song has been given to the player, then toggles
                // between pausePlayer and resumePlayer.
                if (audioPlayer.getDataSource() != null) {
                    if (audioPlayer.isPlaying()) {
                        pausePlayer();
                    } else {
                        resumePlayer();
                    }
                }
            }
        });
    }

    public final void startPlayback(SongInfo song) {
        currentSong = song;
        // handler was created with the activity on the UI thread, so the posted player setup and
        // view updates run there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                musicNameView.setText(song.getTitle());
                // Sets the source and prepares, then resumePlayer plays and seeks to playPosition,
                // which playSong set to zero.
                audioPlayer.setDataSource(song.getUri());
                audioPlayer.prepare();
                resumePlayer();
                musicController.setSongRange(song.getDuration(), song.getDuration());
                musicController.show();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls once a second on a background thread until onDestroy clears active or
                // another song is picked. Position reads and seeks run off the UI thread, and only
                // the text update is posted back.
                while (isActive(LocalMusicPagerActivity.this) && currentSong == song) {
                    musicController.setPlayProgress(audioPlayer.getCurrentPosition());
                    // Loop back to the selected start once the end is reached.
                    if (audioPlayer.getCurrentPosition() >= endTime) {
                        AppLog.info("TAG", "start : " + startTime);
                        audioPlayer.seekTo(startTime);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playTimeView.setText(timeFormat.format(audioPlayer.getCurrentPosition()));
                        }
                    });
                    try {
                        // The one-second sleep lets playback run past endTime before the seek:
                        // with endTime 30,000 ms the position can reach about 30,999 ms.
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Clears the selected state on the row of the previously playing song, if that row is on
     * screen.
     */
    public void resetHighlight() {
        if (selectedTabIndex != -1) {
            // Finds the fragment through the tag FragmentPagerAdapter gives it; a missing fragment
            // leaves nothing to clear.
            Fragment fr = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + selectedTabIndex);
            if (fr != null) {
                SongFolderFragment sff = ((SongFolderFragment) fr);
                if (selectedItemIndex != -1) {
                    RecyclerView virtualRV = sff.recyclerView;
                    // RecyclerView children cover only the visible rows, so the adapter position
                    // is shifted by the first visible one: item 7 with row 5 first gives child 2.
                    // An index out of range gives null.
                    View view = virtualRV.getChildAt(selectedItemIndex - ((LinearLayoutManager) virtualRV.getLayoutManager()).findFirstVisibleItemPosition());
                    AppLog.debug("UUU", "B IF index = " + selectedItemIndex);
                    if (view != null) {
                        CircleImageview cv = (CircleImageview) view.findViewById(R.id.image_content);
                        cv.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Returns the adapter of the fragment at that tab, or null when that fragment is not in the
     * FragmentManager.
     */
    public final MusicAdapter getMusicAdapterAt(int tabIndex) {
        Fragment fr = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tabIndex);
        if (fr != null) {
            SongFolderFragment sff = ((SongFolderFragment) fr);
            return sff.adapter;
        }
        return null;
    }

    /**
     * Hashes the parent folder of a song path, matching the keys loadAllAudio stores.
     */
    public final int getDirectoryHash(String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        return directoryHash(dir.getAbsolutePath(), dir.getName());
    }

    public final void closeActivity() {
        finish();
    }

    public final void loadInterstitial() {
        // Rebuilt on each call; the showAd calls in the three tasks use the instance current at
        // that moment.
        interstitialAdHelper = new InterstitialAdManager(this);
        interstitialAdHelper.loadAd("remote_music_activity_inter_ad_on_off", "remote_inter_id");
        interstitialAdHelper.setListener(new InterstitialAdManager.InterstitialListener() {
            @Override
            public void onAdFailed() {
                closeActivity();
            }

            @Override
            public void onAdClosed() {
                closeActivity();
            }
            @Override
            public void onAdShown() {
            }
        });
    }
    public final void loadBottomBanner() {
        // Loaded again on every resume, with the string keys passed through to the banner.
        CustomBannerSmall bottomBanner = (CustomBannerSmall) findViewById(R.id.customBannerBottom);

        bottomBanner.loadBanner(this, "remote_music_activity_banner_bottom_type", "remote_banner_id", "remote_native_id");
    }

    public void actionDone() {
        AppLog.debug("DDD", "actionDone() called");

        if (currentSong != null) {
            // Above Android N the whole file is copied through its content URI and Unity gets the
            // range separately; at N or below ffmpeg cuts the range into temp.mp3.
            if (DeviceUtils.getAndroidVersion() > Build.VERSION_CODES.N) {
                sourceUri = currentSong.getUri();
                CopyUriTask task = new CopyUriTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                String outputDir = MyApplication.pkFilmPath
                        + File.separator + StorageHelper.folderName;

                File outputDirFile = new File(outputDir);
                // Creates the output folder and any missing parents before ffmpeg writes into it.
                if (!outputDirFile.exists()) outputDirFile.mkdirs();

                outputPath = MyApplication.pkFilmPath   +
                        File.separator + StorageHelper.folderName + File.separator + "temp.mp3";

                File outputFile = new File(outputPath);

                // Deleting an old temp.mp3 first means the existence and size check after ffmpeg
                // reflects only this run.
                if(outputFile.exists()) outputFile.delete();

                String absolutePath = new File(currentSong.getPath()).getAbsolutePath();
                String extension = absolutePath.substring(absolutePath.lastIndexOf("."));
                // The text after the last dot picks the branch. In the copy branch, -t receives
                // the range's length, and -y lets ffmpeg overwrite outputPath.
                if (extension.endsWith(".mp3")) {
                    // MP3 sources are cut by stream copy, others are re-encoded.
                    ffmpegCommand = new String[]{
                            AbiFileNames.getFfmpegPath(this), "-i", absolutePath,
                            "-ss", formatTime(startTime), "-t", formatTime(endTime - startTime), "-acodec", "copy", "-y", outputPath
                    };

                    AppLog.debug("tag", "Path : " + outputPath);
                    FfmpegCopyTask task = new FfmpegCopyTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // cutAudio re-encodes into the same outputPath.
                    cutAudio(absolutePath, startTime, endTime);
                }


            }
        } else {
            // Nothing has been played yet, so there is no song to cut or copy.
            Toast.makeText(this, "Please Select Music!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * These static accessors take the activity as an argument; the inner tasks use them to read
     * and set its fields.
     */
    public static AudioPlayer getAudioPlayer(LocalMusicPagerActivity localMusicPagerActivity) {
        return localMusicPagerActivity.audioPlayer;
    }

    public static TextView getPlayTimeView(LocalMusicPagerActivity localMusicPagerActivity) {
        return localMusicPagerActivity.playTimeView;
    }

    public static String getFileExtension(Context context, Uri uri) {
        // For content URIs the extension comes from the resolver's MIME type, so audio/mpeg gives
        // mp3; otherwise it is parsed from the file path. MimeTypeMap returns null for a type it
        // does not know.
        return uri.getScheme().equals("content") ? MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri)) : MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
    }

    public static Uri getSourceUri(LocalMusicPagerActivity localMusicPagerActivity) {
        return localMusicPagerActivity.sourceUri;
    }

    public static String getSourcePath(LocalMusicPagerActivity localMusicPagerActivity) {
        return localMusicPagerActivity.sourcePath;
    }

    public static String setSourcePath(LocalMusicPagerActivity localMusicPagerActivity, String path) {
        localMusicPagerActivity.sourcePath = path;
        return path;
    }

    /**
     * Gives HH:MM:SS and drops the milliseconds: 3,725,400 ms gives hours 1, minutes 62 mod 60 = 2
     * and seconds 3725 - 3720 = 5, so "01:02:05".
     */
    public String formatTime(long millis) {
        return String.format(Locale.ENGLISH,
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % 60,
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    public final void cutAudio(String sourcePath, long startTime, long endTime) {
        // Re-encodes as MP3 at 320000 bit/s, -vn drops any picture stream, and -y lets it
        // overwrite outputPath, which actionDone must already have set. With -ss after -i, ffmpeg
        // decodes up to the start before writing.
        ffmpegCommand = new String[]{
                AbiFileNames.getFfmpegPath(this), "-y", "-i", sourcePath,
                "-ss", formatTime(startTime),
                "-t", formatTime(endTime - startTime),
                "-f", "mp3", "-ab", "320000", "-vn", outputPath
        };
        // The task keeps its own references to the command and path, so the check after the run
        // uses this path.
        FfmpegConvertTask task = new FfmpegConvertTask(ffmpegCommand, outputPath);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    public static void pausePlaybackStatic(LocalMusicPagerActivity pkLocalSoundActivity) {
        pkLocalSoundActivity.pausePlayer();
    }

    public static void resumePlaybackStatic(LocalMusicPagerActivity pkLocalSoundActivity) {
        pkLocalSoundActivity.resumePlayer();
    }

    public static TextView getMusicNameView(LocalMusicPagerActivity pkLocalSoundActivity) {
        return pkLocalSoundActivity.musicNameView;
    }

    public static PlayMusicControllerView getMusicController(LocalMusicPagerActivity pkLocalSoundActivity) {
        return pkLocalSoundActivity.musicController;
    }

    /**
     * The polling loop in startPlayback checks this once per pass.
     */
    public static boolean isActive(LocalMusicPagerActivity pkLocalSoundActivity) {
        return pkLocalSoundActivity.active;
    }

    public static long getEndTime(LocalMusicPagerActivity pkLocalSoundActivity) {
        return pkLocalSoundActivity.endTime;
    }

    public static long getStartTime(LocalMusicPagerActivity pkLocalSoundActivity) {
        return pkLocalSoundActivity.startTime;
    }

    public static SimpleDateFormat getTimeFormat(LocalMusicPagerActivity pkLocalSoundActivity) {
        return pkLocalSoundActivity.timeFormat;
    }

    public static Map getDirectoryMap(LocalMusicPagerActivity pkLocalSoundActivity) {
        return pkLocalSoundActivity.directoryMap;
    }

    public static List setSongDirIds(LocalMusicPagerActivity pkLocalSoundActivity, List list) {
        pkLocalSoundActivity.songDirIds = list;
        return list;
    }

    public static void finishActivity(LocalMusicPagerActivity activity) {
        activity.closeActivity();
    }

    /**
     * Called after setupViewPager, so bindViews runs once the pager exists.
     */
    public static void onDataLoaded(LocalMusicPagerActivity activity) {
        activity.bindViews();
    }

    public static MusicAdapter getAdapterAt(LocalMusicPagerActivity localMusicPagerActivity, int tabIndex) {
        return localMusicPagerActivity.getMusicAdapterAt(tabIndex);
    }

    public static SearchView getSearchView(LocalMusicPagerActivity pkLocalSoundActivity) {
        return pkLocalSoundActivity.searchView;
    }

    public List loadAllAudio() {
        // Both maps are replaced on each call, so a reload starts from empty maps.
        this.directoryMap = new ConcurrentHashMap();
        this.songsByDirectory = new ConcurrentHashMap();
        String[] projection = new String[]{
                Media._ID,
                Media.TITLE,
                Media.ARTIST,
                Media.MIME_TYPE,
                Media.DURATION,
                Media.DATA,
                Media.SIZE,
                Media.IS_MUSIC,
                Media.ALBUM_ID
        };
        List<SongInfo> songInfoList = new ArrayList();
        Cursor cursor = null;
        try {
            Uri contentUri;
            final String MP3_MIME_TYPE = "audio/mpeg";
            // From Android Q the external volume URI is built from MediaStore.VOLUME_EXTERNAL;
            // before that the fixed EXTERNAL_CONTENT_URI is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentUri = Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {
                contentUri = Media.EXTERNAL_CONTENT_URI;
            }

            // Only rows with MIME type audio/mpeg are returned, ordered by TITLE_KEY, so songs
            // come in title order.
            cursor = this.getContentResolver().query(
                    contentUri,
                    projection,
                    MediaStore.Audio.Media.MIME_TYPE + " = ? ",
                    new String[]{MP3_MIME_TYPE},
                    Media.TITLE_KEY
            );
            if (cursor == null) {
                return songInfoList;
            } else if (cursor.getCount() == 0) {
                cursor.close();
                // Zero rows returns null, while a null cursor returns the empty list; both leave
                // the maps empty, and setupViewPager then reports that no music was found.
                return null;
            }
            while (cursor.moveToNext()) {
                int cid = cursor.getInt(cursor.getColumnIndexOrThrow(Media._ID));
                String ctit = cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE));
                String cart = cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST));
                // Each song's playback URI is its _ID appended to the external audio URI.
                Uri curi = ContentUris.withAppendedId(
                        Media.EXTERNAL_CONTENT_URI,
                        (long) cid
                );
                int cdur = cursor.getInt(cursor.getColumnIndexOrThrow(Media.DURATION));
                long csize = cursor.getLong(cursor.getColumnIndexOrThrow(Media.SIZE));
                // Uses getColumnIndex, not the throwing form, for these two projected columns.
                int cisMusic = cursor.getInt(cursor.getColumnIndex(Media.IS_MUSIC));
                long cAlbumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                // Rows with IS_MUSIC 0, such as ringtones or notification sounds, are skipped.
                if (cisMusic != 0) {
                    String cpat = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
                    Uri sArtworkUri = Uri
                            .parse("content://media/external/audio/albumart");

                    // Album art is addressed by album id under the media store's albumart path.
                    Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, cAlbumId);

                    String albumArtUriString = albumArtUri.toString();
                    if (ctit.equals("<unknown>") || ctit.equals("")) {
                        ctit = "unknown";
                    }

                    // Putting the constant first means a null artist passes through unchanged,
                    // while "<unknown>" and "" become "unknown".
                    if ("<unknown>".equals(cart) || "".equals(cart)) {
                        cart = "unknown";
                    }
                    SongInfo Song = this.buildSong(cid, ctit, cart, curi, (long) cdur, albumArtUriString, cpat);

                    songInfoList.add(Song);

                    File Dir = new File(cpat).getParentFile();
                    // The same hash getDirectoryHash gives for this song's path, so playSong finds
                    // the same key later.
                    int DirId = directoryHash(Dir.getAbsolutePath(), Dir.getName());
                    // Both branches add an entry only for a folder not yet in the map, so the
                    // first entry for a folder is kept.
                    if (this.directoryMap != null && this.directoryMap.size() == 0) {
                        this.directoryMap.put(DirId, new DirectoryEntry(Dir.getName(), Dir.getAbsolutePath()));
                    } else if (this.directoryMap.get(DirId) == null) {
                        this.directoryMap.put(DirId, new DirectoryEntry(Dir.getName(), Dir.getAbsolutePath()));

                    }
                    List folderSongs;
                    // Gets or creates the folder's list; adding in cursor order keeps each folder
                    // sorted by title.
                    if (this.songsByDirectory.size() == 0) {
                        this.songsByDirectory.put(DirId, new ArrayList());
                        folderSongs = (List) this.songsByDirectory.get(DirId);
                    } else if (this.songsByDirectory.get(DirId) == null) {
                        this.songsByDirectory.put(DirId, new ArrayList());
                        folderSongs = (List) this.songsByDirectory.get(DirId);
                    } else {
                        folderSongs = (List) this.songsByDirectory.get(DirId);
                    }
                    folderSongs.add(Song);
                }
            }
            AppLog.error("getAllAudio", "close");
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A row that throws skips the close above.
            if (cursor != null) cursor.close();
        }
        // On an exception, the songs read before the failing row are still returned.
        return songInfoList;
    }

    public final SongInfo buildSong(int cid, String ctit, String cart, Uri curi, long cdur, String albumArt, String cpat) {
        SongInfo song = new SongInfo();
        song.setId(cid);
        song.setPath(cpat);
        song.setTitle(ctit);
        song.setArtist(cart);
        song.setUri(curi);
        song.setDuration(cdur);
        song.setAlbumArt(albumArt);
        return song;
    }

    public TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Copies in 1 KB chunks until read returns -1, then closes the output and the input stream
     * even if a write fails.
     */
    public static void copyStream(InputStream inputStream, File tempFile) throws IOException {
        try {
            OutputStream outputStream = new FileOutputStream(tempFile);
            try {
                byte[] buffer = new byte[1024];
                int read = 0;
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Loads songs on a background thread; the UI is built in onPostExecute on the main thread.
     */
    public class LoadMusicTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            allSongs = loadAllAudio();

            // Built from songsByDirectory's keys, which are the same ids as directoryMap's because
            // loadAllAudio adds both for each song.
            songDirIds = new ArrayList(songsByDirectory.keySet());

            // directoryMap is assigned at the start of loadAllAudio, so it is non-null here.
            AppLog.debug("AAA", "AllDirMap.size() = " + getDirectoryMap(LocalMusicPagerActivity.this).size());


            if (getDirectoryMap(LocalMusicPagerActivity.this) != null) {
                // The array order is the ConcurrentHashMap's key iteration order, and that decides
                // tab order.
                directoryIds = (Integer[]) getDirectoryMap(LocalMusicPagerActivity.this).keySet().
                        toArray(new Integer[directoryMap.size()]);
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Pager first, then view binding; both run on the UI thread.
            setupViewPager();
            onDataLoaded(LocalMusicPagerActivity.this);

        }
    }

    /**
     * Holds a folder's name, used as the tab title, and its absolute path.
     */
    public class DirectoryEntry {
        public String name, path;

        public DirectoryEntry(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Copies the song's content into the app's tempSound folder, then sends Unity the copy's path
     * and the chosen range.
     */
    public class CopyUriTask extends AsyncTask<Void, Integer, Void> {
        @Override
        public void onPreExecute() {
            AppLog.debug("FROMSDDDD", "PRE");

            super.onPreExecute();
            try {
                // progressDialog is shared by all three tasks, so each task stores its own dialog
                // there and dismisses it in onPostExecute.
                progressDialog = new Dialog(LocalMusicPagerActivity.this, R.style.DialogTheme_dark);

                progressDialog.setContentView(R.layout.auto_crop_dialog);
                progressDialog.setCancelable(false);
                progressMessageView = (TextView) progressDialog.findViewById(R.id.tv_progress_msg);

                progressMessageView.setText(getString(R.string.please_wait));

                if (progressDialog != null) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            // getExternalFilesDir(null) is app-specific storage; mkdir creates only tempSound,
            // because the parent comes from that call.
            File tempDirectory = new File(getExternalFilesDir(null), "tempSound");

            if (!tempDirectory.exists())
                tempDirectory.mkdir();
            String type = getFileExtension(LocalMusicPagerActivity.this, getSourceUri(LocalMusicPagerActivity.this));
            AppLog.error("extention", type);

            // The millisecond timestamp name gives each copy a new file in tempSound.
            setSourcePath(LocalMusicPagerActivity.this, tempDirectory.getAbsolutePath() + File.separator + System.currentTimeMillis() + "." + type);

            // The stream is opened from the content resolver; an IOException is printed, and
            // onPostExecute then finds the file missing or empty.
            try (InputStream inputStream = getContentResolver().openInputStream(getSourceUri(LocalMusicPagerActivity.this))) {
                File sourceFile = new File(getSourcePath(LocalMusicPagerActivity.this));
                copyStream(inputStream, sourceFile);

            } catch (IOException e) {

                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A missing or empty copy leads to the toast below and the activity stays open.
                if (new File(getSourcePath(LocalMusicPagerActivity.this)).exists() && new File(getSourcePath(LocalMusicPagerActivity.this)).length() > 0) {

                    // Sends start and end as whole seconds joined by "#". toSeconds
                    // truncates, so 12,500 ms and 30,000 ms give "12#30".
                    String startEndSeconds = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(getStartTime(LocalMusicPagerActivity.this))) + "#" + String.valueOf(TimeUnit.MILLISECONDS.toSeconds(getEndTime(LocalMusicPagerActivity.this)));
                    AppLog.debug("TagSongDetail", startEndSeconds);
                    AppLog.debug("TagSongDetail", "Path->" + getSourcePath(LocalMusicPagerActivity.this));

                    // The range is sent before the path; both go to the "SelectImage" object.
                    UnityPlayer.UnitySendMessage("SelectImage", "AudioStartEndTime", startEndSeconds);
                    UnityPlayer.UnitySendMessage("SelectImage", "GetSelectedMusicPath", getSourcePath(LocalMusicPagerActivity.this));
                    // Clears the static selection and counts the action before leaving.
                    selectedItemIndex = -1;
                    selectedTabIndex = -1;
                    MyApplication.actionCount++;

                    // With ads enabled the interstitial is shown and its listener finishes the
                    // activity; otherwise the activity finishes at once.
                    if (AdConfig.instance.isEnabled()) {
                        if (interstitialAdHelper != null) {
                            interstitialAdHelper.showAd();
                        } else {
                            finishActivity(LocalMusicPagerActivity.this);
                        }
                    } else {
                        finishActivity(LocalMusicPagerActivity.this);
                    }
                } else {
                    Toast.makeText(LocalMusicPagerActivity.this, "File not supported!", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //ffmpeg
    public class FfmpegConvertTask extends AsyncTask<Void, Integer, Void> {
        /**
         * The argument vector and the output path this task runs and checks.
         */
        public String[] cmd;
        public String path;

        public FfmpegConvertTask(String[] cmd, String path) {
            this.cmd = cmd;
            this.path = path;
        }

        @Override
        public void onPreExecute() {
            AppLog.debug("FROMSDDDD", "PRE");
            super.onPreExecute();
            try {
                progressDialog = new Dialog(LocalMusicPagerActivity.this, R.style.DialogTheme_dark);
                progressDialog.setContentView(R.layout.auto_crop_dialog);
                progressDialog.setCancelable(false);

                progressMessageView = (TextView) progressDialog.findViewById(R.id.tv_progress_msg);
                progressMessageView.setText(getString(R.string.please_wait));
                // Unlike CopyUriTask, this dialog's text also gets the app font.
                AppInitializer.applyFont(LocalMusicPagerActivity.this, progressMessageView);
                if (progressDialog != null) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            AppLog.debug("FROMSDDDD", "MusicConvertTask");
            Process process = null;
            try {
                // exec with an array runs ffmpeg without a shell, so a path with spaces stays one
                // argument.
                process = Runtime.getRuntime().exec(cmd);
                // Drain ffmpeg's stderr until the process has finished.
                while (true) {
                    if (ProcessUtil.isCompleted(process)) break;
                    // Reading stderr keeps ffmpeg from stalling on a full pipe; readLine returns
                    // null once the stream ends.
                    BufferedReader inputStreamReader = new BufferedReader((new InputStreamReader(process.getErrorStream())));
                    for (String errorMsg; (errorMsg = inputStreamReader.readLine()) != null; ) AppLog.info("FROMSDDDD", "line : " + errorMsg);
                }

                AppLog.debug("FROMSDDDD", "isProcessCompleted");
            } catch (IOException e) {
                AppLog.debug("FROMSDDDD", "IOException : " + e.toString());
                e.printStackTrace();
            } finally {
                AppLog.debug("FROMSDDDD", "finally");
                ProcessUtil.destroy(process);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (new File(path).exists() && new File(path).length() > 0) {
                    // The file is already cut, so Unity gets a flag and the path but no range.
                    UnityPlayer.UnitySendMessage("SelectImage", "audioFromSdCard", "True");
                    UnityPlayer.UnitySendMessage("SelectImage", "GetSelectedMusicPath", path);
                    selectedItemIndex = -1;
                    selectedTabIndex = -1;

                    MyApplication.actionCount++;

                    if (AdConfig.instance.isEnabled()) {
                        if (interstitialAdHelper != null) {
                            interstitialAdHelper.showAd();
                        } else {
                            finishActivity(LocalMusicPagerActivity.this);
                        }
                    } else {
                        finishActivity(LocalMusicPagerActivity.this);
                    }
                } else {
                    Toast.makeText(LocalMusicPagerActivity.this, "File not supported!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the stream-copy command from the ffmpegCommand field, so that field and outputPath must
     * not change before it runs.
     */
    public class FfmpegCopyTask extends AsyncTask<Void, Integer, Void> {
        @Override
        public void onPreExecute() {
            AppLog.debug("FROMSDDDD", "PRE");
            super.onPreExecute();
            // Unlike the other two tasks, this dialog setup is not wrapped in a try block.
            progressDialog = new Dialog(LocalMusicPagerActivity.this, R.style.DialogTheme_dark);
            progressDialog.setContentView(R.layout.auto_crop_dialog);
            progressDialog.setCancelable(false);

            progressMessageView = (TextView) progressDialog.findViewById(R.id.tv_progress_msg);
            progressMessageView.setText(R.string.please_wait);
            AppInitializer.applyFont(LocalMusicPagerActivity.this, progressMessageView);

            if (progressDialog != null) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            AppLog.debug("FROMSDDDD", "back");
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(ffmpegCommand);
                // Drain ffmpeg's stderr until the process has finished.
                while (true) {
                    if (ProcessUtil.isCompleted(process)) break;
                    BufferedReader inputStreamReader = new BufferedReader((new InputStreamReader(process.getErrorStream())));
                    for (String errorMsg; (errorMsg = inputStreamReader.readLine()) != null; ) AppLog.info("FROMSDDDD", "line : " + errorMsg);
                }

                AppLog.debug("FROMSDDDD", "isProcessCompleted");
            } catch (IOException e) {
                AppLog.debug("FROMSDDDD", "IOException : " + e.toString());
                e.printStackTrace();
            } finally {
                AppLog.debug("FROMSDDDD", "finally");
                ProcessUtil.destroy(process);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // As in FfmpegConvertTask, a missing or empty cut means ffmpeg failed; the user gets a
            // toast and the activity stays open.
            if (!new File(outputPath).exists() || new File(outputPath).length() == 0) {
                Toast.makeText(LocalMusicPagerActivity.this, "File not supported!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the path is sent, because the file already holds just the chosen range.
            UnityPlayer.UnitySendMessage("SelectImage", "GetSelectedMusicPath", outputPath);
            selectedItemIndex = -1;
            selectedTabIndex = -1;
            MyApplication.actionCount++;

            // Same exit as the other tasks: the interstitial if ads are enabled and a manager
            // exists, otherwise finish at once.
            if (AdConfig.instance.isEnabled()) {
                if (interstitialAdHelper != null) {
                    interstitialAdHelper.showAd();
                } else {
                    finishActivity(LocalMusicPagerActivity.this);
                }
            } else {
                finishActivity(LocalMusicPagerActivity.this);
            }
        }
    }

}
