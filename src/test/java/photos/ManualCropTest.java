/*
 * Checks the manual-crop path. A photo already in queueItems is skipped, and only uncropped ones
 * go to SampleCropActivity as a '?'-joined "path" extra, cropped one per press of the crop menu.
 * After the last crop, Unity gets the earlier crop's path followed by the new ones, each 1280x720.
 * The second test swaps in a stub interstitial through reflection to check that the crop screen is
 * started once when an ad is shown and then closed.
 */
package photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.pkmaster.pkfilms.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ads.InterstitialAdManager;

import testsupport.AppTestBase;

// Real pixels, to tell which part of a photo a crop holds.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManualCropTest extends AppTestBase {
    @Test
    public void onlyUncroppedPhotosCroppedInTurnAt16by9SmallOnesPaddedThenUnityGetsAll() throws Exception {
        // An interstitial is due at each step: with no fill the flow still goes on.
        Activity unity = Photos.reset(true);
        File root = Environment.getExternalStorageDirectory();
        // This photo is queued below with the crop path /x/done.jpg, so it is not offered for
        // cropping.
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
        // Only the two uncropped photos are passed, in pick order.
        assertEquals(big + "?" + small, intent.getStringExtra("path"));

        SampleCropActivity s = Robolectric.buildActivity(SampleCropActivity.class, intent).setup().get();
        // The title counts the photos as "(1/2)" and advances with each crop.
        assertTrue(s.toolbarTitleView.getText().toString().endsWith("(1/2)"));
        // The user drags the photo right under the frame, as far as it goes.
        View crop = s.cropFragment.getView();
        float x = crop.getWidth() / 2f;
        float y = crop.getHeight() / 2f;
        // 200 moves of 10 px drag the photo 2000 px to the right, as far as it goes.
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 200; i++) {
            crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 10 * i, y, 0));
        }
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 2000, y, 0));
        // After the first of two crops nothing has been sent yet.
        shadowOf(s).clickMenuItem(R.id.menu_crop);
        idle();
        assertTrue(s.toolbarTitleView.getText().toString().endsWith("(2/2)"));
        assertTrue(unityMessages().isEmpty());
        // Unity reads the crops as soon as it is told: the last one's size at that moment.
        List<String> told = new ArrayList<>();
        PrintStream log = ShadowLog.stream;
        // The Unity message shows up as a log line, and reading the last crop's size at that
        // moment proves the file was complete when Unity was told.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("GetSelectedImgPath(")) {
                    // The last path runs from the final '?' to the closing ')'.
                    BitmapFactory.Options last = size(line.substring(line.lastIndexOf('?') + 1, line.length() - 1));
                    told.add(last.outWidth + "x" + last.outHeight);
                }
            }
        };
        shadowOf(s).clickMenuItem(R.id.menu_crop);
        idle();
        ShadowLog.stream = log;
        // Exactly one message, with the last crop already 1280x720.
        assertEquals(List.of("1280x720"), told);

        String msg = unityMessages().get(0);
        assertTrue(msg, msg.startsWith("SelectImage.GetSelectedImgPath(/x/done.jpg?"));
        String[] crops = msg.substring(msg.indexOf('(') + 1, msg.length() - 1).split("\\?");
        assertEquals(3, crops.length);
        // The small photo's 16:9 crop is 320x180; its copy is padded up to 1280x720 like the wide one's.
        BitmapFactory.Options o = size(new File(s.getCacheDir(), "SampleCropImage.jpg").getPath());
        assertEquals(320, o.outWidth);
        assertEquals(180, o.outHeight);
        // Index 0 is /x/done.jpg; only the new crops are checked.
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

    @Test
    public void anInterstitialShownThenClosedOpensTheCropScreenOnce() throws Exception {
        Activity unity = Photos.reset(true);
        Photos.photo(PickPhotosTest.camera(), "p.jpg", 320, 240, 0);
        ImageSelectionActivity a = Photos.openPicker(unity, "1");
        Photos.tap(a, 0);
        a.bottomButton.performClick();
        idle();
        // This time the interstitial has a fill: it is shown, then the user closes it.
        FullScreenContentCallback[] callback = new FullScreenContentCallback[1];
        // The stub overrides only these two methods, and show reports the ad as shown at once.
        InterstitialAd ad = new InterstitialAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback c) {
                callback[0] = c;
            }

            @Override
            public void show(Activity activity) {
                callback[0].onAdShowedFullScreenContent();
            }
        };
        // The private nested callback is built by reflection with the manager as its outer
        // instance, so the stub's events reach the manager.
        Constructor<?> content = Class.forName("ads.InterstitialAdManager$ContentCallback").getDeclaredConstructor(InterstitialAdManager.class);
        content.setAccessible(true);
        ad.setFullScreenContentCallback((FullScreenContentCallback) content.newInstance(a.interstitialAd));
        // The manager's private interstitialAd field is set to the stub, so it counts as loaded.
        Field loaded = InterstitialAdManager.class.getDeclaredField("interstitialAd");
        loaded.setAccessible(true);
        loaded.set(a.interstitialAd, ad);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnManualCropDialog).performClick();
        idle();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SampleCropActivity.class.getName(), intent.getComponent().getClassName());
        // The crop screen is started while the ad is still showing, with isAdDisplay set.
        assertTrue(intent.getBooleanExtra("isAdDisplay", false));
        callback[0].onAdDismissedFullScreenContent();
        idle();
        // Closing the ad afterwards starts no second crop screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    static BitmapFactory.Options size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size: outWidth and outHeight are filled and no pixels
        // are decoded.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o;
    }
}
