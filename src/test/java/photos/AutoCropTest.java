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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import model.CropEntry;
import testsupport.AppTestBase;

public class AutoCropTest extends AppTestBase {
    @Test
    public void eachPhotoBecomesA1280x720JpegOnItsOwnEntryThenUnityGetsTheCrops() throws Exception {
        // An interstitial is due: with no fill the flow still goes on.
        Activity unity = Photos.reset(true);
        Uri turned = Photos.photo(PickPhotosTest.camera(), "t.jpg", 400, 300, 6);
        Uri tall = Photos.photo(new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots"), "s.jpg", 300, 600, 0);
        ImageSelectionActivity a = Photos.openPicker(unity, "2");
        Photos.tap(a, 0);
        Photos.tap(a, 1);
        a.bottomButton.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAutoCropDialog).performClick();
        waitFor(() -> !unityMessages().isEmpty());

        String msg = unityMessages().get(0);
        assertTrue(msg, msg.startsWith("SelectImage.GetSelectedImgPath("));
        String[] crops = msg.substring(msg.indexOf('(') + 1, msg.length() - 1).split("\\?");
        assertEquals(2, crops.length);
        Uri[] photos = {turned, tall};
        for (int i = 0; i < 2; i++) {
            CropEntry e = (CropEntry) MyApplication.queueItems.get(i);
            assertEquals(photos[i], e.getUri());
            assertEquals(crops[i], e.getCropPath());
            assertEquals(new File(MyApplication.pkFilmDir, "CropTempImg"), new File(crops[i]).getParentFile());
            Bitmap b = BitmapFactory.decodeFile(crops[i]);
            assertEquals(1280, b.getWidth());
            assertEquals(720, b.getHeight());
        }
        assertEquals(2, MyApplication.queueItems.size());
        assertTrue(a.isFinishing());
    }
}
