package app.imaging;

import android.graphics.Bitmap;

public abstract class BlurHelper {
    public static Bitmap blurCrop(Bitmap original, int width, int height) {

        // Step 1: crop original to center crop

        Bitmap centerCrop = BitmapUtils.centerCrop(original, width, height);

        // Step 2: apply the blur twice
         boolean canReuseInBitmap = true;
        int radius = 25;
        // The second pass blurs the first pass's output, using the same radius and reuse
        // flag.
        Bitmap first = BlurFilter.blur(centerCrop, radius, canReuseInBitmap);
        Bitmap blurred = BlurFilter.blur(first, radius, canReuseInBitmap);

        return blurred;
    }
}
