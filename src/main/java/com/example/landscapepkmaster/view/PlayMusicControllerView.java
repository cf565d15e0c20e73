package com.example.landscapepkmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Bar over a song's whole length with two handles that pick the part to use: the start handle
 * and the end handle, each with its time above it, and a marker at the play position. Dragging
 * a handle pauses play, reports the new start or end while it moves, and asks for play to begin
 * again when the finger lifts.
 */
public class PlayMusicControllerView extends View {

    public interface OnMusicPlayControllerListener {
        // A handle was grabbed: play stops while the range changes.
        void onPlayPaused();

        // The start handle moved to this time (ms).
        void onStartTimeChanged(long startTime);

        // The end handle moved to this time (ms).
        void onEndTimeChanged(long endTime);

        // The handle was let go: play starts again from the start time.
        void onSeekBegin();
    }

    // The range never gets shorter than this, unless the song itself is.
    public static final long MIN_RANGE = 1000;

    public OnMusicPlayControllerListener listener;
    public long songLength, startTime, endTime;
    public volatile long playProgress;
    // 0: no handle held, 1: the start handle, 2: the end handle.
    public int dragging = 0;
    public Paint trackPaint, rangePaint, progressPaint, startPaint, endPaint, textPaint;
    public float density, handleRadius;
    public SimpleDateFormat timeFormat;

    public PlayMusicControllerView(Context context) {
        this(context, null);
    }

    public PlayMusicControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        handleRadius = 9 * density;
        trackPaint = newPaint(0xFF5A5A6E);
        rangePaint = newPaint(0xFFFF5252);
        progressPaint = newPaint(Color.WHITE);
        startPaint = newPaint(0xFF4CAF50);
        endPaint = newPaint(0xFFFFC107);
        textPaint = newPaint(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        timeFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    public static Paint newPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

    public void setOnMusicPlayControllerListener(OnMusicPlayControllerListener listener) {
        this.listener = listener;
    }

    /**
     * A new song of length songLength, with the range from 0 to endTime. The listener hears the
     * new start and end at once.
     */
    public void setSongRange(long songLength, long endTime) {
        this.songLength = Math.max(songLength, 0);
        this.startTime = 0;
        this.endTime = Math.min(Math.max(endTime, 0), this.songLength);
        this.playProgress = 0;
        if (listener != null) {
            listener.onStartTimeChanged(startTime);
            listener.onEndTimeChanged(this.endTime);
        }
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * The play position (ms). Safe to call off the UI thread.
     */
    public void setPlayProgress(long position) {
        playProgress = position;
        postInvalidate();
    }

    public float left() {
        return getPaddingLeft() + handleRadius * 2;
    }

    public float trackWidth() {
        return Math.max(getWidth() - getPaddingRight() - handleRadius * 2 - left(), 1);
    }

    public float toX(long time) {
        return songLength <= 0 ? left() : left() + trackWidth() * time / songLength;
    }

    public long toTime(float x) {
        float fraction = Math.min(Math.max((x - left()) / trackWidth(), 0), 1);
        return (long) (fraction * songLength);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) * 0.65f;
        float half = 2 * density;
        float startX = toX(startTime), endX = toX(endTime);
        canvas.drawRect(left(), barY - half, left() + trackWidth(), barY + half, trackPaint);
        canvas.drawRect(startX, barY - half, endX, barY + half, rangePaint);
        if (songLength > 0) {
            float progressX = toX(Math.min(Math.max(playProgress, 0), songLength));
            canvas.drawRect(progressX - density, barY - handleRadius, progressX + density, barY + handleRadius, progressPaint);
        }
        canvas.drawCircle(startX, barY, handleRadius, startPaint);
        canvas.drawCircle(endX, barY, handleRadius, endPaint);
        float textY = barY - handleRadius - 4 * density;
        canvas.drawText(timeFormat.format(startTime), startX, textY, textPaint);
        canvas.drawText(timeFormat.format(endTime), endX, textY, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (songLength <= 0 || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer handle is taken; on a tie the end handle, so a range shrunk to the
                // very start can still be widened.
                dragging = Math.abs(x - toX(startTime)) < Math.abs(x - toX(endTime)) ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onPlayPaused();
                }
                moveHandle(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != 0) {
                    moveHandle(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    dragging = 0;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (listener != null) {
                        listener.onSeekBegin();
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void moveHandle(float x) {
        long gap = Math.min(MIN_RANGE, songLength);
        long time = toTime(x);
        if (dragging == 1) {
            time = Math.min(time, endTime - gap);
            time = Math.max(time, 0);
            if (time != startTime) {
                startTime = time;
                if (listener != null) {
                    listener.onStartTimeChanged(startTime);
                }
            }
        } else {
            time = Math.max(time, startTime + gap);
            time = Math.min(time, songLength);
            if (time != endTime) {
                endTime = time;
                if (listener != null) {
                    listener.onEndTimeChanged(endTime);
                }
            }
        }
        invalidate();
    }
}
