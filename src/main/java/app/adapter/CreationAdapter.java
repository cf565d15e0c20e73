/*
 * Binds each entry of the activity's videoList to a row showing a thumbnail and a name, with play,
 * delete and share actions. A thumbnail tap stores the row index in the shared position field,
 * then either shows an interstitial or calls openPosition at once. The ad listener also calls
 * openPosition when the ad closes or fails, so in both cases the tap ends in playback. Delete
 * opens a custom dialog, removes the video through the ContentResolver and the activity, then
 * rebinds every row. The constructor casts its context to MyCreationActivity, so the adapter only
 * works when built with that activity.
 */
package app.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.landscapepkmaster.activity.MyCreationActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.pkmaster.pkfilms.R;

import ads.AdConfig;
import ads.InterstitialAdManager;
import app.log.AppLog;

/**
 * Lists the saved videos by reading MyCreationActivity.videoList directly. Row count and contents
 * follow any removal made on that list.
 */
public class CreationAdapter extends RecyclerView.Adapter {

    public int selectedIndex = -1;
    public Context context;
    public Animation slideOutAnimation;
    public MyCreationActivity activity;
    public InterstitialAdManager adManager;

    /**
     * Creates the manager and starts loading with the remote on/off key and the ad unit key. The
     * listener sends both onAdClosed and onAdFailed to openPosition, so playback follows the ad
     * step whichever way it ends.
     */
    public final void loadInterstitialAd() {


        String remoteKey = "remote_mycreation_activity_adapter_inter_ad_on_off";
        String adUnitId = "remote_inter_id";

        // The cast requires the context to be an Activity, or construction fails with
        // ClassCastException.
        adManager = new InterstitialAdManager(((Activity) context));
        adManager.loadAd(remoteKey, adUnitId );

        adManager.setListener(new InterstitialAdManager.InterstitialListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
               openPosition();
            }

            @Override
            public void onAdFailed() {
                openPosition();
            }
        });

    }


    /**
     * Index of the most recently tapped thumbnail, read later by openPosition. All rows share it,
     * so a second tap made before the ad closes replaces the first index.
     */
    public int position;

    /**
     * Plays the video at the stored position. It is reached either directly from the tap or
     * through the ad listener after the interstitial ends.
     */
    public void openPosition(){
        ((MyCreationActivity)this.context).playVideoAt(position);

    }

    /**
     * Static accessors that the anonymous click listeners below use to reach the adapter's context
     * and activity.
     */
    public static Context getContext(CreationAdapter adapter) {
        return adapter.context;
    }

    public static MyCreationActivity getActivity(CreationAdapter adapter) {
        return adapter.activity;
    }

    public static class CreationViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView deleteButton;
        public ImageView shareButton;
        public RelativeLayout thumbLayout;
        public TextView nameText;

        public CreationViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.ivImage);
            this.deleteButton = itemView.findViewById(R.id.ivDelete);
            this.shareButton = itemView.findViewById(R.id.ivShare);
            this.thumbLayout = itemView.findViewById(R.id.rlThumb);
            this.nameText = itemView.findViewById(R.id.tv_name);

        }
    }

    /**
     * Both the context and activity fields point to the same MyCreationActivity, cast here. Any
     * other context type throws ClassCastException.
     */
    public CreationAdapter(Context context) {
        this.context = context;
        activity = (MyCreationActivity)context;

        AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);

        // The ad is requested at construction, so it can finish loading before the first thumbnail
        // tap.
        loadInterstitialAd();
    }



    @Override
    public int getItemViewType(int position) {
        // All rows use one layout, so onCreateViewHolder ignores viewType. An ad slot is type 1,
        // which onBindViewHolder leaves unbound.
        return activity.videoList.get(position).isAd ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder.getItemViewType() != 1) {
            bindItem(position, viewHolder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item, parent, false);
        return new CreationViewHolder(itemView);
    }

    /**
     * Each listener captures pos as it was when the row was bound. It calls videoList.get(pos)
     * only when clicked, so it reads whatever entry holds that index at click time.
     */
    public void bindItem(int pos, RecyclerView.ViewHolder viewHolder) {

        AppLog.debug("WWW", "loadSimpledata() called pos = " + pos);

        CreationViewHolder holder = (CreationViewHolder) viewHolder;

        Glide.with(this.context).load(activity.videoList.get(pos).uri).into(holder.image);

        holder.nameText.setText(activity.videoList.get(pos).name);

        holder.thumbLayout.setOnClickListener(v -> {
            position = pos;

            // Every play, delete and share click increments the shared MyApplication.actionCount.
            MyApplication.actionCount++;

            // The interstitial is shown only when AdConfig reports ads enabled and a manager
            // exists. Otherwise the video opens immediately.
            if (AdConfig.instance.isEnabled() && adManager != null){

                adManager.showAd();

            }else {
                openPosition();
            }


        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    MyApplication.actionCount++;

                try {
                    // The button is disabled while the dialog is built. The 1000 ms runnable below
                    // re-enables it, so a quick double tap cannot open two dialogs.
                    holder.deleteButton.setClickable(false);
                    //  custom dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(CreationAdapter.this), R.style.MyAlertDialogAppCompatStyle);

                    final LayoutInflater inflater = ((MyCreationActivity) getContext(CreationAdapter.this)).getLayoutInflater();  // get layout inflater from activity
                    final View dialogView = inflater.inflate(R.layout.custom_delete_dialog, null);  // inflate custom view
                    builder.setView(dialogView);
                    final AlertDialog dialog = builder.create();
                    // A transparent window background lets the custom dialog layout supply its own
                    // shape.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView mainTitleTextView = dialogView.findViewById(R.id.tvMainTitle);
                    final Button btnDelete = dialogView.findViewById(R.id.btnDelete);
                    ImageView ivClose = dialogView.findViewById(R.id.ivClose);


                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                ContentResolver contentResolver = ((MyCreationActivity) getContext(CreationAdapter.this)).getContentResolver();
                                // If the resolver throws SecurityException, the uri and index go
                                // to the activity's deleteVideo instead, and the list is not
                                // changed here.
                                try {
                                    // The order is fixed: delete the content, drop the list entry,
                                    // show the result dialog, then rebind all rows. The rebind
                                    // makes every row's captured pos match the shortened list.
                                    contentResolver.delete(getActivity(CreationAdapter.this).videoList.get(pos).uri, null, null);
                                    getActivity(CreationAdapter.this).removeVideoAt(pos);
                                    ((MyCreationActivity) getContext(CreationAdapter.this)).showDeleteResponseDialog();
                                    CreationAdapter.this.notifyDataSetChanged();

                                } catch (SecurityException e) {
                                    ((MyCreationActivity) getContext(CreationAdapter.this)).deleteVideo(getActivity(CreationAdapter.this).videoList.get(pos).uri, pos);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after both the success path and the caught exceptions, so the
                            // dialog closes either way.
                            dialog.dismiss();
                        }
                    });

                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();


                } catch (Resources.NotFoundException e2) {
                    e2.printStackTrace();
                }
                // The button becomes clickable again 1000 ms later, whether or not the dialog is
                // still open.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        holder.deleteButton.setClickable(true);
                    }
                }, 1000);
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyApplication.actionCount++;
                holder.shareButton.setClickable(false);
                // The share text joins the app name, a prompt string, the app name again and a
                // Play Store link built from the package name. EXTRA_STREAM carries the video uri.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, ((MyCreationActivity) getContext(CreationAdapter.this)).getResources().getString(R.string.app_name) + ": " + ((MyCreationActivity) getContext(CreationAdapter.this)).getString(R.string.get_free_) + ((MyCreationActivity) getContext(CreationAdapter.this)).getString(R.string.app_name) + " at here : https://play.google.com/store/apps/details?id=" + ((MyCreationActivity) getContext(CreationAdapter.this)).getPackageName());
                sharingIntent.putExtra(Intent.EXTRA_STREAM, getActivity(CreationAdapter.this).videoList.get(pos).uri);
                ((MyCreationActivity) getContext(CreationAdapter.this)).startActivity(Intent.createChooser(sharingIntent, "Share video via"));
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        holder.shareButton.setClickable(true);
                    }
                }, 1000);
            }
        });
    }



    @Override
    public int getItemCount() {
        // The count is read live from the activity's list, so it changes as soon as removeVideoAt
        // shortens it.
        return activity.videoList.size();
    }
}
