package com.example.landscapepkmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Round download progress: a ring filled clockwise to progress/max over a dark disc, with the
 * text (the percentage the callers set) in the middle.
 */
public class RoundProgressTextView extends AppCompatTextView {
    public int maxProgress = 100;
    public int progress;
    public int startAngle;
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();

    public RoundProgressTextView(Context context) {
        this(context, null);
    }

    public RoundProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        discPaint.setColor(0x99000000);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0x55FFFFFF);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(0xFFFFC107);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    /**
     * Sets the filled part, clamped to 0..max. startAngle turns where the ring starts, in degrees
     * clockwise from the top; 0 starts at the top.
     */
    public void setProgress(int progress, int startAngle) {
        this.progress = Math.max(0, Math.min(progress, maxProgress));
        this.startAngle = startAngle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        trackPaint.setStrokeWidth(stroke);
        ringPaint.setStrokeWidth(stroke);
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        ringBounds.set(left, top, left + size, top + size);
        canvas.drawOval(ringBounds, discPaint);
        canvas.drawOval(ringBounds, trackPaint);
        if (maxProgress > 0) {
            canvas.drawArc(ringBounds, startAngle - 90, 360f * progress / maxProgress, false, ringPaint);
        }
        super.onDraw(canvas);
    }
}
