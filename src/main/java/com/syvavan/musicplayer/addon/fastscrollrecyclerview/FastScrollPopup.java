/*
 * Draws the rounded bubble that shows a section label while the fast-scroll thumb is dragged. The
 * owner sets the text, calls computeBounds with the thumb's y to place the bubble and get the area
 * to invalidate, and calls draw during its own drawing. Visibility fades in and out through an
 * ObjectAnimator on the alpha property. The bubble is either centered in the view or placed beside
 * the scrollbar with one square corner, mirrored for right-to-left layouts.
 */
package com.syvavan.musicplayer.addon.fastscrollrecyclerview;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.annotation.Keep;

public class FastScrollPopup {
    private FastScrollRecyclerView view;
    private Resources resources;

    private Paint backgroundPaint;
    private Paint textPaint;
    private Path path;

    private Rect textBounds;
    private Rect unionRect;
    private Rect localRect;
    private Rect popupBounds;
    private RectF rect;

    private String text;

    private boolean visible;

    private int popupSize;
    private int cornerRadius;
    // 1 centers the popup in the view; otherwise it sits beside the scrollbar
    private int alignment;
    private int backgroundColor;

    private float alpha;

    private ObjectAnimator animator;

    public FastScrollPopup(Resources resources, FastScrollRecyclerView view) {
        this.resources = resources;
        this.view = view;
        float density = resources.getDisplayMetrics().density;

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        textBounds = new Rect();
        unionRect = new Rect();
        localRect = new Rect();
        popupBounds = new Rect();
        rect = new RectF();
        text = "";

        // The default is a 64dp box with a radius of half its size, so a short label gives a
        // circle; at density 2 that is 128 pixels with radius 64.
        popupSize = (int) (64 * density);
        cornerRadius = popupSize / 2;
        backgroundColor = Color.argb(220, 64, 64, 64);
        backgroundPaint.setColor(backgroundColor);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(32 * resources.getDisplayMetrics().scaledDensity);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        backgroundPaint.setColor(color);
        view.invalidate(popupBounds);
    }

    public void setAlignment(int popupAlignment) {
        this.alignment = popupAlignment;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        view.invalidate(popupBounds);
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        view.invalidate(popupBounds);
    }

    @Keep
    public float getAlpha() {
        return alpha;
    }

    @Keep
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        view.invalidate(popupBounds);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        view.invalidate(popupBounds);
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;

            // Cancels a running fade so two animators never drive alpha at once.
            if (animator != null) {
                animator.cancel();
            }

            // With a single end value, the animator starts from the current alpha read through
            // getAlpha, so a fade reversed midway continues from where it stopped.
            animator = ObjectAnimator.ofFloat(this, "alpha", visible ? 1f : 0f);
            animator.setDuration(visible ? 200 : 150);
            animator.start();
        }
    }

    public void draw(Canvas canvas) {
        if (isShowing()) {
            int saveCount = canvas.save();
            // Draws in the popup's own coordinates, so the path is built at the origin.
            canvas.translate(popupBounds.left, popupBounds.top);

            localRect.set(popupBounds);
            localRect.offsetTo(0, 0);
            path.reset();

            rect.set(localRect);
            float[] radii = cornerRadii();
            path.addRoundRect(rect, radii, Path.Direction.CW);

            // Fades the background relative to its own alpha: a color alpha of 220 at half fade
            // becomes 110.
            backgroundPaint.setAlpha((int) (Color.alpha(backgroundColor) * alpha));
            textPaint.setAlpha((int) (255 * alpha));

            canvas.drawPath(path, backgroundPaint);
            // Centers the text horizontally and sets the baseline so a box of the text's height is
            // centered vertically; for a height of 128 and text 40 high, the baseline is at 84.
            canvas.drawText(text, (popupBounds.width() - textBounds.width()) / 2,
                    popupBounds.height() - (popupBounds.height() - textBounds.height()) / 2, textPaint);

            canvas.restoreToCount(saveCount);
        }
    }

    public void setText(String text) {
        if (!text.equals(this.text)) {
            this.text = text;

            // Measured only when the text changes. The right edge is reset to the advance width
            // from measureText, so the width covers the full run rather than only the tight glyph
            // box.
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            textBounds.right = (int) (textBounds.left + textPaint.measureText(text));
        }
    }

    /**
     * Returns eight values, x and y radii for top-left, top-right, bottom-right and bottom-left. A
     * centered popup is fully round; beside the bar, the bottom corner on the scrollbar side is
     * square, bottom-left in RTL and bottom-right otherwise.
     */
    private float[] cornerRadii() {
        if (alignment == 1) {
            return new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius, cornerRadius };
        } else if (LayoutDirectionUtils.isRtl(resources)) {
            return new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                    cornerRadius, 0, 0 };
        } else {
            return new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0,
                    cornerRadius, cornerRadius };
        }
    }

    public Rect computeBounds(FastScrollRecyclerView v, int anchorY) {
        // Starts from the previous bounds, so the returned union also covers where the popup was
        // and one invalidate both erases the old spot and paints the new one.
        unionRect.set(popupBounds);
        if (isShowing()) {
            int barWidth = v.getScrollBarWidth();
            // The width grows past popupSize for long labels: popupSize 128 with text 40 high and
            // 200 wide gives padding 44 and width 288.
            int padding = (popupSize - textBounds.height()) / 2;
            int width = Math.max(popupSize, textBounds.width() + padding * 2);

            if(alignment == 1) {
                popupBounds.left = (v.getWidth() - width) / 2;
                popupBounds.right = popupBounds.left + width;
                popupBounds.top = (v.getHeight() - popupSize) / 2;
            } else {
                if (LayoutDirectionUtils.isRtl(resources)) {
                    popupBounds.left = 2 * v.getScrollBarWidth();
                    popupBounds.right = popupBounds.left + width;
                } else {
                    popupBounds.right = v.getWidth() - 2 * v.getScrollBarWidth();
                    popupBounds.left = popupBounds.right - width;
                }

                // Places the popup's bottom at the middle of the thumb, then clamps it to stay one
                // bar width inside the top and bottom edges.
                popupBounds.top = anchorY - popupSize + v.getScrollBarThumbHeight() / 2;
                popupBounds.top = Math.max(barWidth, Math.min(popupBounds.top, v.getHeight() - barWidth - popupSize));
            }

            popupBounds.bottom = popupBounds.top + popupSize;
        } else {
            // An empty rect adds nothing to the union, so the old bounds alone are returned for
            // repainting.
            popupBounds.setEmpty();
        }

        unionRect.union(popupBounds);
        return unionRect;
    }

    public boolean isShowing() {
        return alpha > 0 && !TextUtils.isEmpty(text);
    }
}
