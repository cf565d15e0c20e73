package app.imaging;

import android.graphics.Bitmap;

public abstract class BlurHelper {
    public static Bitmap blurCrop(Bitmap original, int width, int height) {

        // Step 1: crop original to center crop

        Bitmap centerCrop = BitmapUtils.centerCrop(original, width, height);

        // Step 2: apply the blur twice
         boolean canReuseInBitmap = true;
        int nDum1 = 25;
        // The second pass blurs the first pass's output, using the same nDum1 value and reuse
        // flag.
        Bitmap first = BlurFilter.blur(centerCrop, nDum1, canReuseInBitmap);
        Bitmap blurred = BlurFilter.blur(first, nDum1, canReuseInBitmap);

        return blurred;
    }
}
