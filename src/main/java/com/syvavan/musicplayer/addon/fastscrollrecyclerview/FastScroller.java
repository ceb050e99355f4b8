/*
 * Draws a scrollbar track and thumb down a FastScrollRecyclerView and turns drags on the thumb
 * into a section label shown in a FastScrollPopup. The owning view sets the thumb's place through
 * setThumbPosition, feeds touch events to handleTouchEvent and calls draw. thumbOffset shifts the
 * whole bar, and the auto-hide runnable animates it to slide the bar aside. Position and offset
 * changes invalidate only the union of the bar's old and new columns.
 */
package com.syvavan.musicplayer.addon.fastscrollrecyclerview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Keep;

public  class FastScroller {


    private Paint trackPaint;
    private Paint thumbPaint;

    private int thumbHeight;
    private int thumbWidth;

    private boolean dragging;
    private int dragOffset;

    private Rect touchArea;
    private Rect dirtyRect;
    private Rect newRect;

    public Point thumbPosition;
    public Point thumbOffset;

    // Popup view
    private FastScrollPopup popup;

    private FastScrollRecyclerView recyclerView;

    private int touchPadding;

    private boolean autoHideEnabled;
    private int autoHideDelay;

    private Runnable hideRunnable;

    public FastScroller(Context context, FastScrollRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        final Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        popup = new FastScrollPopup(resources, recyclerView);

        thumbHeight = (int) (48 * density);
        thumbWidth = (int) (6 * density);
        // Grows the thumb's hit area, which is narrower than a finger.
        touchPadding = (int) (-12 * density);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.argb(40, 128, 128, 128));
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(Color.argb(160, 128, 128, 128));

        touchArea = new Rect();
        dirtyRect = new Rect();
        newRect = new Rect();
        // -1 means no position yet, so draw paints nothing until setThumbPosition runs.
        thumbPosition = new Point(-1, -1);
        thumbOffset = new Point(0, 0);

