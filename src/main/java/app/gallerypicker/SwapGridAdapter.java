/*
 * Drives the grid where the chosen images are reordered and removed; every entry is a CropEntry
 * whose path is loaded as the thumbnail. The list comes from getSelectedImages:
 * ImageSwapActivity's selectedImages when the context is that activity, otherwise
 * MyApplication.queueItems. swapItems swaps the same two indices in app.getItems() and in that
 * list, so the two must stay the same length and order. Removing an entry lowers
 * app.minChangedPosition, sets MyApplication.imageRemoved, removes the entry through
 * app.removeItem and from the working copy, then redraws everything. Remove icons are hidden while
 * two or fewer images remain, and a cell whose progress bar shows refuses removal.
 */
package app.gallerypicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.foldergallery.activity.ImageSwapActivity;
import com.pkmaster.pkfilms.R;

import java.util.ArrayList;
import java.util.Collections;

import com.bumptech.glide.request.RequestOptions;

import app.log.AppLog;
import model.CropEntry;

public class SwapGridAdapter extends RecyclerView.Adapter<SwapGridAdapter.SwapGridHolder> {

    /**
     * View type of a normal cell, shown.
     */
    public final int viewTypeItem = 0;
    /**
     * View type of a cell kept invisible in onCreateViewHolder.
     */
    public final int viewTypeEmpty = 1;
    public boolean pending = false;
    public MyApplication app;
    public Context context;

    public LayoutInflater inflater;
    public RequestManager requestManager;

    public SwapGridAdapter(Context context) {
        this.context = context;
        this.app = MyApplication.getInstance();
        this.inflater = LayoutInflater.from(context);
        this.requestManager = Glide.with(context);
    }

    @Override
    public SwapGridHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.grid_selected_item, viewGroup, false);
        SwapGridHolder holder = new SwapGridHolder(view);

        if (getItemViewType(viewType)==viewTypeEmpty){
            holder.itemView.setVisibility(View.INVISIBLE);
        }else {
            holder.itemView.setVisibility(View.VISIBLE);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(SwapGridHolder holder, final int position) {
        bindThumbnail(holder, position);
    }

    @Override
    public int getItemCount() {
        // The count comes from whichever list getSelectedImages returns, so it follows removals
        // from either list.
        return getSelectedImages().size();
    }

    public void bindThumbnail(final SwapGridHolder holder, final int position) {
        holder.itemView.setVisibility(View.VISIBLE);

        // Every entry must be a CropEntry, or this cast throws ClassCastException.
        String path = ((CropEntry) getSelectedImages().get(position)).getPath();
        AppLog.debug("CropPathData",path);

        // Glide loads from the crop path; AUTOMATIC lets Glide pick what to cache on disk for this
        // source.
        requestManager
                .load(path)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .into(holder.getThumb());



        // Do not display remove button if only 2 images left
        if (getItemCount() <= 2) {
            // Example: with 3 images each cell shows its icon; after one is removed, the full
            // refresh leaves 2 and hides every icon.
            holder.getRemoveIcon().setVisibility(View.GONE);
        } else {
            holder.getRemoveIcon().setVisibility(View.VISIBLE);
        }
        holder.getRemoveIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                // A visible progress bar means this cell is still being processed, so removal
                // waits and only a message appears.
                if (holder.progressBar.getVisibility() == View.VISIBLE){
                    Toast.makeText(context,"Please wait untill this process compelete",Toast.LENGTH_SHORT).show();
                }else {
                    // The holder's position now, not the bound one: a drag moves items without
                    // binding them again. A refresh still pending leaves it no position; the tap
                    // is then ignored.
                    int current = holder.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION) return;
                    // Caps minChangedPosition at one below the removed position, never below 0. Example:
                    // minChangedPosition 5, removing position 3 gives 2. Removing position 0 gives 0.
                    app.minChangedPosition = Math.min(app.minChangedPosition, Math.max(0, current - 1));
                    MyApplication.imageRemoved = true;
                    // Per the note on getSelectedImages, this already shortens
                    // MyApplication.queueItems.
                    app.removeItem(current);
                    // Only a separate working copy loses the entry here; when the list is
                    // queueItems itself it was already shortened, and a second remove would drop a
                    // second entry.
                    if (getSelectedImages() != MyApplication.queueItems) getSelectedImages().remove(current);


                    // Tags the icon with the removed position as a decimal string, e.g. "3".
                    v.setTag("" + current);

                    getRemoveCallback(SwapGridAdapter.this);
                    // Full refresh: the positions of the items after it shift, and the two-item
                    // rule may now hide every remove icon.
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Always returns null.
     */
    public static RemoveCallback getRemoveCallback(SwapGridAdapter adapter) {
        return null;
    }

    public class SwapGridHolder extends RecyclerView.ViewHolder{
        public ImageView thumb;
        public ImageView removeIcon;
        public View itemView;
        public ProgressBar progressBar;
        public SwapGridHolder(View itemView) {
            super(itemView);


            this.itemView = itemView;
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.pbImageLoading);
            this.thumb = (ImageView) itemView.findViewById(R.id.ivThumb);
            this.removeIcon = (ImageView) itemView.findViewById(R.id.ivRemove);
        }

        public ImageView getThumb() {
            return thumb;
        }

        public ImageView getRemoveIcon() {
            return removeIcon;
        }

    }

    /**
     * Synchronized on the adapter. The same indices are swapped in both lists so they stay
     * aligned; either index outside either list makes Collections.swap throw
     * IndexOutOfBoundsException.
     */
    public synchronized void swapItems(int start, int end) {
        Collections.swap(app.getItems(), start, end);
        Collections.swap(getSelectedImages(), start, end);
        notifyItemMoved(start, end);
    }

    /**
     * ImageSwapActivity's working copy of the queue. The older reorder screen has none and
     * reorders MyApplication.queueItems itself, which removeItem already shortens.
     */
    public ArrayList getSelectedImages() {
        return context instanceof ImageSwapActivity ? ((ImageSwapActivity) context).selectedImages : MyApplication.queueItems;
    }

    /**
     * Static accessor for the shared application instance held by an adapter.
     */
    public static MyApplication getApp(SwapGridAdapter sg) {
        return sg.app;
    }
}
