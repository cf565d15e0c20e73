/*
 * Tests the static entry points of AndroidPluginClass that Unity calls, each given the editor as
 * its activity. @Before resets the MyApplication statics, builds a fresh editor and clears the
 * activity starts it caused. After that, nextStarted returns only the starts caused by the call
 * under test. Results are read from ShadowDialog's latest dialog, started intents, view visibility
 * and layout, and the messages sent to Unity.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvario.bridge.AndroidPluginClass;
import com.example.landscapepkmaster.activity.LocalMusicPagerActivity;
import com.example.landscapepkmaster.activity.MainActivity;
import com.example.landscapepkmaster.activity.MenuActivity;
import com.example.landscapepkmaster.activity.MyCreationActivity;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.pkmaster.pkfilms.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestBase;

/** Unity's calls on AndroidPluginClass, made with the editor as Unity's activity. */
public class UnityCallsTest extends AppTestBase {
    UnityPlayerActivity editor;

    @Before
    public void openEditor() {
        // These statics persist across tests in one process, so each test starts from the same
        // counts and an empty queue.
        MyApplication.actionCount = 0;
        MyApplication.showAdCount = 2;
        MyApplication.queueItems.clear();
        editor = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Clearing here drops the MainActivity start made by opening the editor.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    static Intent nextStarted() {
        // Returns null when nothing was started; callers use the result directly, so a missing
        // start fails the test with an exception.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Dialog backDialog(UnityPlayerActivity editor) {
        AndroidPluginClass.backDialog(editor);
        idle();
        // The dialog is read after idle(), because the dialog shown last is the one the call just
        // opened.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backDialogGoBackStayAndClose() {
        // A queued photo is added so the test can prove that Go Back empties the queue.
        MyApplication.queueItems.add("/photos/1.jpg");
        Dialog dialog = backDialog(editor);
        dialog.findViewById(R.id.btnGoBack).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(MyApplication.queueItems.isEmpty());
        // Go Back sends Goback and then normalView to Unity.
        assertEquals("[SelectImage.Goback(), SetResolution.normalView()]", unityMessages().toString());

        backDialog(editor).findViewById(R.id.btnStayHere).performClick();
        dialog = backDialog(editor);
        // Stay Here adds only StayHere; closing with the icon dismisses the dialog and sends
        // nothing to Unity.
        dialog.findViewById(R.id.ivClose).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[SelectImage.Goback(), SetResolution.normalView(), SelectImage.StayHere()]",
                unityMessages().toString());
    }

    @Test
    public void rateDialogRateNoAndExit() {
        AndroidPluginClass.showRateAlertDialog(editor);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the store page for the package com.pkmaster.pkfilms.
        assertEquals("market://details?id=com.pkmaster.pkfilms", nextStarted().getDataString());

        AndroidPluginClass.showRateAlertDialog(editor);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button only dismisses the dialog; the editor keeps running.
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());

        AndroidPluginClass.showRateAlertDialog(editor);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The neutral button finishes the editor.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void songDialogShowsAndHides() {
        AndroidPluginClass.ShowSongDialog(editor);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AndroidPluginClass.HideSongDialog(editor);
        idle();
        // HideSongDialog dismisses the same dialog that ShowSongDialog opened.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void layoutCallsMoveAndHideTheEditorViews() {
        AndroidPluginClass.hideAndroidview(editor);
        idle();
        View panel = editor.findViewById(R.id.clAndroidview);
        // hideAndroidview hides both the Android panel and the toolbar; showAndroidview makes both
        // visible again.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, editor.rlToolbar.getVisibility());
        AndroidPluginClass.showAndroidview(editor);
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, editor.rlToolbar.getVisibility());

        AndroidPluginClass.sendHeightFromUnity(editor, 0.4f);
        idle();
        // The height from Unity becomes the panel's vertical bias exactly (a delta of 0), for
        // example 0.4 here.
        assertEquals(0.4f, ((ConstraintLayout.LayoutParams) panel.getLayoutParams()).verticalBias, 0f);
    }

    @Test
    public void screenCallsOpenTheirScreens() {
        AndroidPluginClass.LuanchApp(editor);
        idle();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        AndroidPluginClass.LuanchAppFromMainMenu(editor);
        // The main-menu launch is told apart only by its ChangeTheme extra of 1; its target class
        // is not checked.
        assertEquals(1, nextStarted().getIntExtra("ChangeTheme", 0));
        AndroidPluginClass.openHomeActivity(editor);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        AndroidPluginClass.OpenMyCreation(editor);
        Intent creations = nextStarted();
        assertEquals(MyCreationActivity.class.getName(), creations.getComponent().getClassName());
        // My Creations is opened with FromUnity set to 1.
        assertEquals(1, creations.getIntExtra("FromUnity", 0));
        AndroidPluginClass.OpenMenuScreen(editor);
        assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());

        LocalMusicPagerActivity.currentSongId = 7;
        AndroidPluginClass.resetSound(editor);
        // resetSound sets the static currentSongId to -1; the earlier value of 7 only makes the
        // change visible.
        assertEquals(-1, LocalMusicPagerActivity.currentSongId);
    }
}