        autoHideEnabled = false;
        autoHideDelay = 1500;
        // Slides the bar out past the edge of the view through setOffsetX.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                // Leaves the bar in place while a drag is under way; otherwise it slides by one
                // thumb width, negative in RTL.
                if (!dragging) {
                    ObjectAnimator animator = ObjectAnimator.ofInt(FastScroller.this, "offsetX",
                            LayoutDirectionUtils.isRtl(resources) ? -thumbWidth : thumbWidth);
                    animator.setDuration(200);
                    animator.start();
                }
            }
        };
    }

    public void setThumbColor(int color) {
        thumbPaint.setColor(color);
        recyclerView.invalidate(dirtyRect);
    }

    public void setTrackColor(int color) {
        trackPaint.setColor(color);
        recyclerView.invalidate(dirtyRect);
    }

    @Keep
    public int getOffsetX() {
        return thumbOffset.x;
    }

    @Keep
    public void setOffsetX(int xOffset) {
        setOffset(xOffset, thumbOffset.y);
    }

    public void setPopupTextColor(int color) {
        popup.setTextColor(color);
    }

    public void setPopupTextSize(int size) {
        popup.setTextSize(size);
    }

    public void setPopupTypeface(Typeface typeface) {
        popup.setTypeface(typeface);
    }

    public void setPopupAlignment(int alignment) {
        popup.setAlignment(alignment);
    }

    public void setPopupBackgroundColor(int color) {
        popup.setBackgroundColor(color);
    }


    public void handleTouchEvent(MotionEvent event, int downX, int downY,
                                 int lastY, FastScrollListener listener) {
        final ViewConfiguration config = ViewConfiguration.get(recyclerView.getContext());

        int action = event.getAction();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchInThumb(downX, downY)) {
                    // Remembers how far down the thumb the finger landed, so the thumb keeps that
                    // grab point instead of jumping to the finger.
                    dragOffset = downY - thumbPosition.y;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A drag starts only if the down point was on the thumb and the finger has moved
                // past the touch slop. Parents are then told not to intercept, so an enclosing
                // scroll container cannot take over the gesture.
                if (!dragging && isTouchInThumb(downX, downY) && Math.abs(y - downY) > config.getScaledTouchSlop()) {
                    recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                    dragging = true;
                    dragOffset += lastY - downY;
                    popup.setVisible(true);
                    if (listener != null) {
                        listener.onDragStart();
                    }
                }

                if (dragging) {
                    int top = 0;
                    int bottom = recyclerView.getHeight() - thumbHeight;
                    // Maps the thumb top to a fraction of its travel: with a height of 1000 and a
                    // 96 pixel thumb, travel is 0 to 904, so y 500 with a grab offset of 48 gives
                    // 452 / 904 = 0.5 for getPopupText.
                    float boundedY = Math.max(top, Math.min(bottom, y - dragOffset));
                    final String sectionName = recyclerView.getPopupText((boundedY - top) / (bottom - top));
                    popup.setText(sectionName);
                    // An empty section name fades the popup out instead of showing an empty
                    // bubble.
                    popup.setVisible(!sectionName.isEmpty());
                    // The popup is placed from the thumb's current y, not the finger's.
                    recyclerView.invalidate(popup.computeBounds(recyclerView, thumbPosition.y));
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Both ends of a gesture reset the grab offset and end any drag, hiding the popup
                // and notifying the listener.
                dragOffset = 0;

                if (dragging) {
                    dragging = false;
                    popup.setVisible(false);
                    if (listener != null) {
                        listener.onDragEnd();
                    }
                }
                break;
        }
    }

    private boolean isTouchInThumb(int x, int y) {
        touchArea.set(thumbPosition.x, thumbPosition.y, thumbPosition.x + thumbWidth,
                thumbPosition.y + thumbHeight);
        // touchPadding is negative, so inset widens the box: at density 2 a 12 by 96 thumb gets a
        // 60 by 144 hit area.
        touchArea.inset(touchPadding, touchPadding);
        return touchArea.contains(x, y);
    }

    public void setThumbPosition(int x, int y) {
        // Skips the repaint when nothing moved.
        if (thumbPosition.x == x && thumbPosition.y == y) {
            return;
        }

        // The dirty area spans the full height of the bar's column at the old x. United with the
        // column at the new x, one invalidate clears the old bar and paints the new one.
        dirtyRect.set(thumbPosition.x + thumbOffset.x, thumbOffset.y,
                thumbPosition.x + thumbOffset.x + thumbWidth,
                recyclerView.getHeight() + thumbOffset.y);

        thumbPosition.set(x, y);

        newRect.set(thumbPosition.x + thumbOffset.x, thumbOffset.y,
                thumbPosition.x + thumbOffset.x + thumbWidth,
                recyclerView.getHeight() + thumbOffset.y);

        dirtyRect.union(newRect);
        recyclerView.invalidate(dirtyRect);
    }

    public void draw(Canvas canvas) {
        // The track fills the column's full height, the thumb is drawn over it, and the popup is
        // drawn on top of both.
        if (thumbPosition.x >= 0 && thumbPosition.y >= 0) {

            //draw track
            canvas.drawRect(thumbPosition.x + thumbOffset.x,
                    thumbOffset.y, thumbPosition.x + thumbOffset.x + thumbWidth,
                    recyclerView.getHeight() + thumbOffset.y, trackPaint);
            //draw thumb
            canvas.drawRect(thumbPosition.x + thumbOffset.x, thumbPosition.y + thumbOffset.y,
                    thumbPosition.x + thumbOffset.x + thumbWidth,
                    thumbPosition.y + thumbOffset.y + thumbHeight, thumbPaint);
            // draw popup
            popup.draw(canvas);
        }
    }

    public void setOffset(int offsetX, int offsetY) {
        // Uses the same invalidation scheme as setThumbPosition, but moves the whole bar, track
        // included, by the offset.
        if (thumbOffset.x == offsetX && thumbOffset.y == offsetY) {
            return;
        }

        dirtyRect.set(thumbPosition.x + thumbOffset.x, thumbOffset.y,
                thumbPosition.x + thumbOffset.x + thumbWidth,
                recyclerView.getHeight() + thumbOffset.y);

        thumbOffset.set(offsetX, offsetY);

        newRect.set(thumbPosition.x + thumbOffset.x, thumbOffset.y,
                thumbPosition.x + thumbOffset.x + thumbWidth,
                recyclerView.getHeight() + thumbOffset.y);

        dirtyRect.union(newRect);
        recyclerView.invalidate(dirtyRect);
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public boolean isDragging() {
        return dragging;
    }

    protected void cancelAutoHide() {
        if (recyclerView != null) {
            recyclerView.removeCallbacks(hideRunnable);
        }
    }

    protected void scheduleAutoHide() {
        if (recyclerView != null) {
            // Clears any pending hide first, so only the latest schedule fires.
            cancelAutoHide();
            recyclerView.postDelayed(hideRunnable, autoHideDelay);
        }
    }

    /**
     * Sets the auto-hide delay and reschedules the hide if auto-hiding is enabled.
     */
    public void setAutoHideDelay(int autoHideDelay) {
        this.autoHideDelay = autoHideDelay;
        if (autoHideEnabled) {
            scheduleAutoHide();
        }
    }

    /**
     * Enables or disables auto-hiding of the scrollbar.
     */
    public void setAutoHideEnabled(boolean autoHideEnabled) {
        this.autoHideEnabled = autoHideEnabled;
        if (autoHideEnabled) {
            scheduleAutoHide();
        } else {
            cancelAutoHide();
        }
    }

}
