package com.syvavan.musicplayer.addon.fastscrollrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with a draggable scrollbar thumb: dragging the thumb scrolls the list to the
 * same fraction. Works with a LinearLayoutManager or GridLayoutManager whose rows all have the
 * height of the first row.
 */
public class FastScrollRecyclerView extends RecyclerView implements RecyclerView.OnItemTouchListener {
    private final FastScroller scroller;
    /**
     * downX and downY are where the gesture started and lastY is the latest y. All three go to the
     * scroller on each event.
     */
    private int downX;
    private int downY;
    private int lastY;

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new FastScroller(context, this);
        // Registered on itself, so it sees touches before the rows and can take over a thumb drag
        // from normal scrolling.
        addOnItemTouchListener(this);
    }

    public int getScrollBarWidth() {
        return scroller.getThumbWidth();
    }

    public int getScrollBarThumbHeight() {
        return scroller.getThumbHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The thumb is placed again on every draw, so any kind of scroll moves it.
        updateThumbPosition();
        scroller.draw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        return handleTouch(event);
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        handleTouch(event);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean handleTouch(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = y;
                break;
        }
        // Every action goes to the scroller, including up and cancel, not only down and move.
        scroller.handleTouchEvent(event, downX, downY, lastY, null);
        // Once the thumb is dragged, the list stops handling the touch itself.
        return scroller.isDragging();
    }

    private int spanCount() {
        return getLayoutManager() instanceof GridLayoutManager ? ((GridLayoutManager) getLayoutManager()).getSpanCount() : 1;
    }

    /**
     * How far the list can scroll, in pixels, if every row is as high as the given one.
     */
    private int availableScrollHeight(View row) {
        // Rows are rounded up: 10 items in 3 spans make 4 rows. Four 100 px rows in a 250 px view
        // can scroll 150 px.
        int rows = (getAdapter().getItemCount() + spanCount() - 1) / spanCount();
        return rows * row.getHeight() - getHeight();
    }

    private void updateThumbPosition() {
        View first = getChildAt(0);
        if (getAdapter() == null || first == null || availableScrollHeight(first) <= 0) {
            // A negative position hides the scrollbar.
            scroller.setThumbPosition(-1, -1);
            return;
        }
        // Scrolled pixels are the whole rows above the first child plus how far that child sticks
        // out above the top. For item 7 in 3 spans, 100 px rows and top -40, that gives 2 * 100 +
        // 40 = 240.
        int scrolled = getChildLayoutPosition(first) / spanCount() * first.getHeight() - first.getTop();
        int trackLength = getHeight() - scroller.getThumbHeight();
        // The thumb moves over the height less its own, in step with scrolled over scrollable.
        // With 240 of 480 px scrolled, a 1000 px view and a 100 px thumb, y = 0.5 * 900 = 450.
        int y = (int) ((float) scrolled / availableScrollHeight(first) * trackLength);
        int x = LayoutDirectionUtils.isRtl(getResources()) ? 0 : getWidth() - scroller.getThumbWidth();
        // Clamped because rows of other heights make the estimate overshoot or undershoot the
        // track.
        scroller.setThumbPosition(x, Math.max(0, Math.min(trackLength, y)));
    }

    /**
     * Scrolls the list to the given fraction (0 top, 1 bottom) of its length and returns the text
     * for the popup: the first text of the row at that point once it is laid out, else "" (which
     * hides the popup).
     */
    public String getPopupText(float fraction) {
        View first = getChildAt(0);
        if (getAdapter() == null || first == null || availableScrollHeight(first) <= 0) {
            return "";
        }
        int rowHeight = first.getHeight();
        int scrollY = (int) (availableScrollHeight(first) * fraction);
        // This is the first item of the row at that offset; the rest of the offset scrolls within
        // the row. For scrollY 250, 100 px rows and 3 spans: row 2, position 6, offset -50.
        int position = scrollY / rowHeight * spanCount();
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, -(scrollY % rowHeight));
        // The row is null until the layout after the scroll has run, and then the popup gets "".
        ViewHolder row = findViewHolderForAdapterPosition(position);
        return row == null ? "" : firstText(row.itemView);
    }

    /**
     * Searches depth first and returns the first non-empty TextView text, or "".
     */
    private static String firstText(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty())
                    return text;
            }
        return "";
    }
}
