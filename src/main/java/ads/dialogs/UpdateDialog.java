/*
 * Shows a bottom sheet that lists the latest app features stored in preferences and offers to open
 * the Play Store. onAttach stores the context and onCreateView inflates rootView. setupDialog then
 * sets the dialog's content and uses reflection to hook the sheet behavior, so any drag snaps
 * straight back to expanded. onViewCreated wires the back key, a show listener and the buttons.
 * When the dialog is shown, expandBottomSheet sizes the sheet container to rootView's measured
 * height.
 */
package ads.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pkmaster.pkfilms.R;

import java.lang.reflect.Field;

import app.log.SlideshowPrefs;

@SuppressWarnings("unused")
public class UpdateDialog extends BottomSheetDialogFragment {
    @SuppressLint("StaticFieldLeak")
    public Context context;
    public View rootView;

    public static void openPlayStore(Context context) {
        Intent playStore;
        String packageName = context.getPackageName();
        playStore = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName));
        playStore.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(playStore);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.google_play_msg),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Non-cancelable, so touches outside the sheet do nothing. The key listener below still
        // closes the sheet on back, because it calls dismiss itself and consumes the key; other
        // keys fall through.
        setCancelable(false);
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        UpdateDialog.this.dismiss(); // super method
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // Resizing has to wait until the dialog is shown, so the sheet container exists and
            // rootView has been measured.
            getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    expandBottomSheet((BottomSheetDialog) dialog);
                }
            });
        }
        Button mBtnUpdate = rootView.findViewById(R.id.btnUpdate);
        Button mBtnExit = rootView.findViewById(R.id.btnExit);
        TextView mTvNews = rootView.findViewById(R.id.tvNew);
        ImageView closeIcon = rootView.findViewById(R.id.ivClose);
        // The default is an empty string. When the value is empty, the news text is left as laid
        // out and the update and exit buttons get no listeners, so only the close icon responds.
        String features = SlideshowPrefs.getSlideshowPrefs(context).getString("pref_key_latest_app_feature", "");
        if (!features.equals("")) {
            // The regex escape splits on a literal '?'. For example, "0?Faster export?New themes"
            // gives three notes and the text "* 0\n* Faster export\n* New themes\n"; the first
            // note is listed too.
            String[] notes = features.split("\\?");
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < notes.length; i++) {
                text.append("* ").append(notes[i]).append("\n");
            }
            mTvNews.setText(text);
            // Both branches attach the same listeners: update dismisses and then opens the Play
            // Store, and exit only dismisses.
            if (notes[0].equals("0")) {
                mBtnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdateDialog.this.dismiss();
                        openPlayStore(context);
                    }
                });
                mBtnExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdateDialog.this.dismiss();
                    }
                });
            } else {
                mBtnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdateDialog.this.dismiss();
                        openPlayStore(context);
                    }
                });
                mBtnExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdateDialog.this.dismiss();
                    }
                });
            }
        }

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialog.this.dismiss();
            }
        });
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // This cast assumes the dialog is a BottomSheetDialog.
        BottomSheetDialog bottomSheet = (BottomSheetDialog) dialog;

        bottomSheet.setContentView(R.layout.update_dialog);

        try {
            // Reads BottomSheetDialog's private "behavior" field. If the field is missing or
            // inaccessible, the stack trace is printed and the drag lock is simply not installed.
            Field behaviorField = bottomSheet.getClass().getDeclaredField("behavior");
            behaviorField.setAccessible(true);
            BottomSheetBehavior<?> behavior = (BottomSheetBehavior<?>) behaviorField.get(bottomSheet);
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Any drag attempt is turned back to EXPANDED, so the user cannot swipe the
                    // sheet down to close it.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

            });
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.bottomDialog);
        // Not attached to the container here. rootView is later used for view lookups and as the
        // target sheet height.
        rootView = inflater.inflate(R.layout.update_dialog, container, false);
        return rootView;
    }

    @SuppressLint("RestrictedApi")
    public final void expandBottomSheet(BottomSheetDialog dialog) {
        // design_bottom_sheet is the Material container that wraps the content; its behavior
        // drives the expanded state.
        final FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        final BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();
        if (lp != null) {
            // rootView has been laid out by the time onShow fires; if it measured 900 px, the
            // container becomes 900 px tall before it is expanded.
            lp.height = rootView.getMeasuredHeight();
        }
        bottomSheet.setLayoutParams(lp);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
