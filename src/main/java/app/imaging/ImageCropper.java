/*
 * Turns a separator-joined list of image URIs into 1280x720 JPEGs on a worker thread while a
 * progress dialog is shown. init stores the context and content resolver, resets per-run state and
 * calls startCrop, which parses the URIs, aligns the shared MyApplication.queueItems list with
 * them and starts CropThread. For each index, cropImageAt reuses a path already stored on the
 * matching queue entry, or else decodes a downsampled, EXIF-rotated bitmap, letterboxes it over a
 * blurred fill of itself, writes it to the crop temp folder and records the path.
 * sendResultToUnity later joins the stored paths with '?' and passes them to the Unity player.
 */
package app.imaging;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import androidx.exifinterface.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.landscapepkmaster.appliaction.MyApplication;
import com.example.landscapepkmaster.foldergallery.activity.ImageSelectionActivity;
import com.pkmaster.pkfilms.R;
import com.unity3d.player.UnityPlayer;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import model.CropEntry;
import app.log.AppLog;
import u4.AppInitializer;

public class ImageCropper {


    /**
     * Set by startCrop; index i here lines up with entry i of MyApplication.queueItems and with
     * the idx passed to cropImageAt.
     */
    public Uri[] uris;
    public Context context;
    public Dialog songDialog;
    /**
     * Static, so the last init call sets it for every instance; loadScaledBitmap and cropImageAt
     * open all their streams through it.
     */
    public static ContentResolver contentResolver;

