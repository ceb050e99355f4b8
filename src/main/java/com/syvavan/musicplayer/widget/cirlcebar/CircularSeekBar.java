/*
 * Draws a ring-shaped seek bar: a faint full circle as the track, a white arc clockwise from the
 * top covering progress/max of it, and a round thumb at the arc's end. setProgress sets the value
 * from code and reports it with fromUser false. A touch that lands near the ring starts tracking,
 * each move sets progress from the touch angle and reports it with fromUser true, and lifting or
 * cancelling ends tracking. While tracking, setProgress is ignored, so only the drag writes
 * progress.
 */
package com.syvavan.musicplayer.widget.cirlcebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar drawn as a ring: the progress runs clockwise from the top. Dragging on the ring sets
 * the progress from the angle of the touch.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser);

        void onStartTracking(CircularSeekBar seekBar);

        void onStopTracking(CircularSeekBar seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * Thumb radius and touch tolerance in pixels, set in the constructor from 6 dp and 24 dp.
     */
    private float thumbRadius;
    private float touchWidth;

    /**
     * progress is a float so a drag can land between whole units; onDraw caps the drawn arc at
     * max.
     */
    private int max = 100;
    private float progress;
    /**
     * True from a DOWN on the ring until the UP or CANCEL that ends it.
     */
    private boolean tracking;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 6 * density;
        touchWidth = 24 * density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setColor(Color.argb(80, 255, 255, 255));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Ignored while the user drags, so the player's periodic updates do not pull the thumb away.
     */
    public void setProgress(int progress) {
        if (tracking) {
            return;
        }
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, false);
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The ring fits the padded square and is shrunk by thumbRadius so the thumb at its edge stays
     * in the view; a 200 px square with a 12 px thumb gives radius 88.
     */
    private float radius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - thumbRadius;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX(), cy = centerY(), r = radius();
        // Before layout the size is 0 and the radius negative, so nothing is drawn.
        if (r <= 0) {
            return;
        }
        // With max 200 and progress 50 the sweep is 90 degrees; max 0 draws no arc instead of
        // dividing by zero.
        float sweep = max > 0 ? 360f * Math.min(progress, max) / max : 0;
        arcBounds.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, trackPaint);
        canvas.drawArc(arcBounds, -90, sweep, false, progressPaint);
        double angle = Math.toRadians(sweep);
        // The angle runs clockwise from the top, so sin gives x and minus cos gives y; at a 90
        // degree sweep the thumb sits at (cx + r, cy).
        canvas.drawCircle(cx + (float) (r * Math.sin(angle)), cy - (float) (r * Math.cos(angle)), thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - centerX(), dy = event.getY() - centerY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the ring starts a drag.
                if (Math.abs(Math.hypot(dx, dy) - radius()) > touchWidth) {
                    return false;
                }
                tracking = true;
                // Keeps a scrolling parent from taking over the gesture once a drag has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTracking(this);
                }
                updateFromTouch(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    updateFromTouch(dx, dy);
                }
                // Moves that did not start on the ring return false, so the view does not consume
                // them.
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) {
                    return false;
                }
                // On CANCEL the value from the last MOVE is kept.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    updateFromTouch(dx, dy);
                }
                tracking = false;
                if (listener != null) {
                    listener.onStopTracking(this);
                }
                return true;
        }
        return false;
    }

    /**
     * The angle is measured clockwise from the top: right of the center is a quarter of max.
     */
    private void updateFromTouch(float dx, float dy) {
        // atan2(dx, -dy) puts 0 degrees straight up with angles growing clockwise; a touch below
        // the center gives 180, one left of it gives -90, turned into 270 below.
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        if (degrees < 0) {
            degrees += 360;
        }
        // With max 100, a touch left of the center sets progress to 75.
        progress = (float) (degrees / 360 * max);
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, true);
        }
    }
}
