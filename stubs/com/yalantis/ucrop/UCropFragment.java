// Stand-in for uCrop's UCropFragment (the uCrop library is not served here). It shows the source
// image under a crop frame of the requested aspect ratio, first covering it with the centred
// part. A drag moves the image under the frame; with the gestures setAllowedGestures allows, a
// pinch scales it and a two-finger turn rotates it, as long as the image still covers the frame.
// cropAndSaveImage cuts what the frame holds, scales it down to the maximum result size, writes it
// in the requested format and quality to the output uri and reports to the hosting
// UCropFragmentCallback.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
    private CropView cropView;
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
        cropView = new CropView(inflater.getContext());
        root.addView(cropView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Bundle args = getArguments();
        try {
            cropView.setImage(decode(inflater.getContext().getContentResolver(), getInputUri(),
                    args.getInt(UCrop.EXTRA_MAX_SIZE_X, 0), args.getInt(UCrop.EXTRA_MAX_SIZE_Y, 0)),
                    args.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0), args.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0));
        } catch (Exception e) {
            // A source that can't be read shows nothing; cropAndSaveImage then reports the error.
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Which two-finger gestures the crop view takes: SCALE, ROTATE or both (2). A drag always
     * moves the image.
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

        Bitmap source = cropView.bitmap;
        if (source == null) {
            throw new IOException("Cannot decode " + getInputUri());
        }
        RectF frame = cropView.frame;
        if (frame.isEmpty()) {
            // Never laid out: the frame is placed as on a view the image's size.
            cropView.layoutFrame(source.getWidth(), source.getHeight());
        }
        // The frame's size in the image's pixels.
        int cropW = Math.max(1, Math.round(frame.width() / cropView.scale()));
        int cropH = Math.max(1, Math.round(frame.height() / cropView.scale()));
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
        Bitmap cropped = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Matrix toOutput = new Matrix(cropView.matrix);
        toOutput.postTranslate(-frame.left, -frame.top);
        toOutput.postScale(outW / frame.width(), outH / frame.height());
        new Canvas(cropped).drawBitmap(source, toOutput, new Paint(Paint.FILTER_BITMAP_FLAG));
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

    /**
     * The image under the crop frame; matrix maps the image's pixels to the view's.
     */
    class CropView extends View {
        final Matrix matrix = new Matrix();
        final RectF frame = new RectF();
        final Paint framePaint = new Paint();
        Bitmap bitmap;
        float ratio;
        // The fingers at the last event: their midpoint, distance and angle, and how many.
        float lastX, lastY, lastSpan, lastAngle;
        int lastFingers;

        CropView(Context context) {
            super(context);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(Color.WHITE);
            framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        /**
         * Without an aspect ratio the frame takes the image's own.
         */
        void setImage(Bitmap image, float ratioX, float ratioY) {
            bitmap = image;
            ratio = ratioX > 0 && ratioY > 0 ? ratioX / ratioY : (float) image.getWidth() / image.getHeight();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldW, int oldH) {
            if (bitmap != null) {
                layoutFrame(w, h);
            }
        }

        /**
         * The largest frame of the ratio inside w x h less a margin, the image covering it centred.
         */
        void layoutFrame(int w, int h) {
            float margin = Math.min(w, h) / 20f;
            float frameW = w - 2 * margin;
            float frameH = frameW / ratio;
            if (frameH > h - 2 * margin) {
                frameH = h - 2 * margin;
                frameW = frameH * ratio;
            }
            frame.set((w - frameW) / 2, (h - frameH) / 2, (w + frameW) / 2, (h + frameH) / 2);
            float scale = Math.max(frameW / bitmap.getWidth(), frameH / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
            invalidate();
        }

        /**
         * View pixels per image pixel.
         */
        float scale() {
            float[] values = new float[9];
            matrix.getValues(values);
            return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix, null);
                canvas.drawRect(frame, framePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // A finger being lifted no longer counts.
            int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            float[] p = new float[4];
            int fingers = 0;
            for (int i = 0; i < event.getPointerCount() && fingers < 2; i++) {
                if (i != lifted) {
                    p[2 * fingers] = event.getX(i);
                    p[2 * fingers + 1] = event.getY(i);
                    fingers++;
                }
            }
            float x = fingers == 2 ? (p[0] + p[2]) / 2 : p[0];
            float y = fingers == 2 ? (p[1] + p[3]) / 2 : p[1];
            float span = (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
            float angle = (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
            if (action == MotionEvent.ACTION_MOVE && fingers == lastFingers && bitmap != null) {
                Matrix moved = new Matrix(matrix);
                moved.postTranslate(x - lastX, y - lastY);
                if (fingers == 2 && allowedGestures != ROTATE && lastSpan > 0) {
                    moved.postScale(span / lastSpan, span / lastSpan, x, y);
                }
                if (fingers == 2 && allowedGestures != SCALE) {
                    moved.postRotate(angle - lastAngle, x, y);
                }
                // A step that would leave part of the frame empty is not taken.
                if (covers(moved)) {
                    matrix.set(moved);
                    invalidate();
                }
            }
            lastX = x;
            lastY = y;
            lastSpan = span;
            lastAngle = angle;
            lastFingers = fingers;
            return true;
        }

        /**
         * Whether the image placed by m covers the whole frame.
         */
        boolean covers(Matrix m) {
            Matrix inverse = new Matrix();
            if (!m.invert(inverse)) {
                return false;
            }
            float[] corners = {frame.left, frame.top, frame.right, frame.top, frame.right, frame.bottom, frame.left, frame.bottom};
            inverse.mapPoints(corners);
            for (int i = 0; i < corners.length; i += 2) {
                if (corners[i] < -0.5f || corners[i] > bitmap.getWidth() + 0.5f
                        || corners[i + 1] < -0.5f || corners[i + 1] > bitmap.getHeight() + 0.5f) {
                    return false;
                }
            }
            return true;
        }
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