    /**
     * Returns the largest power of two that keeps both half-dimensions, divided by it, at or above
     * the request. Example: 4000x3000 against 1280x720 halves to 2000x1500; factor 1 passes
     * (2000>=1280, 1500>=720) so it becomes 2, then 1000<1280 stops, giving 2. An image already
     * within bounds gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Uri getFileUri(String filePath) {
        return Uri.fromFile(new File(filePath));
    }

    /**
     * Swallowing every Throwable from close keeps cleanup in finally blocks from replacing the
     * original exception or return value.
     */
    public void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ignore) {
            // do nothing
        }
    }

    /**
     * Holds the raw string given to startCrop for the current run; init resets it to empty.
     */
    public String sourcePaths;

    // Adds a crop entry for every uri that is not already stored at its index
    public void syncCropList() {
        if (MyApplication.queueItems != null && MyApplication.queueItems.size() > 0) {
            for (int i = 0; i < uris.length; ++i) {
                Boolean contains = false;
                // Only indices inside the existing list are compared; an index past its end counts
                // as missing. A mismatch appends a new entry to the end rather than replacing
                // entry i.
                if (i < MyApplication.queueItems.size()) {
                    Uri uri = uris[i];
                    if (!(uri.equals(((CropEntry) MyApplication.queueItems.get(i)).getUri())))
                        contains = false;
                    else
                        contains = true;
                }
                if (!contains) {
                    CropEntry item = new CropEntry();
                    item.setUri(uris[i]);
                    MyApplication.queueItems.add(item);
                }
            }

        } else {
            // When the list is empty, one entry per uri is added in order, so entry i holds
            // uris[i].
            for (int i = 0; i < uris.length; ++i) {
                CropEntry item = new CropEntry();
                item.setUri(uris[i]);
                MyApplication.queueItems.add(item);
            }
        }
    }

    /**
     * Used by cropImageAt at quality 100; generated file names end in .jpg to match.
     */
    public final Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Reads the uri three times: bounds only, then a subsampled decode sized by
     * calculateInSampleSize against w x h, then the EXIF orientation, and returns the decode
     * rotated upright. Any I/O failure is logged and yields null.
     */
    public Bitmap loadScaledBitmap(Uri path, int w, int h) {
        InputStream input = null;
        try {
            Bitmap bitmap;

            input = contentResolver.openInputStream(path);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            // A stream consumed by the bounds pass cannot be rewound, so it is closed and the uri
            // reopened for the real decode.
            input.close();

            options.inSampleSize = calculateInSampleSize(options, w, h);
            options.inJustDecodeBounds = false;

            input = contentResolver.openInputStream(path);
            bitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();
            final ExifInterface exifInterface;
            // From N onward EXIF is read from the content stream, closed below. Older versions
            // need a file path instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                input = contentResolver.openInputStream(path);
                exifInterface = new ExifInterface(input);
            } else {
                // Here EXIF comes from a file path resolved from the uri, so input still refers to
                // the decode stream already closed above.
                exifInterface = new ExifInterface(UriPathResolver.getPath(context, path));
            }
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            // Only the three pure rotations change the matrix; mirrored orientations keep the
            // identity, so the copy below keeps the decoded orientation.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            input.close();
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return rotatedBitmap;
        } catch (FileNotFoundException e) {
            AppLog.error("", "ERR " + e);
            return null;
        } catch (IOException e) {
            AppLog.error("", "ERR " + e);
            return null;
        } finally {
            // Closes the stream left open when a step threw; closing an already closed one does
            // nothing.
            closeQuietly(input);
        }
    }

    /**
     * Children are deleted before their directory, since File.delete only removes an empty
     * directory; failed deletions are not reported.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    public Uri currentUri;

    /**
     * Runs the whole batch off the UI thread, so every UI step inside it is posted to the
     * activity; cropImageAt is called for indices 0 to length-1 in order and its result is not
     * checked.
     */
    public class CropThread extends Thread {

        @Override
        public void run() {
            super.run();
            showProgressDialog();
            int cnt = uris.length;
            for (int i = 0; i < cnt; i++) {
                AppLog.debug("AAQQ", "Crop for = " + i);
                cropImageAt(i);
                // Shows i+2 over the count; after index 0 of three images it reads 2/3.
                String progress = (i + 2) + "/" + cnt;
                AppLog.debug("AAQQ", "CropThread Prg = " + progress);
                updateProgressText(progress);
            }
            onCropFinished();
        }
    }


    public AlertDialog progressDialog;
    public TextView progressText;
    public Animation rotateAnim;
    public AlertDialog.Builder dialogBuilder;

    /**
     * Inflates the layout and prepares the builder on the calling thread, then builds and shows
     * the non-cancelable dialog on the UI thread, so progressDialog can still be null while
     * cropping begins.
     */
    public void showProgressDialog() {
        View progressLayout = ((ImageSelectionActivity) context).getLayoutInflater().inflate(R.layout.auto_crop_dialog, null);
        progressText = progressLayout.findViewById(R.id.tv_progress_msg);
        rotateAnim = AnimationUtils.loadAnimation(context, R.anim.loader_rotation);
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(progressLayout);
        ((ImageSelectionActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressDialog = dialogBuilder.create();
                // A transparent window background lets only the inflated layout show.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setCancelable(false);
                rotateAnim.setRepeatCount(Animation.INFINITE);
                progressText.setText("Loading Image " + "1/" + uris.length);

                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Posts the dismissal to the UI thread; nothing happens if no song dialog was created or it is
     * already hidden.
     */
    public void dismissSongDialog(Context context) {
        AppLog.debug("TagSongDialog", "endSongCircleAnim");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (getSongDialog(ImageCropper.this) != null && getSongDialog(ImageCropper.this).isShowing()) {
                    getSongDialog(ImageCropper.this).dismiss();
                }
            }
        });
    }

    /**
     * Posted after the progress updates, so it runs after them; it closes the progress dialog and
     * then hands control back to the activity through requestSelectWithAd.
     */
    public void onCropFinished() {
        ((ImageSelectionActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                ((ImageSelectionActivity) context).requestSelectWithAd();
            }
        });

    }

    public String tempDir;
    public Uri tempUri;

    /**
     * The CropTempImg folder inside the app folder, which AndroidPluginClass clears.
     */
    public final String getCropTempDir() {
        String appDir = getAppDir();
        String cropDir = appDir + File.separator + "CropTempImg" + File.separator;
        File file = new File(cropDir);
        // mkdirs also creates missing parent folders. The returned path ends with a separator, so
        // generateOutputPath can append a file name directly.
        if (!file.exists())
            file.mkdirs();
        return cropDir;
    }

    /**
     * Names take the form yyyyMMdd_HHmmss_idx_.jpg; the index keeps names distinct when several
     * images are written within the same second. tempDir must be set first, which cropImageAt
     * does.
     */
    public String generateOutputPath(int idx) {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return tempDir + (name + "_" + idx + "_.jpg");
    }

    /**
     * Uses the shared MyApplication.pkFilmDir, creating it if absent.
     */
    public final String getAppDir() {
        File appDir = MyApplication.pkFilmDir;
        String path = appDir.getAbsolutePath();
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
        return path;

    }

    public Uri selectedUri;
    /**
     * Aspect ratio compared with the blurred background's ratio in fitBitmap; it defaults to 1.
     */
    public float targetRatio = 1;

    /**
     * Letterboxes original into targetWidth x targetHeight: a twice-blurred centre crop of the
     * same image fills the canvas, and the original, scaled to fit inside, is drawn centred on
     * top.
     */
    public Bitmap fitBitmap(Bitmap original, float targetWidth, float targetHeight) {
        float scalingFactor = 0, newWidth = 0, newHeight = 0;

        float scalingFactorWidth = targetWidth / original.getWidth();
        float scalingFactorHeight = targetHeight / original.getHeight();

        // The smaller factor makes the whole image fit. Example: 2000x1500 into 1280x720 gives
        // width 0.64, height 0.48, so 960x720, drawn at left 160, top 0.
        if (scalingFactorHeight < scalingFactorWidth) {
            scalingFactor = scalingFactorHeight;
            newHeight = scalingFactor * original.getHeight();
            newWidth = scalingFactor * original.getWidth();
        } else if (scalingFactorWidth < targetWidth) {
            scalingFactor = scalingFactorWidth;
            newHeight = scalingFactor * original.getHeight();
            newWidth = scalingFactor * original.getWidth();
        }

        // 1. Blurred background (center crop FILL, with blur)
        Bitmap blurredBg = BlurHelper.blurCrop(original, (int) targetWidth, (int) targetHeight);
        float blurOriginalRatio = 1;
        if (blurredBg != null)
            blurOriginalRatio = (float) blurredBg.getWidth() / blurredBg.getHeight();

        // ARGB_8888 canvas at the exact target size; any area neither draw covers stays
        // transparent.
        Bitmap resizedBitmap = Bitmap.createBitmap((int) targetWidth, (int) targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resizedBitmap);

        // Crop the blurred image as needed, then draw:
        if(blurredBg!=null&& !blurredBg.isRecycled()) {

            int cropX = 0, cropY = 0, cropW = blurredBg.getWidth(), cropH = blurredBg.getHeight();
            // Re-crops the target-sized blur toward targetRatio; cropW and cropH act as the right
            // and bottom edges of the Rect, which is why the offset is added back. Example: a
            // 1280x720 blur with targetRatio 1 takes the else branch, scaledCropW = 720/720*1280 =
            // 1280, cropX 0, so the full bitmap is drawn.
            if (blurOriginalRatio < targetRatio) {
                // Crop vertically to fit targetHeight
                float scaledCropH = ((float) blurredBg.getWidth() / targetWidth) * targetHeight;
                cropY = (int) (blurredBg.getHeight() - scaledCropH) / 2;
                cropH = (int) scaledCropH + cropY;
            } else {
                // Crop horizontally to fit targetWidth
                float scaledCropW = ((float) blurredBg.getHeight() / targetHeight) * targetWidth;
                cropX = (int) (blurredBg.getWidth() - scaledCropW) / 2;
                cropW = (int) scaledCropW + cropX;
            }
            canvas.drawBitmap(blurredBg,
                    new Rect(cropX, cropY, cropW, cropH),
                    new RectF(0, 0, targetWidth, targetHeight),
                    null);
        }



        // 2. Fit original image on top (centered)
        float left = (targetWidth - newWidth) / 2f;
        float top = (targetHeight - newHeight) / 2f;
        // Drawn after the background so the fitted image covers the middle; the source rect is the
        // whole bitmap.
        canvas.drawBitmap(original,
                new Rect(0, 0, original.getWidth(), original.getHeight()),
                new RectF(left, top, left + newWidth, top + newHeight),
                null);

        return resizedBitmap;
    }
   /**
    * Produces the output for uris[idx] and appends its path to croppedPaths. A queue entry at idx
    * with the same uri and a non-empty path is reused without decoding; otherwise the image is
    * decoded, fitted into 1280x720, written as JPEG and its path stored on entry idx. Returns
    * false after logging a write error or any other exception.
    */
   public boolean cropImageAt(int idx) {
        if (tempDir == null) {
            tempDir = getCropTempDir();
        }

        // currentUri and selectedUri are instance fields, so calls for different indices must not
        // overlap; CropThread runs them one after another.
        currentUri = uris[idx];
        selectedUri = currentUri;

        String outputPath = generateOutputPath(idx);
        AppLog.debug("tag", "index : " + selectedUri);
        if (MyApplication.queueItems != null) {
            AppLog.debug("CPP", "Crop Path Siz = " + MyApplication.queueItems.size());
            AppLog.debug("CPP", "Crop idx = " + idx);
            // syncCropList leaves at least uris.length entries in queueItems, so get(idx) exists
            // here.
            if (currentUri.equals(((CropEntry) MyApplication.queueItems.get(idx)).getUri())) {
                if (((CropEntry) MyApplication.queueItems.get(idx)).getPath() != null) {
                    AppLog.debug("CPP", "Crop Path = " + ((CropEntry) MyApplication.queueItems.get(idx)).getPath());
                    if (!((CropEntry) MyApplication.queueItems.get(idx)).getPath().equals("")) {
                        croppedPaths.add(((CropEntry) MyApplication.queueItems.get(idx)).getPath());
                        return true;
                    }
                }
            }
        }

        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((ImageSelectionActivity) context).getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(displaymetrics);
            // The same 1280x720 bound is used for the decode and for the final canvas.
            int w = 1280;
            int h = 720;

            // A null from loadScaledBitmap makes fitBitmap throw, which the outer catch logs and
            // turns into false.
            Bitmap originalBitmap = loadScaledBitmap(currentUri, w, h);
            Bitmap resizedBitmap = fitBitmap(originalBitmap, w, h);
            // A file uri, so openOutputStream opens the file at outputPath inside the temp folder.
            tempUri = getFileUri(outputPath);
            if (tempUri != null) {
                OutputStream outputStream = null;
                try {
                    outputStream = contentResolver.openOutputStream(tempUri);
                    if (outputStream != null) {
                        resizedBitmap.compress(outputFormat, 100, outputStream);
                    }
                    // The path is recorded even when openOutputStream returned null and nothing
                    // was written.
                    croppedPaths.add(outputPath);
                    ((CropEntry) MyApplication.queueItems.get(idx)).setPath(outputPath);
                    resizedBitmap.recycle();
                } catch (IOException exception) {
                    exception.printStackTrace();
                    return false;
                } finally {
                    closeQuietly(outputStream);
                }

                return true;
            } else {

                AppLog.error("tag", "not defined image url");
            }
        } catch (Exception e) {
            AppLog.error("tag", "ERR " + currentUri + " " + e);
        }
        return false;
    }

    /**
     * Static accessors used by the anonymous runnables; each reads or writes the given instance's
     * songDialog field.
     */
    public static Dialog getSongDialog(ImageCropper imageCropper) {
        return imageCropper.songDialog;
    }

    public static Dialog setSongDialog(ImageCropper imageCropper, Dialog value) {
        imageCropper.songDialog = value;
        return value;
    }

    /**
     * CropThread calls this, so the text change is posted to the UI thread; progress is
     * effectively final and can be captured by the runnable.
     */
    public void updateProgressText(String progress) {
        ((ImageSelectionActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText("Loading Image.. " + progress);
            }
        });
    }

    /**
     * An empty string shows a toast and starts nothing. Otherwise the string is split on
     * MyApplication.pathSeparator with a leading backslash, so a regex metacharacter such as '|'
     * or '?' splits literally.
     */
    public void startCrop(String paths) {

        if (paths.equals("")) {
            Toast.makeText(context, "No Img Found", Toast.LENGTH_SHORT).show();
            return;
        }
        String separatorRegex = "\\" + MyApplication.pathSeparator;
        String[] pathArray = paths.split(separatorRegex);
        uris = new Uri[pathArray.length];
        for (int i = 0; i < pathArray.length; ++i) {
            uris[i] = Uri.parse(pathArray[i]);
        }
        // queueItems is aligned before the thread starts, so cropImageAt can index it.
        syncCropList();
        sourcePaths = paths;
        CropThread mythread = new CropThread();
        mythread.start();
    }

    public ArrayList croppedPaths;


    /**
     * Resets per-run state, including a fresh croppedPaths list, before starting; queueItems is
     * not cleared, so entries kept from an earlier run with matching uris reuse their stored
     * paths.
     */
    public void init(Context context, String paths) {
        this.context = context;
        contentResolver = context.getContentResolver();
        sourcePaths = "";
        tempUri = null;
        selectedUri = null;
        tempDir = null;
        croppedPaths = new ArrayList();
        startCrop(paths);
    }

    /**
     * Joins each queue entry's path in list order with '?' and sends the string to
     * GetSelectedImgPath on the SelectImage object; an empty list sends nothing. A missing path
     * after the first entry appears as the text null.
     */
    public void sendResultToUnity() {
        if (MyApplication.queueItems.size() == 0)
            return;
        String paths = null;
        for (int n = 0; n < MyApplication.queueItems.size(); n++) {
            if (n == 0) {
                paths = ((CropEntry) MyApplication.queueItems.get(n)).getPath();
            } else {
                paths = paths + "?" + ((CropEntry) MyApplication.queueItems.get(n)).getPath();
            }

        }
        AppLog.debug("Theme", "Path : " + paths);
        UnityPlayer.UnitySendMessage("SelectImage",
                "GetSelectedImgPath",
                paths);
        // Closes the stored image selection screen after sending, if one is set.
        if (MyApplication.imageSelection != null)
            MyApplication.imageSelection.finish();
    }

    /**
     * Creates a fresh dark song dialog on each call, replacing any earlier reference, and starts
     * an endless rotation on its image view before showing it.
     */
    public void showSongCropDialog(Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSongDialog(ImageCropper.this, new Dialog(context, R.style.DialogTheme_dark));
                getSongDialog(ImageCropper.this).setContentView(R.layout.song_crop_dialog);
                getSongDialog(ImageCropper.this).setCancelable(false);
                ImageView imgRotation = getSongDialog(ImageCropper.this).findViewById(R.id.songCutAnim);
                TextView tvPleaseWait = getSongDialog(ImageCropper.this).findViewById(R.id.tvPleaseWait);
                AppInitializer.applyFont(context, tvPleaseWait);
                rotateAnim = AnimationUtils.loadAnimation(context, R.anim.loader_rotation);
                rotateAnim.setRepeatCount(Animation.INFINITE);
                imgRotation.setAnimation(rotateAnim);

                if (getSongDialog(ImageCropper.this) != null && !getSongDialog(ImageCropper.this).isShowing()) {
                    getSongDialog(ImageCropper.this).show();
                }
            }
        });


    }


}
