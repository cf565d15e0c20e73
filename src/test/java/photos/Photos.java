package photos;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.evvario.bridge.AndroidPluginClass;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.foldergallery.activity.ImageSelectionActivity;
import com.pkmaster.pkfilms.R;

import java.io.File;
import java.io.FileOutputStream;

import ads.AdConfig;
import gallery.AlbumFragment;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testsupport.AppTestBase;

/** Test photos in the media store, the picker opened as Unity opens it, and waits. */
final class Photos {
    private Photos() {
    }

    /** A fresh start's picker and queue state; ads on means an interstitial is due at each step. */
    static Activity reset(boolean adsOn) {
        MyApplication.queueItems.clear();
        MyApplication.selectedImages.clear();
        MyApplication.cameraBucketId = MyApplication.whatsAppBucketId = MyApplication.screenshotBucketId = null;
        MyApplication.pkFilmDir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "PK Film");
        MyApplication.actionCount = 0;
        MyApplication.showAdCount = adsOn ? 1 : 0;
        AdConfig.fetchSucceeded = adsOn;
        // Unity's calls come with its activity as the context.
        return Robolectric.setupActivity(Activity.class);
    }

    /** A w x h JPEG added to the media store, with an EXIF orientation unless exif is 0. */
    static Uri photo(File dir, String name, int w, int h, int exif) throws Exception {
        return photo(dir, name, w, h, exif, 0);
    }

    /** The same, its first red columns red, the rest green. */
    static Uri photo(File dir, String name, int w, int h, int exif, int red) throws Exception {
        File f = jpeg(new File(dir, name), w, h, red);
        if (exif != 0) {
            ExifInterface e = new ExifInterface(f.getPath());
            e.setAttribute(ExifInterface.TAG_ORIENTATION, "" + exif);
            e.saveAttributes();
        }
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    static File jpeg(File f, int w, int h) throws Exception {
        return jpeg(f, w, h, 0);
    }

    static File jpeg(File f, int w, int h, int red) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        new Canvas(b).drawRect(0, 0, red, h, paint);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    /** Whether the pixel is mostly red, as a JPEG keeps it. */
    static boolean red(Bitmap b, int x, int y) {
        int c = b.getPixel(x, y);
        return Color.red(c) > 200 && Color.green(c) < 80;
    }

    /** Unity's CallGallery(ctx, n), the picker started from its intent, the albums loaded. */
    static ImageSelectionActivity openPicker(Activity unity, String n) throws Exception {
        AndroidPluginClass.CallGallery(unity, n);
        ImageSelectionActivity a = Robolectric.buildActivity(ImageSelectionActivity.class,
                shadowOf(unity).getNextStartedActivity()).setup().get();
        AppTestBase.waitFor(() -> a.tabLayout.getTabCount() > 0);
        return a;
    }

    /** Taps the first photo of album tab, once its thumbnail has loaded. */
    static void tap(ImageSelectionActivity a, int tab) throws Exception {
        a.viewPager.setCurrentItem(tab);
        AppTestBase.idle();
        AlbumFragment f = (AlbumFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
        assertNotNull(f);
        View thumb = f.recyclerView.getChildAt(0).findViewById(R.id.imageView1);
        AppTestBase.waitFor(() -> ((android.widget.ImageView) thumb).getDrawable() != null);
        thumb.performClick();
        AppTestBase.idle();
    }
}
