/*
 * Shows a bottom sheet that offers a rewarded video and reports the outcome to Unity. Tapping
 * watch checks the network, swaps the info area for a loading view and calls loadRewardedAd. That
 * method uses the static RewardedAdManager, which is shared across dialog instances. If the
 * manager holds a ready ad, it is shown at once. Otherwise a listener is attached and a load
 * starts. A load failure, a show failure and a rewarded dismissal each send DoneVideoAds and
 * GetNullSong to the Unity object "SelectImage", and every listener outcome closes the dialog.
 */
package ads.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pkmaster.pkfilms.R;
import com.unity3d.player.UnityPlayer;

import ads.RewardedAdManager;

import app.theme.ThemeJsonParser;

import app.log.AppLog;

public class RewardedVideoDialog extends BottomSheetDialogFragment {

    public Button cancelButton, cancelAdButton, watchButton;
    public RelativeLayout loadingLayout;
    /**
     * Static, so a loaded ad and the cancelled flag outlive a single dialog instance. It is
     * created only in loadRewardedAd, anew when the dialog's Activity is another one.
     */
    public static RewardedAdManager adHelper;
    public String tag="RewardedVideoAds";
    public View rootView;

    /**
     * Set in onAttach, before any view exists. It is used for the network check and the toast, and
     * loadRewardedAd casts it to Activity, so the host must be an Activity.
     */
    public Context context;

    public static RewardedVideoDialog newInstance() {
        RewardedVideoDialog fragment = new RewardedVideoDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // rootView is inflated in onCreateView, which runs before onStart. Its parent is the sheet
        // container, and forcing EXPANDED makes the sheet open at full height instead of peeking.
        BottomSheetBehavior.from((View) rootView.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cancelButton = view.findViewById(R.id.btnCancel);
        cancelAdButton = view.findViewById(R.id.btnCancelAd);
        watchButton = view.findViewById(R.id.btnWatch);
        loadingLayout = view.findViewById(R.id.rl_loading_pager);
        LinearLayout infoContainer = view.findViewById(R.id.llVideoAdInfoContainer);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        cancelAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adHelper stays null until loadRewardedAd has run once in the process, so
                // cancelling before any watch tap only dismisses.
                if(adHelper!=null){
                    adHelper.setCancelled(true);
                }
                dismiss();
            }
        });

        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ThemeJsonParser.isNetworkAvailable(context)) {
                    // The loading view shown here is hidden again by the listener callbacks; the
                    // info container is not restored, because every outcome dismisses the dialog.
                    loadingLayout.setVisibility(View.VISIBLE);
                    infoContainer.setVisibility(View.GONE);
                    loadRewardedAd();
                } else {
                    // No internet connection toast
                    Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    public final void loadRewardedAd() {
        // The comparison is by reference. A manager built for another Activity is replaced,
        // together with any ad it had loaded; a manager for the same Activity is reused.
        if(adHelper==null || adHelper.activity!=context)
            adHelper = new RewardedAdManager((Activity) context);

        // A ready ad is shown and the dialog closes immediately; no new listener is attached on
        // this path.
        if (adHelper.getLoadedAd()!=null) {
            adHelper.showAd();
            dismiss();
        } else {
            // The listener is installed before loadAd so that callbacks from this load reach this
            // dialog's views.
            adHelper.setListener(new RewardedAdManager.RewardedAdListener() {
                @Override
                public void onAdLoaded() {
                    AppLog.debug("TagTest", "onAdLoaded");
                    loadingLayout.setVisibility(View.GONE);

                    // The dialog stays open while the ad plays and closes later, in onAdDismissed
                    // or onAdFailedToShow.
                    adHelper.showAd();
                }

                @Override
                public void onAdFailedToShow() {
                    AppLog.debug("TagTest", "onAdFailedToShow");
                    loadingLayout.setVisibility(View.GONE);
                    // A failure sends Unity the same two messages as a rewarded dismissal, so the
                    // Unity side continues as if the video had been watched.
                    UnityPlayer.UnitySendMessage("SelectImage", "DoneVideoAds", "1");

                    UnityPlayer.UnitySendMessage("SelectImage", "GetNullSong", "");
                    dismiss();
                }

                @Override
                public void onAdFailedToLoad() {
                    AppLog.debug("TagTest", "onAdFailedToLoad");
                    loadingLayout.setVisibility(View.GONE);
                    UnityPlayer.UnitySendMessage("SelectImage", "DoneVideoAds", "1");

                    UnityPlayer.UnitySendMessage("SelectImage", "GetNullSong", "");
                    dismiss();
                }

                @Override
                public void onAdDismissed(boolean isRewarded) {
                    AppLog.debug("TagTest", "onAdDismissed-> Reward ->" + isRewarded);
                    // actionCount is reset and Unity notified only when a reward was earned. A
                    // dismissal without reward sends nothing.
                    if (isRewarded) {
                        // Only a rewarded dismissal sets this shared counter back to 0.
                        MyApplication.actionCount=0;

                        UnityPlayer.UnitySendMessage("SelectImage", "DoneVideoAds", "1");

                        UnityPlayer.UnitySendMessage("SelectImage", "GetNullSong", "");
                    }
                    dismiss();
                }
            });
            // The three remote keys are passed as they stand; what they select is decided inside
            // RewardedAdManager.
            adHelper.loadAd("remote_remove_watermark_ad_on_off", "remote_rewarded_ad_id","remote_inter_id");

        }
    }



    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.bottomDialog);
        rootView = inflater.inflate(R.layout.dialog_rewad_video, container, false);
        return rootView;
    }
}
