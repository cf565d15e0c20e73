/*
 * Checks the screens that reorder and remove queued photo crops before Unity gets them. queue()
 * writes crop files and adds a CropEntry to MyApplication.queueItems and a matching ImageItem to
 * MyApplication.selectedImages, and each drag or removal must keep both lists in the same order.
 * Done sends the crop paths joined by '?', and queueItems is left in the new order. The static
 * lists persist between steps of a test, and Photos.reset runs first in each test.
 */
package photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evvario.bridge.AndroidPluginClass;
import com.example.landscapepkmaster.activity.UnityPlayerActivity;
import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.foldergallery.activity.ImageEditActivityAfterCrop;
import com.example.landscapepkmaster.foldergallery.activity.ImageSelectionActivity;
import com.example.landscapepkmaster.foldergallery.activity.ImageSwapActivity;
import com.pkmaster.pkfilms.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.gallerypicker.model.ImageItem;
import model.CropEntry;
import testsupport.AppTestBase;

public class ArrangePhotosTest extends AppTestBase {
    @Test
    public void dragReordersBothListsRemoveStopsAtTwoDoneSendsTheNewOrder() throws Exception {
        // An interstitial is due at Done: with no fill the order still goes to Unity.
        Activity unity = Photos.reset(true);
        // There are three crops, c0 to c2, and crop i belongs to the photo at media/i.
        List<String> c = queue(3);
        ImageSwapActivity s = arrange(unity);
        RecyclerView rv = s.recyclerView;
        assertEquals(3, rv.getChildCount());
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.ivRemove).getVisibility());

        // A drag from 0 to 2 swaps the two ends instead of shifting the middle, giving c2, c1, c0,
        // and selectedImages follows with media/2 first.
        drag(s.swipeCallback, rv, 0, 2);
        assertEquals(Arrays.asList(c.get(2), c.get(1), c.get(0)), paths(s.selectedImages));
        assertEquals("content://media/external/images/media/2", ((ImageItem) MyApplication.selectedImages.get(0)).uri.toString());
        // This removes the middle row, and once two photos remain the remove icons are hidden, so
        // no more can be removed.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivRemove).performClick();
        idle();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(2, MyApplication.selectedImages.size());
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivRemove).getVisibility());

        shadowOf(s).clickMenuItem(R.id.menu_done_swap);
        // Only c2 and c0 are sent, in the order shown.
        assertEquals(Collections.singletonList("SelectImage.GetSelectedImgPath(" + c.get(2) + "?" + c.get(0) + ")"), unityMessages());
        assertEquals(Arrays.asList(c.get(2), c.get(0)), paths(MyApplication.queueItems));
        assertTrue(s.isFinishing());

        // Done with the order unchanged just closes.
        s = arrange(unity);
        // The message count stays at one: an unchanged order sends nothing.
        shadowOf(s).clickMenuItem(R.id.menu_done_swap);
        assertEquals(1, unityMessages().size());
        assertTrue(s.isFinishing());
    }

    @Test
    public void removeTappedMidDragTakesTheDraggedPhoto() throws Exception {
        Activity unity = Photos.reset(false);
        List<String> c = queue(3);
        ImageSwapActivity s = arrange(unity);
        RecyclerView rv = s.recyclerView;
        // The first photo is dragged onto the second cell; its remove icon is tapped before the grid binds again.
        RecyclerView.ViewHolder dragged = rv.findViewHolderForAdapterPosition(0);
        View third = rv.findViewHolderForAdapterPosition(2).itemView;
        s.swipeCallback.onMoved(rv, dragged, 0, rv.findViewHolderForAdapterPosition(1), 1, 0, 0);
        // After the swap the dragged holder shows c0, and its removal leaves c1 and c2 with
        // media/1 first.
        dragged.itemView.findViewById(R.id.ivRemove).performClick();
        // A second tap before that refresh is laid out finds no position and removes nothing.
        third.findViewById(R.id.ivRemove).performClick();
        idle();
        assertEquals(Arrays.asList(c.get(1), c.get(2)), paths(s.selectedImages));
        assertEquals("content://media/external/images/media/1", ((ImageItem) MyApplication.selectedImages.get(0)).uri.toString());
    }

    @Test
    public void noPhotosToastAndNullSongFromUnityAndTheEditor() throws Exception {
        Activity unity = Photos.reset(false);
        // With nothing queued no screen starts, and Unity gets GetNullSong after the toast.
        AndroidPluginClass.ArrangePhotos(unity);
        assertNull(shadowOf(unity).getNextStartedActivity());
        assertEquals("Please select photos!", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("SelectImage.GetNullSong()"), unityMessages());

        // The editor's Arrange button opens the same screen once photos are queued.
        UnityPlayerActivity editor = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // This discards an intent the editor starts during setup, so the next one read is the
        // Arrange screen's.
        shadowOf(editor).getNextStartedActivity();
        queue(2);
        editor.llArrange.performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageSwapActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void olderReorderScreenSendsItsNewOrderOrTellsUnityThereIsNone() throws Exception {
        Photos.reset(false);
        List<String> c = queue(2);
        // This activity is only created by the builder, with no lifecycle run, and is stored in
        // the static field.
        MyApplication.imageSelection = Robolectric.buildActivity(ImageSelectionActivity.class).get();
        Intent intent = new Intent().putExtra("IS_FROM_PREVIEW", 1);
        ImageEditActivityAfterCrop e = Robolectric.buildActivity(ImageEditActivityAfterCrop.class, intent).setup().get();
        // A drag from 0 to 1 swaps the two crops, so c1?c0 is sent.
        drag(e.touchCallback, e.recyclerView, 0, 1);
        shadowOf(e).clickMenuItem(R.id.menu_done_swap);
        assertEquals(Collections.singletonList("SelectImage.GetSelectedImgPath(" + c.get(1) + "?" + c.get(0) + ")"), unityMessages());
        assertTrue(e.isFinishing());

        // With the queue emptied, the older screen toasts, sends GetNullSong on SelectMusic, not
        // SelectImage, and finishes.
        MyApplication.queueItems.clear();
        e = Robolectric.buildActivity(ImageEditActivityAfterCrop.class, intent).setup().get();
        assertEquals("Album not Created yet!", ShadowToast.getTextOfLatestToast());
        assertEquals("SelectMusic.GetNullSong()", unityMessages().get(1));
        assertTrue(e.isFinishing());
    }

    /** Unity's ArrangePhotos call and the arrange screen it starts. */
    static ImageSwapActivity arrange(Activity unity) {
        AndroidPluginClass.ArrangePhotos(unity);
        return Robolectric.buildActivity(ImageSwapActivity.class, shadowOf(unity).getNextStartedActivity()).setup().get();
    }

    /** n crops on disk queued with their picked photos, as a finished crop leaves them. */
    static List<String> queue(int n) throws Exception {
        List<String> crops = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each crop is a 64x36 JPEG named c<i>.jpg in CropTempImg.
            File f = Photos.jpeg(new File(MyApplication.pkFilmDir, "CropTempImg/c" + i + ".jpg"), 64, 36);
            CropEntry e = PickPhotosTest.entry(Uri.parse("content://media/external/images/media/" + i), f.getPath());
            MyApplication.queueItems.add(e);
            ImageItem item = new ImageItem();
            item.setUri(e.getUri());
            // The ImageItem gets the same uri, so the two static lists pair up by index.
            MyApplication.getInstance().addItem(item);
            crops.add(f.getPath());
        }
        return crops;
    }

    /** What ItemTouchHelper tells the screen when a photo is dragged onto another cell and let go. */
    static void drag(ItemTouchHelper.Callback cb, RecyclerView rv, int from, int to) {
        // onMoved swaps the holders, then the idle action state ends the drag so the screen
        // applies the order, and idle runs what it posted.
        cb.onMoved(rv, rv.findViewHolderForAdapterPosition(from), from, rv.findViewHolderForAdapterPosition(to), to, 0, 0);
        cb.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        idle();
    }

    static List<String> paths(List<?> entries) {
        List<String> out = new ArrayList<>();
        for (Object e : entries) {
            // Every entry must be a CropEntry; this is used for both queueItems and the screen's
            // list.
            out.add(((CropEntry) e).getPath());
        }
        return out;
    }
}
