/*
 * Drives the text editor screen the way Unity does: EditInput gets a JSON payload with a day, a
 * month name and a list of lines, and the editor it starts is built from the recorded intent. Each
 * test then checks what the editor shows, edits rows or the date, and asserts the one message, if
 * any, that goes back to Unity and that the editor finishes. The open and field helpers are shared
 * by every test, and field can only reach rows that are laid out.
 */
package music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evvario.bridge.AndroidPluginClass;
import com.example.landscapepkmaster.activity.TextEditAct;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.pkmaster.pkfilms.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ads.AdConfig;
import testsupport.AppTestBase;

public class EditTextTest extends AppTestBase {
    /** Unity's EditInput(json) from its activity, then the editor it starts. */
    private static TextEditAct open(String json) {
        // EditInput starts the editor from this host, and the started intent is then read off the
        // host's shadow.
        Activity unity = Songs.unityHost();
        AndroidPluginClass.EditInput(unity, json);
        // getNextStartedActivity returns the intent Robolectric recorded, and setup() runs the
        // lifecycle up to resume, so the rows exist on return.
        TextEditAct a = Robolectric.buildActivity(TextEditAct.class, shadowOf(unity).getNextStartedActivity()).setup().get();
        idle();
        return a;
    }

    private static EditText field(TextEditAct a, int row) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // only reaches rows on screen.
        return a.recyclerView.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.et_row_single);
    }

    @Test
    public void editInputSendsTheEditedLinesAndPickedDate() {
        // The day "12" and month "May" show as "12-May", and each line becomes a row whose hint is
        // that line; row 1's hint is "Birthday".
        TextEditAct a = open("{\"Bdate\":\"12\",\"Bmonth\":\"May\",\"data\":[\"Happy\",\"Birthday\",\"Dear\"]}");
        assertEquals(View.VISIBLE, a.defaultDateLayout.getVisibility());
        assertEquals("12-May", a.dateInput.getText().toString());
        assertEquals(3, a.recyclerView.getChildCount());
        assertEquals("Birthday", field(a, 1).getHint().toString());

        a.dateInput.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month passed to updateDate is zero-based, so 2 is March, and the day 3 is shown
        // padded as "03".
        picker.updateDate(2020, 2, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("03-March", a.dateInput.getText().toString());

        field(a, 0).setText("Hi");
        field(a, 1).setText("x");
        // Row 1 is typed into and then cleared, and the sent data still holds its original
        // "Birthday", while row 0 sends "Hi".
        field(a, 1).setText("");
        // These statics make an ad due at Done, and the message is still sent and the editor still
        // finishes; fetchSucceeded is set back at the end.
        AdConfig.fetchSucceeded = true;
        MyApplication.showAdCount = 1;
        shadowOf(a).clickMenuItem(R.id.menu_done);
        idle();
        assertEquals(List.of("SetTextData.EditText({\"Bdate\":\"03\",\"Bmonth\":\"March\",\"data\":[\"Hi\",\"Birthday\",\"Dear\"]})"), unityMessages());
        assertTrue(a.isFinishing());
        AdConfig.fetchSucceeded = false;
    }

    @Test
    public void zeroDateBecomesTodayWhenKeyboardDoneSends() {
        // A day and month of "0" hide the date row, and the sent message carries today's date
        // instead.
        TextEditAct a = open("{\"Bdate\":\"0\",\"Bmonth\":\"0\",\"data\":[\"One\",\"Two\"]}");
        assertEquals(View.GONE, a.defaultDateLayout.getVisibility());
        // IME_ACTION_NEXT on row 0 moves focus to row 1, and DONE on the last row sends, the same
        // as the menu.
        field(a, 0).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(field(a, 1).hasFocus());
        field(a, 1).setText("2");
        field(a, 1).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The expected date uses the US locale and "dd-MMMM" split on '-', so 5 March gives "05"
        // and "March".
        String[] today = new SimpleDateFormat("dd-MMMM", Locale.US).format(new Date()).split("-");
        assertEquals(List.of("SetTextData.EditText({\"Bdate\":\"" + today[0] + "\",\"Bmonth\":\"" + today[1] + "\",\"data\":[\"One\",\"2\"]})"), unityMessages());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backTellsUnityNothingWasChosen() {
        TextEditAct a = open("{\"Bdate\":\"0\",\"Bmonth\":\"0\",\"data\":[\"One\"]}");
        a.onBackPressed();
        assertEquals(List.of("SelectImage.GetNullSong()"), unityMessages());
        assertTrue(a.isFinishing());
    }

    @Test
    public void jsonWithoutItsDateClosesTheEditorWithoutACrash() {
        // Without Bdate and Bmonth the editor finishes at once and sends nothing.
        TextEditAct a = open("{\"data\":[\"One\"]}");
        assertTrue(a.isFinishing());
        assertTrue(unityMessages().isEmpty());
    }
}
