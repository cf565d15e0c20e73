/*
 * Drives the photo picker the way Unity opens it, using photos inserted into the media store under
 * album folders. The test fills and empties the picker's slots, then checks the Next button
 * against selectedUris, selectedPos, the count label and the messages sent to Unity. Picker and
 * queue state live in static MyApplication fields, so each test starts with Photos.reset.
 * AppTestBase clears the Unity message list before each test, so unityMessages() holds only this
 * test's calls.
 */
package photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.foldergallery.activity.ImageSelectionActivity;
import com.pkmaster.pkfilms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import model.CropEntry;
import testsupport.AppTestBase;

public class PickPhotosTest extends AppTestBase {
    /**
     * Public DCIM/Camera folder; photos placed here form the "Camera" tab.
     */
    static File camera() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    @Test
    public void albumsAsTabsTapFillsNextSlotRemoveEmptiesItNextSendsCrops() throws Exception {
        // Ads are off, so no interstitial comes between the taps and button clicks below.
        Activity unity = Photos.reset(false);
        File root = Environment.getExternalStorageDirectory();
        Uri trip = Photos.photo(new File(root, "Pictures/Trips"), "a.jpg", 40, 30, 0);
        Uri cam = Photos.photo(camera(), "b.jpg", 40, 30, 0);
        Uri shot = Photos.photo(new File(root, "Pictures/Screenshots"), "c.jpg", 40, 30, 0);
        // The app's own crops are no album.
        Photos.photo(new File(root, "PK Film/CropTempImg"), "d.jpg", 40, 30, 0);
        // The "2" is the slot count: selectedUris has two entries and the label reads "0/2" until
        // a slot is filled.
        ImageSelectionActivity a = Photos.openPicker(unity, "2");

        assertEquals(3, a.tabLayout.getTabCount());
        // Tab indexes used by the taps below: 0 is Camera, 1 is Screenshots, 2 is Trips.
        String[] titles = {"Camera", "Screenshots", "Trips"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) a.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.textView1)).getText());
        }
        assertEquals("0/2", a.countView.getText().toString());

        // The first tap fills slot 0, leaving slot 1 null, and selectedPos moves to 1, the next
        // empty slot.
        Photos.tap(a, 0);
        assertEquals(Arrays.asList(cam, null), a.selectedUris);
        assertEquals(1, a.selectedPos);
        Photos.tap(a, 2);
        assertEquals(Arrays.asList(cam, trip), a.selectedUris);
        assertEquals("2/2", a.countView.getText().toString());

        // Removing slot 0 leaves a null in its place without shifting: trip stays at index 1 and
        // the label drops to "1/2".
        a.recyclerView.getChildAt(0).findViewById(R.id.ivRemove).performClick();
        idle();
        assertEquals(Arrays.asList(null, trip), a.selectedUris);
        assertEquals("1/2", a.countView.getText().toString());
        // The next tap goes into the emptied slot 0, not after trip.
        Photos.tap(a, 1);
        assertEquals(Arrays.asList(shot, trip), a.selectedUris);

        // Nothing cropped yet: Next asks how to crop.
        a.bottomButton.performClick();
        idle();
        // The crop-choice dialog is recognised by its auto-crop button; nothing is sent to Unity
        // while it shows.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(R.id.btnAutoCropDialog));
        assertTrue(unityMessages().isEmpty());
        d.dismiss();

        // Both already cropped: their crops go to Unity in slot order.
        MyApplication.queueItems.addAll(Arrays.asList(entry(trip, "t.jpg"), entry(shot, "s.jpg")));
        // The queue holds trip before shot, but the message follows slot order: s.jpg (slot 0)
        // then t.jpg, joined by '?'. The picker then finishes.
        a.bottomButton.performClick();
        idle();
        assertEquals(Collections.singletonList("SelectImage.GetSelectedImgPath(s.jpg?t.jpg)"), unityMessages());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backTellsUnityNothingWasPicked() throws Exception {
        Activity unity = Photos.reset(false);
        Photos.photo(camera(), "b.jpg", 40, 30, 0);
        ImageSelectionActivity a = Photos.openPicker(unity, "3");
        a.onBackPressed();
        assertEquals(Collections.singletonList("SelectImage.GetNullReImageSelect()"), unityMessages());
        assertTrue(a.isFinishing());
    }

    /**
     * A queue entry linking a picked uri to its crop file path, as queueItems expects.
     */
    static CropEntry entry(Uri uri, String crop) {
        CropEntry e = new CropEntry();
        e.setUri(uri);
        e.setPath(crop);
        return e;
    }
}
