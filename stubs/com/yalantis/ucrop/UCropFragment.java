// Stand-in for uCrop's UCropFragment (the uCrop library is not served here). It shows the source
// image and, on cropAndSaveImage, cuts the centred largest part of the image with the requested
// aspect ratio, scales it down to the maximum result size, writes it in the requested format and
// quality to the output uri and reports to the hosting UCropFragmentCallback. There are no crop
// gestures: the crop is always the centred one.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropFragment extends Fragment {
    public static final String TAG = "UCropFragment";
    /** Gesture tabs as the activity selects them: 0 scale, 1 rotate, 2 both. */
    public static final int SCALE = 0;
    public static final int ROTATE = 1;

    private UCropFragmentCallback callback;
    private ImageView imageView;
    public int allowedGestures = 2;

    public static UCropFragment newInstance(Bundle uCrop) {
        UCropFragment fragment = new UCropFragment();
        fragment.setArguments(uCrop);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UCropFragmentCallback) {
            callback = (UCropFragmentCallback) context;
        } else if (getParentFragment() instanceof UCropFragmentCallback) {
            callback = (UCropFragmentCallback) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // Opaque, so a crop screen added over an earlier one hides it.
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        try {
            imageView.setImageBitmap(decode(inflater.getContext().getContentResolver(), getInputUri(), 1280, 1280));
        } catch (Exception e) {
            // A source that can't be read shows nothing; cropAndSaveImage then reports the error.
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Which gestures the crop view takes: SCALE, ROTATE or both (2). Recorded only, as the
     * stand-in has no gestures.
     */
    public void setAllowedGestures(int tab) {
        allowedGestures = tab;
    }

    /**
     * Crops, saves and reports on the main thread once the loader is shown.
     */
    public void cropAndSaveImage() {
        if (callback != null) {
            callback.loadingProgress(true);
        }
        final Context context = requireContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UCropResult result;
                try {
                    result = cropAndSave(context.getContentResolver());
                } catch (Exception | OutOfMemoryError e) {
                    result = new UCropResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
                }
                if (callback != null) {
                    callback.loadingProgress(false);
                    callback.onCropFinish(result);
                }
            }
        });
    }

    private Uri getInputUri() {
        return getArguments().getParcelable(UCrop.EXTRA_INPUT_URI);
    }

    private UCropResult cropAndSave(ContentResolver resolver) throws IOException {
        Bundle args = getArguments();
        Uri output = args.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        float ratioX = args.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = args.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int maxW = args.getInt(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxH = args.getInt(UCrop.EXTRA_MAX_SIZE_Y, 0);
        String formatName = args.getString(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME, Bitmap.CompressFormat.JPEG.name());
        int quality = args.getInt(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90);
        if (output == null) {
            throw new IOException("No output uri");
        }

        Bitmap source = decode(resolver, getInputUri(), maxW, maxH);
        if (source == null) {
            throw new IOException("Cannot decode " + getInputUri());
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int cropW = w;
        int cropH = h;
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if ((float) w / h > ratio) {
                cropW = Math.max(1, Math.min(w, Math.round(h * ratio)));
            } else {
                cropH = Math.max(1, Math.min(h, Math.round(w / ratio)));
            }
        }
        int outW = cropW;
        int outH = cropH;
        if (maxW > 0 && maxH > 0 && (cropW > maxW || cropH > maxH)) {
            float scale = Math.min((float) maxW / cropW, (float) maxH / cropH);
            outW = Math.max(1, Math.round(cropW * scale));
            outH = Math.max(1, Math.round(cropH * scale));
            if (ratioX > 0 && ratioY > 0) {
                // Both sides follow the ratio, so rounding can't tilt it (1280 wide gives 720).
                outW = Math.min(maxW, Math.max(outW, Math.round(cropH * scale * ratioX / ratioY)));
                outH = Math.max(1, Math.min(maxH, Math.round(outW * ratioY / ratioX)));
            }
        }
        int left = (w - cropW) / 2;
        int top = (h - cropH) / 2;
        Bitmap cropped = Bitmap.createBitmap(source, left, top, cropW, cropH);
        if (outW != cropW || outH != cropH) {
            cropped = Bitmap.createScaledBitmap(cropped, outW, outH, true);
        }
        OutputStream out = resolver.openOutputStream(output);
        if (out == null) {
            throw new IOException("Cannot write " + output);
        }
        try {
            cropped.compress(Bitmap.CompressFormat.valueOf(formatName), quality, out);
        } finally {
            out.close();
        }
        Intent data = new Intent()
                .putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, outW)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, outH);
        return new UCropResult(Activity.RESULT_OK, data);
    }

    /**
     * Decodes the image upright (EXIF orientation applied), subsampled by powers of two while
     * both sides stay at least maxW x maxH (no subsampling when those are 0).
     */
    private static Bitmap decode(ContentResolver resolver, Uri uri, int maxW, int maxH) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        if (maxW > 0 && maxH > 0) {
            while (options.outWidth / (options.inSampleSize * 2) >= maxW
                    && options.outHeight / (options.inSampleSize * 2) >= maxH) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap;
        in = resolver.openInputStream(uri);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        in = resolver.openInputStream(uri);
        try {
            degrees = new ExifInterface(in).getRotationDegrees();
        } catch (IOException e) {
            // No readable EXIF data: the image stays as decoded.
        } finally {
            in.close();
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    public static class UCropResult {
        public int mResultCode;
        public Intent mResultData;

        public UCropResult(int resultCode, Intent data) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }
}
