/*
 * Draws the selection strip: one cell per entry of the activity's selectedUris, empty ones shown
 * with the photo_mask placeholder. The cell at activity.selectedPos gets the selected overlay.
 * Tapping a cell makes it the active slot. Tapping the remove icon sets that slot to null, makes
 * it active, bumps MyApplication.selectionCounter and tells the listener. Each of these ends in a
 * full refresh, so FolderImageAdapter then fills the slot the user chose.
 */
package app.gallerypicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.foldergallery.activity.ImageSelectionActivity;
import com.pkmaster.pkfilms.R;

import java.util.ArrayList;

import com.bumptech.glide.request.RequestOptions;

import app.gallerypicker.model.ImageItem;
import app.log.AppLog;

/**
 * One slot per entry in the activity's selectedUris. A null entry is an empty slot. selectedPos
 * marks the active slot, the one the folder grid fills next.
 */
public class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.SelectedImageHolder> {

    public final int zeroIndex = 0;
    public Context context;
    public MyApplication app;
    public ImageSelectionActivity activity;

    public boolean pending = false;
    public LayoutInflater inflater;
    public OnItemChangedListener listener;
    public RequestManager requestManager;

    public SelectedImagesAdapter(ImageSelectionActivity context) {
        this.context = context;
        this.activity=context;
        this.app = MyApplication.getInstance();
        this.inflater = LayoutInflater.from(context);
        this.requestManager = Glide.with(context);
    }

    public void setListener(OnItemChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public SelectedImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recycler_selected_item_view_new, parent, false);

        return new SelectedImageHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectedImageHolder holder, int position) {
        bindItem(holder, position);
    }
    @Override
    public int getItemCount() {
        // Empty slots count too, so the strip always has as many cells as selectedUris has
        // entries.
        return activity.selectedUris.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Each position is its own view type, so RecyclerView hands a recycled holder back only to
        // the position that made it; the value from super is not used.
        return position;

    }


    /**
     * Reads app.getItems(), not selectedUris. A position at or past its end yields a new, empty
     * ImageItem, so binding never indexes past the list. Example: with 3 items, position 5 gets a
     * fresh ImageItem.
     */
    public ImageItem getItem(int position) {
        ArrayList<ImageItem> items = app.getItems();
        if (items.size() <= position) {
            return new ImageItem();
        }
        return items.get(position);
    }

    public void bindItem(final SelectedImageHolder holder, final int position) {
        holder.itemView.setVisibility(View.VISIBLE);
        final ImageItem item = getItem(position);

        AppLog.error("Postchk", "::"+activity.selectedPos+"=="+position);
        // The active slot gets the overlay; the remove icon set here is overruled below.
        if(activity.selectedPos == position){
            holder.getOverlay().setSelected(true);
            holder.getRemoveIcon().setVisibility(View.VISIBLE);
        }else {
            holder.getOverlay().setSelected(false);
            holder.getRemoveIcon().setVisibility(View.GONE);
        }


        // An empty slot passes a null uri; the photo_mask placeholder fills the cell while the
        // image loads.
        requestManager
                .load(activity.selectedUris.get(position))
                .apply(new RequestOptions().placeholder(R.drawable.photo_mask))
                .into(holder.getThumb());

        // In the end the remove icon shows on every filled slot and is hidden on every empty one,
        // active or not.
        if (activity.selectedUris.get(position) == null){
            holder.getRemoveIcon().setVisibility(View.GONE);
        }else {
            holder.getRemoveIcon().setVisibility(View.VISIBLE);
        }

        holder.getThumb().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.error("CLickkkkk","call : "+activity.selectedPos);
                // Uses the bound position; a full refresh moves the overlay off the old active
                // slot.
                activity.selectedPos = position;
                notifyDataSetChanged();
            }
        });

        holder.getRemoveIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.selectionCounter++;
                AppLog.error("RemoveSizechk", "remove : "+activity.selectedUris.size());
                // null marks the slot empty; making it active means the next grid tap refills this
                // same slot. The listener gets the item from app.getItems() at this position, not
                // one built from the removed uri.
                activity.selectedUris.set(position, null);
                activity.selectedPos = position;

                if(listener != null) {
                    listener.onItemChanged(v, item);
                }

                notifyDataSetChanged();
            }
        });
    }

    public class SelectedImageHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public ImageView selectedOverlay;
        public ImageView removeIcon;
        public View itemView;
        public SelectedImageHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.thumb = (ImageView) itemView.findViewById(R.id.ivThumb);
            this.selectedOverlay = (ImageView) itemView.findViewById(R.id.imageView);
            this.removeIcon = (ImageView) itemView.findViewById(R.id.ivRemove);
            // Hidden until bindItem decides.
            this.removeIcon.setVisibility(View.GONE);
        }

        public ImageView getOverlay() {
            return selectedOverlay;
        }

        public ImageView getThumb() {
            return thumb;
        }

        public ImageView getRemoveIcon() {
            return removeIcon;
        }

    }
}
