package photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.example.landscapepkmaster.activity.SampleCropActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.foldergallery.activity.ImageSelectionActivity;
import com.pkmaster.pkfilms.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import testsupport.AppTestBase;

// Real pixels, to tell which part of a photo a crop holds.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManualCropTest extends AppTestBase {
    @Test
    public void onlyUncroppedPhotosCroppedInTurnAt16by9SmallOnesPaddedThenUnityGetsAll() throws Exception {
        // An interstitial is due at each step: with no fill the flow still goes on.
        Activity unity = Photos.reset(true);
        File root = Environment.getExternalStorageDirectory();
        Uri done = Photos.photo(PickPhotosTest.camera(), "d.jpg", 40, 30, 0);
        // Wider than 16:9, its first 200 columns red: the centred crop has no red.
        Uri big = Photos.photo(new File(root, "Pictures/Screenshots"), "b.jpg", 2400, 600, 0, 200);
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
        // The user drags the photo right under the frame, as far as it goes.
        View crop = s.cropFragment.getView();
        float x = crop.getWidth() / 2f;
        float y = crop.getHeight() / 2f;
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 200; i++) {
            crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 10 * i, y, 0));
        }
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 2000, y, 0));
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
        // The small photo's 16:9 crop is 320x180; its copy is padded up to 1280x720 like the wide one's.
        BitmapFactory.Options o = size(new File(s.getCacheDir(), "SampleCropImage.jpg").getPath());
        assertEquals(320, o.outWidth);
        assertEquals(180, o.outHeight);
        for (int i = 1; i < 3; i++) {
            assertEquals(new File(MyApplication.pkFilmDir, "CropTempImg"), new File(crops[i]).getParentFile());
            o = size(crops[i]);
            assertEquals(1280, o.outWidth);
            assertEquals(720, o.outHeight);
        }
        // The wide photo's crop is the part under the frame: its left end.
        assertTrue(Photos.red(BitmapFactory.decodeFile(crops[1]), 10, 360));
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
