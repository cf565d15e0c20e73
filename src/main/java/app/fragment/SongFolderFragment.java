/*
 * Shows a single-column list backed by MusicAdapter for the folder id and tab index taken from its
 * arguments. onCreate reads the arguments, then onCreateView inflates the layout, finds the views,
 * hides the blank placeholder and calls setupAdapter. setupAdapter needs recyclerView, so it has
 * to run after the view lookup. onPause stops any scroll still in progress.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MusicAdapter;
import app.log.AppLog;

public class SongFolderFragment extends Fragment {
    /**
     * Both stay -1 when there are no arguments or a key is absent, because getInt falls back to
     * the -1 given in onCreate.
     */
    public int dirId = -1;
    public int tabIndex = -1;
    public MusicAdapter adapter;
    public RecyclerView recyclerView;
    public RelativeLayout blankLayout;

    public SongFolderFragment() {
    }

    public int getDirId() {
        return dirId;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * Needs recyclerView, which is assigned in onCreateView, so it must not run earlier. A span
     * count of 1 makes the grid a single column, and each call replaces the adapter with a new
     * one.
     */
    public void setupAdapter() {
        AppLog.debug("EPEP", "settingAdapter() called");
        adapter = new MusicAdapter(this, getActivity());
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            dirId = bundle.getInt("dirid", -1);
            tabIndex = bundle.getInt("TabIndex", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.debug("EPEP", "onCreateView() called");
        View rootView = inflater.inflate(com.pkmaster.pkfilms.R.layout.fragment_song_folder,
                container, false);

        blankLayout = (RelativeLayout) rootView.findViewById(com.pkmaster.pkfilms.R.id.rl_load_sound_blank);

        recyclerView = (RecyclerView) rootView.findViewById(com.pkmaster.pkfilms.R.id.rv_recycler_view);
        // Lets RecyclerView skip re-measuring itself when the adapter's contents change.
        recyclerView.setHasFixedSize(true);


        recyclerView.setVisibility(View.VISIBLE);
        setupAdapter();

        // The blank placeholder is hidden on every view creation, whether or not the adapter has
        // items.
        blankLayout.setVisibility(View.GONE);
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onPause() {
        super.onPause();

        // Null until onCreateView has run, so the check covers a pause that comes before the view
        // exists.
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }

}
