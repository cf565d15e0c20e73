/*
 * Checks the settings rows (privacy, share, rate, feedback, My Films) on a fresh SettingActivity
 * in each test. Results are read from started intents via next(), the static
 * AppOpenManager.suppressAppOpenAd flag, the latest dialog and the latest toast. Feedback is sent
 * after an account is picked. The test then reads the stored JSON document from firestore/Feedback
 * under the Firebase app's files directory, named by its date and email.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.landscapepkmaster.activity.MyCreationActivity;
import com.example.landscapepkmaster.activity.SettingActivity;
import com.example.landscapepkmaster.customads.AppOpenManager;
import com.example.landscapepkmaster.view.StarRatingBar;
import com.google.firebase.FirebaseApp;
import com.pkmaster.pkfilms.R;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import w4.WebLinks;

public class SettingActivityTest extends SettingsTestSupport {

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void rowsOpenMyFilmsPrivacyAndShare() {
        SettingActivity settings = open();
        // Privacy opens the policy URL without setting suppressAppOpenAd; sharing does set it, as
        // the next asserts show.
        settings.findViewById(R.id.rlPrivacyPolicy).performClick();
        assertEquals(WebLinks.PRIVACY_POLICY_URL, next().getDataString());
        assertFalse(AppOpenManager.suppressAppOpenAd);
        settings.findViewById(R.id.rlShareApp).performClick();
        Intent share = next();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + settings.getPackageName()));
        assertTrue(AppOpenManager.suppressAppOpenAd);

        settings.findViewById(R.id.rlMyFilms).performClick();
        Intent films = next();
        assertEquals(MyCreationActivity.class.getName(), films.getComponent().getClassName());
        // The is_from_setting extra marks My Films as opened from Settings. Since Settings
        // finishes, going back from My Creations starts SettingActivity again.
        assertTrue(films.getBooleanExtra("is_from_setting", false));
        assertTrue(settings.isFinishing());
        // Back from My Creations returns to Settings.
        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class, films).setup().get();
        creations.onBackPressed();
        idle();
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void rateDialogFollowsStarsAndSendsFourOrMoreToTheStore() {
        SettingActivity settings = open();
        // The flag is static, so it is cleared first to show that opening the rate dialog is what
        // sets it.
        AppOpenManager.suppressAppOpenAd = false;
        settings.findViewById(R.id.rlRateUs).performClick();
        assertTrue(AppOpenManager.suppressAppOpenAd);
        Dialog dialog = ShadowDialog.getLatestDialog();
        StarRatingBar stars = dialog.findViewById(R.id.rbRating);
        TextView label = dialog.findViewById(R.id.tvEmojiName);
        stars.setRating(2);
        assertEquals("Disliked it!", label.getText().toString());
        // A rating of 0 is raised to 1, which shows "Hated it!".
        stars.setRating(0);
        assertEquals(1f, stars.getRating(), 0f);
        assertEquals("Hated it!", label.getText().toString());
        dialog.findViewById(R.id.tvLater).performClick();
        assertFalse(dialog.isShowing());

        settings.findViewById(R.id.rlRateUs).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((StarRatingBar) dialog.findViewById(R.id.rbRating)).setRating(3);
        // Submitting 3 stars dismisses the dialog and starts nothing; only 4 or more go to the
        // store.
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertFalse(dialog.isShowing());
        assertNull(next());

        settings.findViewById(R.id.rlRateUs).performClick();
        dialog = ShadowDialog.getLatestDialog();
        stars = dialog.findViewById(R.id.rbRating);
        stars.setRating(4);
        assertEquals("Liked it!", ((TextView) dialog.findViewById(R.id.tvEmojiName)).getText().toString());
        ImageView emoji = dialog.findViewById(R.id.ivRateEmoji);
        // 4 stars also switch the emoji to the four-star drawable.
        assertEquals(R.drawable.ic_emoji_four_start, shadowOf(emoji.getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals("market://details?id=" + settings.getPackageName(), next().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void feedbackRefusesEmptyTextAndOfflineThenStoresTheDocument() throws Exception {
        SettingActivity settings = open();
        settings.findViewById(R.id.rlFeedback).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.edtFeedback);
        // Whitespace-only text counts as empty and gives the empty_feedback toast.
        input.setText("  ");
        dialog.findViewById(R.id.tvSubmit).performClick();
        assertEquals(settings.getString(R.string.empty_feedback), ShadowToast.getTextOfLatestToast());
        input.setText("Nice app");
        dialog.findViewById(R.id.tvSubmit).performClick();
        Intent picker = next();
        // A valid text starts the account chooser. Its result's authAccount is the email stored
        // with the feedback.
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.getAction());
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("authAccount", "user@mail.example"));
        idle();
        assertEquals("Feedback send successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        File dir = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firestore/Feedback");
        // The document file name ends with "_" + email + ".json", so this finds the one just
        // written.
        File[] docs = dir.listFiles((d, name) -> name.endsWith("_user@mail.example.json"));
        assertEquals(1, docs.length);
        JSONObject doc = new JSONObject(new String(Files.readAllBytes(docs[0].toPath()), "UTF-8"));
        // Exactly six fields: description, email, app version, OS version, device model and date.
        // The date also forms the start of the file name.
        assertEquals(6, doc.length());
        assertEquals("Nice app", doc.getString("Description"));
        assertEquals("user@mail.example", doc.getString("Email"));
        assertEquals(settings.appVersion, doc.getString("App Version"));
        assertEquals(Build.VERSION.RELEASE, doc.getString("OS Version"));
        assertEquals(settings.getDeviceName(), doc.getString("Device Model"));
        assertEquals(docs[0].getName(), doc.getString("Date") + "_user@mail.example.json");

        // Offline, submit shows no_internet_con and the account chooser is never started.
        setOnline(false);
        settings.findViewById(R.id.rlFeedback).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtFeedback)).setText("Again");
        dialog.findViewById(R.id.tvSubmit).performClick();
        assertEquals(settings.getString(R.string.no_internet_con), ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }
}
