/*
 * Shows the songs of one folder, taken from the activity's songsByDirectory under the fragment's
 * directory id. A text filter can replace these rows with title matches drawn from all songs. Rows
 * bind from musicListFiltered, which starts as the same list object as musicList and is swapped by
 * publishResults. Which row counts as current is kept in the static
 * LocalMusicPagerActivity.currentSongId. Binding compares each row's song id with it, and a tap
 * plays the song through the activity and then rebinds every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.example.landscapepkmaster.activity.LocalMusicPagerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.foldergallery.view.CircleImageview;
import com.pkmaster.pkfilms.R;

import app.fragment.SongFolderFragment;
import app.log.AppLog;
import model.SongInfo;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * The unfiltered folder list. An empty query puts it back as the displayed list.
     */
    public List musicList;
    public List  musicListFiltered ;
    public Context context;
    /**
     * The filter searches this list, not the folder list, so results can include songs from other
     * folders.
     */
    public List allSongs;
    public RequestManager glide;
    public SongFolderFragment fragment;

    /**
     * If the cast or the lookup throws, the exception is only printed. Fields not reached by then
     * stay null.
     */
    public MusicAdapter(SongFolderFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;

        try {
            this.musicList = (List) ((LocalMusicPagerActivity) context).songsByDirectory.get(fragment.getDirId());
            this.allSongs = (((LocalMusicPagerActivity) this.context).allSongs);
            this.musicListFiltered = this.musicList;
            glide = Glide.with(this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static Context getContext(MusicAdapter adapter) {
        return adapter.context;
    }

    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public CircleImageview image;
        public Button addButton;
        public View divider;

        public MusicViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tvMusicName);
            image = (CircleImageview) itemView.findViewById(R.id.image_content);
            addButton = (Button) itemView.findViewById(R.id.btnAddMusic);
            divider = itemView.findViewById(R.id.lineView);
        }
    }

    @Override
    public MusicAdapter.MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppLog.debug("EPEP","onCreateViewHolder()");
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_online_music_item, parent, false);
        MusicAdapter.MusicViewHolder holder = new MusicAdapter.MusicViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MusicAdapter.MusicViewHolder holder = (MusicAdapter.MusicViewHolder) viewHolder;
        bindItem(holder,position);
    }



    public void bindItem(MusicAdapter.MusicViewHolder holder, int position) {


        // Only the last row hides its divider. With 5 rows, only adapter position 4 hides it.
        if (holder.getAdapterPosition() == musicListFiltered.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        final SongInfo song = (SongInfo) musicListFiltered.get(position);
        // A search entry is a placeholder row with a fixed icon, a background and the title
        // "Search". It has no selection state, and tapping it opens the activity's search view.
        if (song.isSearch()) {
            glide.load(R.drawable.icon_search).into(holder.image);
            holder.image.setBackground(ContextCompat.getDrawable(this.context, R.drawable.search_image_background));
            holder.title.setText("Search");
        } else {
            holder.title.setText(song.getTitle());
            holder.image.setBackground(null);
            glide.load(song.getImageUrl()).apply(new RequestOptions().placeholder(R.drawable.icon_song_thumb)).into(holder.image);
        }


        if (!song.isSearch()) {

            // On tab 0, a currentSongId of 0 means no song is current yet, so the first row's song
            // becomes current and that row binds as selected.
            if (fragment.getTabIndex() == 0 && LocalMusicPagerActivity.currentSongId == 0) {
                LocalMusicPagerActivity.currentSongId = ((SongInfo) musicListFiltered.get(0)).getId();
            }
            // The image and the add button are selected only on the row whose song id equals
            // currentSongId.
            if (LocalMusicPagerActivity.currentSongId != ((SongInfo) musicListFiltered.get(position)).getId()) {
                holder.image.setSelected(false);
                holder.addButton.setSelected(false);
            } else {
                holder.addButton.setSelected(true);
                holder.image.setSelected(true);
            }

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyApplication.actionCount++;

                if (song.isSearch()) {
                    // Show Search View
                    ((LocalMusicPagerActivity)getContext(MusicAdapter.this)).setSearchVisible(true);

                } else {
                    // Tapping the song that is already playing only restores its highlight. The
                    // song is not restarted and the list is not refreshed.
                    if (((LocalMusicPagerActivity)getContext(MusicAdapter.this)).currentSong == song) {
                        holder.image.setSelected(true);
                        return;
                    }

                    //  Remove existing selected view highlight
                    ((LocalMusicPagerActivity)getContext(MusicAdapter.this)).resetHighlight();

                    // Apply new selected item highlight
                    LocalMusicPagerActivity.selectedTabIndex = fragment.getTabIndex();
                    // The tab and row index are stored in the activity's static fields before
                    // playSong. notifyDataSetChanged then redraws the selection state of every
                    // row.
                    LocalMusicPagerActivity.selectedItemIndex = position;
                    ((LocalMusicPagerActivity)getContext(MusicAdapter.this)).playSong((SongInfo) musicListFiltered.get(position),position);

                    //  Update list
                    notifyDataSetChanged();
                }
            }
        });
        // The add button is selected only on the current song's row, so actionDone can only be
        // reached from that row. Any other row shows a toast.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holder.addButton.isSelected()) {
                    ((LocalMusicPagerActivity)getContext(MusicAdapter.this)).actionDone();
                }else {
                    Toast.makeText(getContext(MusicAdapter.this), "Please select music!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }




    /**
     * Rebinds the rows after LocalMusicPagerActivity.currentSongId has changed, so only the new
     * current song's row shows as selected.
     */
    public void resetSelection() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Logs the unfiltered size, while the returned count is the filtered size. The two differ
        // once a query is active.
        AppLog.debug("EPEP","MusicDatas.size() = " + musicList.size());
        return musicListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring test on the title. For example, the
                // query "Love" matches a song titled "lovely day".
                String charString = charSequence.toString();
                List result;
                if (charString.isEmpty()) {
                    // performFiltering runs on a worker thread, so it only builds the result.
                    // publishResults assigns it on the main thread and refreshes the rows.
                    result = musicList;
                } else {
                    List filteredList = new ArrayList<>();
                    for (SongInfo song : (List<SongInfo>) allSongs) {
                        if (song.getTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(song);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The result is cast to ArrayList. An empty query returns musicList itself, so
                // that list must be an ArrayList at runtime for the cast to succeed.
                musicListFiltered = (ArrayList<SongInfo>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
