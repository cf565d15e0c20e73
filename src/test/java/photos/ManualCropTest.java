package photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.example.landscapepkmaster.activity.SampleCropActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.foldergallery.activity.ImageSelectionActivity;
import com.pkmaster.pkfilms.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import testsupport.AppTestBase;

public class ManualCropTest extends AppTestBase {
    @Test
    public void onlyUncroppedPhotosCroppedInTurnAt16by9SmallOnesPaddedThenUnityGetsAll() throws Exception {
        // An interstitial is due at each step: with no fill the flow still goes on.
        Activity unity = Photos.reset(true);
        File root = Environment.getExternalStorageDirectory();
        Uri done = Photos.photo(PickPhotosTest.camera(), "d.jpg", 40, 30, 0);
        Uri big = Photos.photo(new File(root, "Pictures/Screenshots"), "b.jpg", 1600, 1600, 0);
        Uri small = Photos.photo(new File(root, "Pictures/Trips"), "s.jpg", 320, 240, 0);
        // The first photo was cropped before.
        MyApplication.queueItems.add(PickPhotosTest.entry(done, "/x/done.jpg"));
        ImageSelectionActivity a = Photos.openPicker(unity, "3");
        for (int tab = 0; tab < 3; tab++) {
            Photos.tap(a, tab);
        }
        a.bottomButton.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnManualCropDialog).performClick();
        idle();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SampleCropActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(big + "?" + small, intent.getStringExtra("path"));

        SampleCropActivity s = Robolectric.buildActivity(SampleCropActivity.class, intent).setup().get();
        assertTrue(s.toolbarTitleView.getText().toString().endsWith("(1/2)"));
        shadowOf(s).clickMenuItem(R.id.menu_crop);
        idle();
        assertTrue(s.toolbarTitleView.getText().toString().endsWith("(2/2)"));
        assertTrue(unityMessages().isEmpty());
        shadowOf(s).clickMenuItem(R.id.menu_crop);
        idle();

        String msg = unityMessages().get(0);
        assertTrue(msg, msg.startsWith("SelectImage.GetSelectedImgPath(/x/done.jpg?"));
        String[] crops = msg.substring(msg.indexOf('(') + 1, msg.length() - 1).split("\\?");
        assertEquals(3, crops.length);
        // The small photo's 16:9 crop is 320x180; its copy is padded up to 1280x720 like the big one's.
        BitmapFactory.Options o = size(new File(s.getCacheDir(), "SampleCropImage.jpg").getPath());
        assertEquals(320, o.outWidth);
        assertEquals(180, o.outHeight);
        for (int i = 1; i < 3; i++) {
            assertEquals(new File(MyApplication.pkFilmDir, "CropTempImg"), new File(crops[i]).getParentFile());
            o = size(crops[i]);
            assertEquals(1280, o.outWidth);
            assertEquals(720, o.outHeight);
        }
        assertTrue(s.isFinishing());
        assertTrue(a.isFinishing());
    }

    static BitmapFactory.Options size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o;
    }
}
