/*
 * Shows a settings screen whose rows lead to saved films, a rating dialog, feedback, the privacy
 * policy and app sharing. onCreate must bind the views before attaching listeners, and it also
 * creates the Firestore instance that sendFeedback later writes to. Feedback takes this path:
 * showFeedbackDialog stores the dialog and its input field in fields, its submit button launches
 * the account picker, and onActivityResult gathers the account, timestamp, device name and OS
 * version. sendFeedback then stores them as one Firestore document and closes the stored dialog.
 * The rating dialog opens the store page only for ratings of 4 or more.
 */
package com.example.landscapepkmaster.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.landscapepkmaster.customads.AppOpenManager;
import com.example.landscapepkmaster.view.StarRatingBar;
import com.google.android.gms.common.AccountPicker;
import com.google.firebase.firestore.FirebaseFirestore;
import com.pkmaster.pkfilms.R;

import base.BaseActivity;

import w4.WebLinks;

import app.theme.ThemeJsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public  class SettingActivity extends BaseActivity {

    public ImageView backButton;
    public RelativeLayout myFilmsLayout, rateUsLayout, feedbackLayout, privacyPolicyLayout, shareAppLayout;

    /**
     * Stays null if the package lookup fails; it is then sent as a null "App Version" value.
     */
    public String appVersion;
    public String  deviceName, osVersion;
    /**
     * Account name returned by the picker; it is both the "Email" value and part of the Firestore
     * document id.
     */
    public String authAccount;
    /**
     * Passed with the account picker intent and checked again in onActivityResult.
     */
    public final int requestCode = 1;
    /**
     * Assigned in readAppVersion rather than here, so sendFeedback depends on onCreate having run
     * it.
     */
    public FirebaseFirestore firestore;
    /**
     * Reassigned every time showFeedbackDialog runs, and read later in onActivityResult, so the
     * picker result uses the text of the most recently shown dialog.
     */
    public EditText feedbackInput;
    /**
     * Dismissed by both the success and failure listeners in sendFeedback.
     */
    public AlertDialog feedbackDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

       // Must precede bindClickListeners, which calls setOnClickListener on these fields and would
       // hit nulls otherwise.
       bindViews();
        readAppVersion();
       bindClickListeners();

    }

    public final void readAppVersion() {
        firestore = FirebaseFirestore.getInstance();
        try {
            // Reads versionName from this app's own package info; on NameNotFoundException the
            // stack trace is printed and appVersion keeps its previous value.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        myFilmsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyFilms();
            }
        });

        rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the static flag shared with AppOpenManager before the rating dialog opens.
                AppOpenManager.suppressAppOpenAd = true;
                // Disables the row for 1000 ms so a quick double tap cannot open two rating
                // dialogs; the Handler is created on the main thread in onClick, so re-enabling
                // runs there too.
                rateUsLayout.setClickable(false);
                showRatingDialog();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rateUsLayout.setClickable(true);
                    }
                },1000);
            }
        });

        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the rate and share rows, this row clears the shared flag before leaving
                // for the browser.
                AppOpenManager.suppressAppOpenAd = false;
                openPrivacyPolicy();
            }
        });

        shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppOpenManager.suppressAppOpenAd = true;
                // Same 1000 ms lock as the rate row, guarding against launching the share intent
                // twice.
                shareAppLayout.setClickable(false);
                shareApp();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareAppLayout.setClickable(true);
                    }
                },1000);

            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFeedbackDialog();


            }
        });
    }

    /**
     * Binds only the activity's own rows; the feedback field lives in the dialog layout and is
     * bound in showFeedbackDialog.
     */
    public final void bindViews() {
        backButton = findViewById(R.id.ivBack);
        myFilmsLayout = findViewById(R.id.rlMyFilms);
        rateUsLayout = findViewById(R.id.rlRateUs);
        feedbackLayout = findViewById(R.id.rlFeedback);
        privacyPolicyLayout = findViewById(R.id.rlPrivacyPolicy);
        shareAppLayout = findViewById(R.id.rlShareApp);
    }

    public final void showRatingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogAppCompatStyle);

        View view = getLayoutInflater().inflate(R.layout.custom_rating_dialog_layout, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView emojiView = view.findViewById(R.id.ivRateEmoji);
        TextView emojiName = view.findViewById(R.id.tvEmojiName);
        StarRatingBar ratingBar = view.findViewById(R.id.rbRating);
        TextView laterBtn = view.findViewById(R.id.tvLater);
        Button submitBtn = view.findViewById(R.id.btnSubmit);

        ratingBar.setOnRatingBarChangeListener(new StarRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(StarRatingBar starRatingBar, float rating, boolean fromUser) {


                // A zero rating is forced back to 1, so the bar cannot settle below one star; this
                // pass returns before updating the label. Fractional values such as 2.5 match no
                // branch and leave the label and emoji unchanged.
                if (rating == 0) {
                    ratingBar.setRating(1);
                    return;
                } else if (rating == 1) {
                    emojiName.setText("Hated it!");
                    emojiView.setImageResource(R.drawable.ic_emoji_one_start);
                } else if (rating == 2) {
                    emojiName.setText("Disliked it!");
                    emojiView.setImageResource(R.drawable.ic_emoji_two_start);
                }else if (rating == 3) {
                    emojiName.setText("It's OK!");
                    emojiView.setImageResource(R.drawable.ic_emoji_three_start);
                }else if (rating == 4) {
                    emojiName.setText("Liked it!");
                    emojiView.setImageResource(R.drawable.ic_emoji_four_start);
                }else if (rating == 5) {
                    emojiName.setText("Loved it!");
                    emojiView.setImageResource(R.drawable.ic_emoji_five_start);
                }

            }
        });


        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only ratings of 4.0 or more open the store page, so 3.5 does not; the dialog is
                // dismissed in every case.
                float ratingValue = ratingBar.getRating();
                if (ratingValue<4.0f) {

                }else {
                    openPlayStore();
                }
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    public final String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive: for manufacturer "samsung" and model "SM-G960F" it fails
        // and the result is "Samsung SM-G960F", while model "Pixel 7" with manufacturer "Pixel"
        // returns just "Pixel 7".
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String account = null;

        // A cancelled picker or an unrelated request code does nothing, leaving the feedback
        // dialog open.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {

            try {
                //Getting user account an email
                account = data.getStringExtra("authAccount");
                // Uses the device's default time zone; the same string is stored as "Date" and
                // prefixes the document id.
                String currentDate = new SimpleDateFormat("yyyy:MM:dd_HH:mm:ss").format(Calendar.getInstance().getTime());

                authAccount = account;
                deviceName = getDeviceName();
                osVersion = Build.VERSION.RELEASE;
                String feedback = feedbackInput.getText().toString();
                sendFeedback(appVersion, feedback, deviceName, currentDate, osVersion, authAccount);

            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("feedback", "Account  " + account);
        }
    }

    /**
     * Capitalizes the first letter after each whitespace run and leaves every other character
     * unchanged. For example, "galaxy s9" becomes "Galaxy S9", but "sm-g960f" becomes "Sm-g960f"
     * because a hyphen does not start a new word. Null or empty input is returned as is.
     */
    public static String capitalizeWords(String str){
        if (TextUtils.isEmpty(str))
            return str;

        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // The flag resets only on whitespace, so digits or punctuation at the start of a word
            // keep it armed until the first letter.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }


    @Override
    public void onBackPressed() {
       // Sets the shared flag, as the rate and share rows do, then closes the screen instead of
       // running the default back handling.
       AppOpenManager.suppressAppOpenAd = true;
       finish();
    }

    public final void openMyFilms() {
        Intent intent = new Intent(SettingActivity.this, MyCreationActivity.class);
        intent.putExtra("is_from_setting",true);
        startActivity(intent);

       // Finishing removes this screen from the back stack once the films screen starts.
       finish();
    }



    public final void openPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(WebLinks.PRIVACY_POLICY_URL));
        startActivity(intent);
    }

    public final void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is the app name plus a Play Store link built from this package's name.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " : Movie Maker https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    public void showFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogAppCompatStyle);
        // With cancel disabled, neither a back press nor an outside tap closes the dialog; only
        // the close icon or a sendFeedback listener does.
        builder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.feedback_dialog, null);

        builder.setView(dialogView);
        feedbackDialog = builder.create();
        feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Resize mode shrinks the window when the keyboard appears so the input and submit button
        // stay visible.
        feedbackDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        feedbackDialog.show();
        TextView submitFeedbackBtn = dialogView.findViewById(R.id.tvSubmit);

        // Stored in the field because onActivityResult reads the text after the picker returns,
        // not inside this listener.
        feedbackInput = dialogView.findViewById(R.id.edtFeedback);
        ImageView closeBtn = dialogView.findViewById(R.id.ivCloseRate);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackDialog.dismiss();
            }
        });

        submitFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check runs first, then trimmed length, so whitespace-only text
                // counts as empty and shows the empty-feedback message.
                if (ThemeJsonParser.isNetworkAvailable(SettingActivity.this)) {
                    int size = feedbackInput.getText().toString().trim().length();
                    if (size>0){
                        Intent pickAccountIntent = AccountPicker.newChooseAccountIntent(new AccountPicker.AccountChooserOptions.Builder().build());
                        // The chosen account comes back through onActivityResult under this
                        // activity's requestCode field.
                        startActivityForResult(pickAccountIntent, requestCode);
                    }else{
                        Toast.makeText(SettingActivity.this, getResources().getString(R.string.empty_feedback), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string.no_internet_con), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public final void openPlayStore() {
        String link = "market://details?id=" + getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // NEW_TASK runs the store page in its own task; if no app handles market links,
        // startActivity throws and a toast is shown.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Writes the six values under keys containing spaces, using set on the id "date_account". A
     * second send from the same account within the same second replaces the earlier document, and
     * a null account becomes the text "null" in the id.
     */
    public final void sendFeedback(String appVersion, String description, String deviceModel, String date, String osVersion, String authAccount) {
        Map<String, Object> map = new HashMap<>();
        map.put("App Version", appVersion);
        map.put("Description", description);
        map.put("Device Model", deviceModel);
        map.put("Date", date);
        map.put("OS Version", osVersion);
        map.put("Email", authAccount);

        firestore.collection("Feedback").document(date + "_" + authAccount).set(map).addOnSuccessListener(new OnSuccessListener() {
            public void onFeedbackSaved(Void aVoid) {
                Toast.makeText(SettingActivity.this, "Feedback send successfully", Toast.LENGTH_SHORT).show();
                feedbackDialog.dismiss();
            }

            @Override
            public void onSuccess(Object result) {
                // The raw listener hands over the task result as an Object; it is cast to Void and
                // passed to onFeedbackSaved, which ignores it.
                onFeedbackSaved((Void) result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Logs the failure, then tells the user and closes the dialog, so the typed text
                // is lost and must be re-entered to retry.
                Log.d("TagError", e.getMessage());
                Toast.makeText(SettingActivity.this, "Something went wrong try again later", Toast.LENGTH_SHORT).show();
                feedbackDialog.dismiss();
                e.printStackTrace();
            }
        });
    }
}
