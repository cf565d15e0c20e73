/*
 * Shows one folder's images as a selectable grid and fills the selection slots of
 * ImageSelectionActivity from it. The images come from app.getImages(folderPath), read afresh on
 * each count or lookup. Each cell shows a check mark when any slot in the activity's selectedUris
 * holds its uri, and a two-digit count of how many slots hold it. Tapping a loaded thumbnail
 * writes its uri into the active slot at activity.selectedPos. selectItem then moves selectedPos
 * to the next empty (null) slot, redraws the whole grid and tells the listener.
 * SelectedImagesAdapter reads and changes the same selectedUris and selectedPos.
 */
package app.gallerypicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.foldergallery.activity.ImageSelectionActivity;
import com.pkmaster.pkfilms.R;

import app.gallerypicker.model.ImageItem;
import app.log.AppLog;

public class FolderImageAdapter extends RecyclerView.Adapter<FolderImageAdapter.FolderImageHolder> {

    public ImageSelectionActivity activity;
    /**
     * Shared application instance; getItemCount and getItem both query it by folderPath, so the
     * two must see the same list for positions to stay valid.
     */
    public MyApplication app=MyApplication.getInstance();
    public String folderPath;
    public int modeNone=0;
    public int modeSingle=1;

    public OnItemChangedListener listener;
    public RequestManager requestManager;
    public LayoutInflater inflater;

    public FolderImageAdapter(ImageSelectionActivity context, String folderPath,
                              OnItemChangedListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = Glide.with(context);
        this.activity=context;
        this.listener = listener;
        this.folderPath = folderPath;
    }

    @Override
    public FolderImageHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.items_by_folder_new, parent, false);
        return new FolderImageHolder(view);
    }

    @Override
    public void onBindViewHolder(final FolderImageHolder holder,
                                 final int position) {

        final ImageItem image = getItem(position);
        // Example: selectedUris [a, null, a] and this image is a, so count is 2 and the badge
        // reads "02"; a count of 0 gives empty text and a hidden badge.
        int count = countSelected(image);
        AppLog.debug("SelectedImageCount","Selected Count -> "+ count);
        String countText = (count == 0) ? "" : String.format("%02d", count);
        holder.countText.setText(countText);

        if (count > 0){
            holder.countText.setVisibility(View.VISIBLE);
        }else {
            holder.countText.setVisibility(View.GONE);
        }

        if (image != null) {
            requestManager
                    .load(image.uri)
                    .into(holder.thumbnail);
        }
        // The check mark follows whether the uri sits in any slot, compared with equals through
        // contains.
        if (!activity.selectedUris.contains(image.uri)) {
            holder.checkBox
                    .setSelected(false);
        } else {
            holder.checkBox
                    .setSelected(true);
        }
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The static counter rises on every tap, including taps the unloaded-drawable
                // check below turns away.
                MyApplication.selectionCounter++;
                AppLog.debug("TagPKFILM","Counter->"+MyApplication.selectionCounter);
                AppLog.error("RemoveSizechk", "add : "+getActivity(FolderImageAdapter.this).selectedUris.size());

                // A null drawable means Glide has put no image into this cell yet, so the image
                // can't be used; the tap shows the unsupported message and changes no slot.
                if (holder.thumbnail.getDrawable()==null){
                    Toast.makeText(getApp(FolderImageAdapter.this),getApp(FolderImageAdapter.this).getString(R.string.img_not_support),Toast.LENGTH_LONG).show();
                    return;

                }

                AppLog.error("Checkuu","Click : "+getActivity(FolderImageAdapter.this).selectedPos);

                AppLog.error("RemoveSizechk","click pos : "+getActivity(FolderImageAdapter.this).selectedPos);

                // List.set throws if selectedPos is not a valid index of selectedUris.
                getActivity(FolderImageAdapter.this).selectedUris.set(getActivity(FolderImageAdapter.this).selectedPos,image.uri);

                // Moves the active slot on after the uri has been written into it.
                selectItem(v, image);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return app.getImages(folderPath).size();
    }

    /**
     * Retrieve the image of this folder at the given position.
     *
     * @param position the image index.
     * @return the image item.
     */
    public final ImageItem getItem(int position) {
        // position must be below getItemCount, which reads the same folder list.
        return (ImageItem) app.getImages(folderPath).get(position);
    }

    /**
     * Count number of duplicate uri.
     *
     * @param item the target image uri to count.
     * @return number of selected image with the same uri.
     */
    public final int countSelected(ImageItem item) {
        // Null entries are empty slots and are skipped; the others are compared with equals.
        // Example: [a, null, b, a] with item a gives 2.
        int count = 0;
        for (int i = 0; i < getActivity(FolderImageAdapter.this).selectedUris.size(); i++) {
            if (getActivity(FolderImageAdapter.this).selectedUris.get(i) == null) {
                continue;
            }
            if (getActivity(FolderImageAdapter.this).selectedUris.get(i).equals(item.uri)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The callback after an item selected.
     *
     * @param item the selected imageItem.
     */
    public void selectItem(View view, ImageItem item) {

        activity.selectedUris.set(activity.selectedPos, item.uri);

        // Holds whenever selectedPos is a valid index.
        if(activity.selectedPos <=  activity.selectedUris.size() - 1) {

            // start keeps the slot just filled; if the right-hand search leaves selectedPos at
            // start, no empty slot was found there. Example: [null, a, b] with selectedPos 2 finds
            // nothing to the right, so the left search picks 0. With [a, null, b, null] and
            // selectedPos 2, the right search picks 3. When no slot is empty, selectedPos stays
            // where it was.
            int start = activity.selectedPos;
            // Step 1: Search right
            for (int i = activity.selectedPos; i <  activity.selectedUris.size(); i++) {
                if (activity.selectedUris.get(i) == null) {
                    activity.selectedPos = i;
                    break;
                }
            }
            // Step 2: Search left only if no empty slot found on the right
            if (start == activity.selectedPos) {
                for (int i = 0; i < start; i++) {
                    if (activity.selectedUris.get(i) == null) {
                        activity.selectedPos = i;
                        break;
                    }
                }
            }



        }

        else{
            // Position is past the end: take the first empty slot
            for (int i = 0; i < activity.selectedUris.size(); i++) {
                if (activity.selectedUris.get(i) == null) {
                    activity.selectedPos = i;
                    break;
                }
            }
        }


        // A full refresh, because the uri the slot held before may belong to another cell whose
        // count and check mark must change too.
        notifyDataSetChanged();

        // The listener is optional; a null one is skipped.
        if (listener != null) {
            listener.onItemChanged(view, item);
        }

    }

    public class FolderImageHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView checkBox;
        public TextView countText;
        public View itemView;
        public FolderImageHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.thumbnail = (ImageView) itemView.findViewById(R.id.imageView1);
            // Drawn as a check mark; its look comes from its selected state, which
            // onBindViewHolder sets.
            this.checkBox = (ImageView) itemView.findViewById(R.id.imageView);
            this.countText = (TextView) itemView.findViewById(R.id.tvCount);
        }
    }

    /**
     * Static accessor, used by the click listener inside onBindViewHolder to reach the
     * application.
     */
    public static MyApplication getApp(FolderImageAdapter ac) {
        return ac.app;
    }

    /**
     * Static accessor, used by the click listener and by countSelected to reach the activity's
     * slot list.
     */
    public static ImageSelectionActivity getActivity(FolderImageAdapter ac) {
        return ac.activity;
    }


}
