/*
 * onDraw clips the canvas to a circle at the view's centre, lets the image draw inside that clip,
 * and, only while selected, strokes a ring on top.
 */
package com.example.landscapepkmaster.foldergallery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose picture is cut to the largest circle that fits it. While selected, a ring is
 * drawn around the circle.
 */
public class CircleImageview extends AppCompatImageView {
    public Path circlePath = new Path();
    public Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageview(Context context) {
        this(context, null);
    }

    public CircleImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(0xFFFF5252);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // For a 100x60 view the centre is (50, 30) and the radius 30, so the circle touches the
        // top and bottom edges.
        float radius = Math.min(cx, cy);
        circlePath.reset();
        circlePath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
        // The clip is undone before the ring is drawn, so the ring is not cut.
        canvas.restore();
        if (isSelected()) {
            // Inset by half the stroke so the whole ring lies inside the circle: at density 2 the
            // stroke is 6 px and a radius of 30 draws at 27.
            canvas.drawCircle(cx, cy, radius - ringPaint.getStrokeWidth() / 2, ringPaint);
        }
    }
}
