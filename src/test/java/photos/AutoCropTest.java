/*
 * Checks the auto-crop path. Three photos are picked from three folders, and the auto-crop button
 * in the dialog that the bottom button opens turns each one into a 1280x720 JPEG in CropTempImg.
 * Unity then gets the crop paths joined by '?', and queueItems holds one entry per photo in pick
 * order, each with its crop path.
 */
package photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.foldergallery.activity.ImageSelectionActivity;
import com.pkmaster.pkfilms.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.CropEntry;
import testsupport.AppTestBase;

// Real pixels, to tell which part of a photo a crop holds.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoCropTest extends AppTestBase {
    @Test
    public void eachPhotoBecomesA1280x720JpegOnItsOwnEntryThenUnityGetsTheCrops() throws Exception {
        // An interstitial is due: with no fill the flow still goes on.
        Activity unity = Photos.reset(true);
        Uri turned = Photos.photo(PickPhotosTest.camera(), "t.jpg", 400, 300, 6);
        Uri tall = Photos.photo(new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots"), "s.jpg", 300, 600, 0);
        // Wider than 16:9: drawn whole, 1280 wide, its red left end kept.
        Uri wide = Photos.photo(new File(Environment.getExternalStorageDirectory(), "Pictures/Wide"), "w.jpg", 2400, 600, 0, 200);
        // Each tab's photo is tapped in turn, so the pick order follows the tab order.
        ImageSelectionActivity a = Photos.openPicker(unity, "3");
        for (int tab = 0; tab < 3; tab++) {
            Photos.tap(a, tab);
        }
        a.bottomButton.performClick();
        idle();
        // This is the crop choice dialog opened by the bottom button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAutoCropDialog).performClick();
        // Crops are made off the main thread, so the test polls until Unity is told.
        waitFor(() -> !unityMessages().isEmpty());

        String msg = unityMessages().get(0);
        assertTrue(msg, msg.startsWith("SelectImage.GetSelectedImgPath("));
        // The call name and parentheses are cut off, and '?' is escaped because split takes a
        // regular expression.
        String[] crops = msg.substring(msg.indexOf('(') + 1, msg.length() - 1).split("\\?");
        assertEquals(3, crops.length);
        List<Uri> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            CropEntry e = (CropEntry) MyApplication.queueItems.get(i);
            photos.add(e.getUri());
            assertEquals(crops[i], e.getPath());
            assertEquals(new File(MyApplication.pkFilmDir, "CropTempImg"), new File(crops[i]).getParentFile());
            Bitmap b = BitmapFactory.decodeFile(crops[i]);
            assertEquals(1280, b.getWidth());
            assertEquals(720, b.getHeight());
            // The wide photo is drawn 1280x320, centred: its red end at the left.
            assertEquals(e.getUri().equals(wide), Photos.red(b, 10, 360));
        }
        // The entries keep the order in which the photos were tapped.
        assertEquals(Arrays.asList(turned, tall, wide), photos);
        assertEquals(3, MyApplication.queueItems.size());
        assertTrue(a.isFinishing());
    }
}
