/*
 * Robolectric tests of the home screen's controls and start-up steps: the My Creations and
 * Settings buttons, the exit dialog, back while changing a theme, the media permission request
 * with its settings dialog, FFmpeg setup once access is granted, and the update sheet. The tests
 * drive the activity through clicks and lifecycle calls. They check what was started through the
 * shadow application's started-intent queue, and they read dialogs through ShadowDialog. Static
 * flags in MyApplication, AdConfig and FfmpegLoader are set before a start to choose which branch
 * the home screen takes.
 */
package themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.landscapepkmaster.activity.MainActivity;
import com.example.landscapepkmaster.activity.MyCreationActivity;
import com.example.landscapepkmaster.activity.SettingActivity;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.pkmaster.pkfilms.R;

import java.util.Arrays;

import ads.AdConfig;
import ads.dialogs.UpdateDialog;
import app.log.FfmpegLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's buttons, its permission request and FFmpeg setup, the update prompt. */
public class HomeScreenTest extends ThemesTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void myCreationSettingsAndBackWithTheExitDialog() throws Exception {
        // The editor is opened first so the exit dialog's Exit button can be shown to finish it as
        // well.
        UnityPlayerActivity editor = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        MainActivity home = startHome();
        // An interstitial is due on this tap; none loads, so My Creations opens after the attempt.
        AdConfig.fetchSucceeded = true;
        MyApplication.showAdCount = 1;
        // Drops intents started during setup so nextStarted returns the one from the tap.
        shadowOf(app).clearNextStartedActivities();
        home.findViewById(R.id.ivMyCreation).performClick();
        assertEquals(MyCreationActivity.class.getName(), nextStarted());
        home.findViewById(R.id.ivSetting).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted());

        // Back opens the exit dialog instead of finishing; Cancel must close the dialog and leave
        // the activity running.
        home.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btnCancel).performClick();
        assertFalse(exit.isShowing() || home.isFinishing());
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnExit).performClick();
        // Exit finishes both the home screen and the editor opened before it.
        assertTrue(editor.isFinishing() && home.isFinishing());
    }

    @Test
    public void openedToChangeTheThemeBackTellsUnityNoSongWasPicked() throws Exception {
        // With the ChangeTheme extra, back skips the exit dialog, tells Unity no song was picked
        // and finishes.
        MainActivity home = loaded(open(new Intent(app, MainActivity.class).putExtra("ChangeTheme", true)));
        home.onBackPressed();
        assertTrue(unityMessages().contains("SelectImage.GetNullSong()"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void mediaPermissionsAreAskedDeniedForGoodLeadsToSettingsGrantedStartsFfmpegSetup() throws Exception {
        MainActivity home = startHome();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // 123 is the request code that the test feeds back into onRequestPermissionsResult.
        assertEquals(123, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(request.requestedPermissions));
        // One denial per requested permission, in the same order.
        int[] denied = new int[4];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // No rationale flag is set here, so the denial counts as final and the dialog leading to
        // settings appears.
        home.onRequestPermissionsResult(123, request.requestedPermissions, denied);
        shadowOf(app).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button so the settings intent is recorded.
        idle();
        // The app-details settings screen for this package, with a data URI of "package:" plus the
        // package name.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + app.getPackageName(), nextStarted());

        // With all four permissions granted, a fresh start requests nothing and goes straight to
        // FFmpeg setup.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        MainActivity granted = startHome();
        assertNull(shadowOf(granted).getLastRequestedPermission());
        // No signed FFmpeg asset ships: the setup goes on to unpacking, which finds nothing.
        assertSame(granted, FfmpegLoader.context);
        assertTrue(unityMessages().contains("LoadLib.DownloadCompleted(1)"));
    }

    @Test
    public void aFirstDenialIsAskedAgainAndMediaGrantedInSettingsStartsFfmpegSetupOnReturn() throws Exception {
        // Cleared so the final assertSame shows that this activity, and not an earlier one,
        // started the setup.
        FfmpegLoader.context = null;
        // The controller is kept so the test can pause and resume the activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = loaded(controller.get());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        int[] denied = new int[4];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Denied once, the system may still ask: no dialog, the next resume asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO, true);
        home.onRequestPermissionsResult(123, request.requestedPermissions, denied);
        // While the system may still ask, a denial shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().resume();
        // A new request object shows that resume asked again.
        assertNotSame(request, shadowOf(home).getLastRequestedPermission());

        // Denied for good: in settings the media access is granted, notifications stay off.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO, false);
        home.onRequestPermissionsResult(123, request.requestedPermissions, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the three media permissions are granted and notifications stay denied, yet resuming
        // still starts FFmpeg setup.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO);
        controller.pause().resume();
        assertSame(home, FfmpegLoader.context);
    }

    @Test
    public void newerStoredVersionOpensTheUpdateSheetWithTheStoredNotes() throws Exception {
        // Features are stored as one string separated by '?'.
        prefs.putString("pref_key_latest_app_version", "2.0");
        prefs.putString("pref_key_latest_app_feature", "Fixes?Faster");
        // The base class sets this to true; false lets this start run the update check.
        MyApplication.checkedForUpdate = false;
        MainActivity home = startHome();
        UpdateDialog sheet = (UpdateDialog) home.getSupportFragmentManager().findFragmentByTag("AppUpdateDialog");
        // "Fixes?Faster" is split on '?' and each part becomes a line starting with "* ", giving
        // "* Fixes\n* Faster\n".
        assertEquals("* Fixes\n* Faster\n", ((TextView) sheet.rootView.findViewById(R.id.tvNew)).getText().toString());
        shadowOf(app).clearNextStartedActivities();
        sheet.rootView.findViewById(R.id.btnUpdate).performClick();
        idle();
        // Update opens the store page for this package and dismisses the sheet.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + app.getPackageName(), nextStarted());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("AppUpdateDialog"));

        // Reset so the second start checks again and shows the sheet for the Exit button.
        MyApplication.checkedForUpdate = false;
        home = startHome();
        ((UpdateDialog) home.getSupportFragmentManager().findFragmentByTag("AppUpdateDialog")).rootView.findViewById(R.id.btnExit).performClick();
        idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("AppUpdateDialog"));
    }
}
