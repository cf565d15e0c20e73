/*
 * Static bitmap helpers: decodeRotated loads an image file and turns it upright by its EXIF
 * orientation tag, while centerCrop scales a bitmap uniformly to cover a target size and draws it
 * centred onto a new bitmap of exactly that size.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.IOException;

public abstract class BitmapUtils {
    public static Bitmap decodeRotated(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The bounds-only pass fills opt.outWidth and opt.outHeight, which later set the region
        // copied from the full decode.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        Bitmap bm = BitmapFactory.decodeFile(path,
                new BitmapFactory.Options());

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            String orientString = exif
                    .getAttribute(ExifInterface.TAG_ORIENTATION);
            // A missing tag counts as normal; mirrored orientations leave the angle at 0.
            int orientation = orientString != null ? Integer
                    .parseInt(orientString)
                    : ExifInterface.ORIENTATION_NORMAL;

            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotationAngle = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotationAngle = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotationAngle = 270;

            Matrix matrix = new Matrix();
            // Rotating about the centre with createBitmap sizes the output to the rotated bounds,
            // so a 90-degree turn of 4000x3000 gives 3000x4000.
            matrix.setRotate(rotationAngle, (float) bm.getWidth() / 2,
                    (float) bm.getHeight() / 2);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0,
                    opt.outWidth, opt.outHeight, matrix, true);
            return rotatedBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    public static Bitmap centerCrop(Bitmap bitmap, int targetWidth, int targetHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == targetWidth && height == targetHeight) {
            return bitmap;
        }

        // The larger ratio makes the image cover both sides, one overflowing equally at each end:
        // 400x200 into 100x100 gives scale 0.5, 200x100, left -50, top 0.
        float scale = Math.max(
                (float) targetWidth / width,
                (float) targetHeight / height
        );

        float scaledWidth = scale * width;
        float scaledHeight = scale * height;
        float left = (targetWidth - scaledWidth) / 2;
        float top = (targetHeight - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap resultBitmap = Bitmap.createBitmap(targetWidth, targetHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(bitmap, null, targetRect, null);
        return resultBitmap;
    }
}
